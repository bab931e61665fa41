/*
 * Runs as a sticky started service that connects a Google Play services client and asks the fused
 * location provider for high-accuracy fixes about once a minute. Each fix passed to
 * onLocationChanged goes to DatabaseHandler.addRecord as a PositionLog that carries only latitude
 * and longitude. The same values, plus the current time, go to the "UnoPointGeoPosition"
 * preferences. onDestroy stops the updates and disconnects.
 */
package com.welmeto.nineonenine;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.sql.Timestamp;

/**
 * Background location log: each fix becomes a row in the position log, and the last fix and its
 * time are kept in the shared preferences.
 */
public class UPLocationService extends Service implements LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public static final String PREFS_NAME = "UnoPointGeoPosition";
	private static final long INTERVAL = 1000 * 60;
	GoogleApiClient mGoogleApiClient;
	LocationRequest mLocationRequest;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start finds the client already built, so it does not build or connect another
		// one.
		if (mGoogleApiClient == null) {
			mLocationRequest = new LocationRequest();
			mLocationRequest.setInterval(INTERVAL);
			// The interval is 60000 ms and the fastest interval is 30000 ms, so fixes that other
			// apps request can arrive at most every 30 seconds.
			mLocationRequest.setFastestInterval(INTERVAL / 2);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
			mGoogleApiClient.connect();
		}
		// START_STICKY has the system recreate the service after killing it; the intent is never
		// read, so a null restart intent takes the same path.
		return START_STICKY;
	}

	@Override
	public void onConnected(Bundle bundle) {
		try {
			// Updates can be requested only after the client connects; a SecurityException, thrown
			// when location permission is missing, is printed and no fixes arrive.
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onLocationChanged(Location location) {
		String l_strLat = String.valueOf(location.getLatitude());
		String l_strLon = String.valueOf(location.getLongitude());
		PositionLog l_objPositionLog = new PositionLog();
		l_objPositionLog.set_strLat(l_strLat);
		l_objPositionLog.set_strLon(l_strLon);
		// The row's id, timestamp and sync flag are still 0, null and 0 when it is handed over.
		new DatabaseHandler(this).addRecord(l_objPositionLog);

		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, 0).edit();
		editor.putString("LastLat", l_strLat);
		editor.putString("LastLon", l_strLon);
		// Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.fffffffff, and commit writes
		// synchronously.
		editor.putString("LastLocationUpdateTS", new Timestamp(System.currentTimeMillis()).toString());
		editor.commit();
	}

	@Override
	public void onDestroy() {
		if (mGoogleApiClient != null) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			mGoogleApiClient.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
