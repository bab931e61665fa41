/*
 * Receiver that, on each broadcast it is given, inspects the Wi-Fi and mobile networks and then
 * starts UPServerSyncService.
 */
package com.welmeto.nineonenine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class InternetEnabledReceiver extends BroadcastReceiver {

	public static final String PREFS_NAME = "UnoPointGeoPosition";
	SharedPreferences settings;
	private final static String TAG = "LocationService";
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    final NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    final NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    // isAvailable reports that connectivity is possible, not that a connection is up; this
	    // check only decides whether a debug line is logged.
	    if ((wifiInfo != null && wifiInfo.isAvailable()) || (mobileInfo != null && mobileInfo.isAvailable())) {
	    	Log.d(TAG,"Flag No 1");
	    }
	    // The service starts on every broadcast, whether or not either network passed the check
	    // above.
	    context.startService(new Intent(context, UPServerSyncService.class));
	    
	}
}
