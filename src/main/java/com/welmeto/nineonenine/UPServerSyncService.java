/*
 * Each start runs on a new worker thread. syncRecords posts every row that
 * DatabaseHandler.getAllRecords returns to GeoLocUpdate.action as an HTTPS form POST, one request
 * per row, and passes a row to updateSingleRecord only when the parsed reply is "Success". If at
 * least one row was accepted, the time is saved as "LastServerUpdateTS" in the preferences file
 * that the location service also writes.
 */
package com.welmeto.nineonenine;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.sql.Timestamp;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Background sync: sends each unsynced position row to the server, off the main thread, marks the
 * row synced when the server replies "Success", and stops itself.
 */
public class UPServerSyncService extends Service {

	public static final String PREFS_NAME = "UnoPointGeoPosition";

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				syncRecords();
				// stopSelf(startId) stops the service only if no later start has arrived, so a
				// newer start's thread keeps it running.
				stopSelf(startId);
			}
		}).start();
		// START_NOT_STICKY means a killed service is not restarted until something starts it
		// again.
		return START_NOT_STICKY;
	}

	void syncRecords() {
		DatabaseHandler l_objDatabaseHandler = new DatabaseHandler(this);
		String l_strImei = RandomNumberGeneration.GetRandomNumber(this);
		boolean l_blnSynced = false;
		for (PositionLog l_objPositionLog : l_objDatabaseHandler.getAllRecords()) {
			HashMap<String, String> postData = new HashMap<String, String>();
			postData.put("imei", l_strImei);
			postData.put("ver", getString(R.string.app_version));
			postData.put("lat", l_objPositionLog.get_strLat());
			postData.put("lon", l_objPositionLog.get_strLon());
			postData.put("timestamp_ts", l_objPositionLog.get_strTimeStamp());
			// A failed request returns "", so the row is not marked.
			if (postData(postData).equals("Success")) {
				l_objDatabaseHandler.updateSingleRecord(l_objPositionLog);
				l_blnSynced = true;
			}
		}
		if (l_blnSynced) {
			SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, 0).edit();
			editor.putString("LastServerUpdateTS", new Timestamp(System.currentTimeMillis()).toString());
			editor.commit();
		}
	}

	// Posts one row and returns the server's reply, or "" when the request fails.
	private String postData(HashMap<String, String> postData) {
		String l_strReply = "";
		try {
			URL url = new URL("https://" + getString(R.string.server_ipname) + "/GeoLocUpdate.action");
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			SSLContext sc = SSLContext.getInstance("TLS");
			// Null key and trust managers select the platform defaults.
			sc.init(null, null, new java.security.SecureRandom());
			conn.setSSLSocketFactory(sc.getSocketFactory());
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			// The row's fields go out URL-encoded as k=v pairs joined by "&", in whatever order
			// the HashMap iterates.
			writer.write(new CommonUtils().getPostDataString(postData));
			writer.close();
			// For any status other than 200 the body is not read and the reply stays "".
			if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String l_strResponse = "";
				String line;
				while ((line = in.readLine()) != null) {
					l_strResponse += line;
				}
				in.close();
				// With several entries in "results" only the last "Reply" is kept. For example,
				// [{"Reply":"Fail"},{"Reply":"Success"}] gives "Success", and an empty array
				// leaves "".
				JSONArray arrayObject = new JSONObject(l_strResponse).getJSONArray("results");
				for (int i = 0; i < arrayObject.length(); i++) {
					l_strReply = arrayObject.getJSONObject(i).getString("Reply");
				}
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l_strReply;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
