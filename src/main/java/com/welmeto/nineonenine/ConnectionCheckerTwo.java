/*
 * Checks whether the server can be reached, off the main thread, and publishes the outcome through
 * shared preferences rather than a return value. execute() must be given at least one map, since
 * doInBackground passes the first to postData. postData blanks the ConnectionChecker key in the
 * UnoPointGeoPosition preferences, sends a GET to a fixed URL, and then stores "Connected", "Not
 * Connected" or, if the request threw, an empty string. Anything reading that key sees the empty
 * string while a check is running.
 */
package com.welmeto.nineonenine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class ConnectionCheckerTwo extends AsyncTask<HashMap<String, String>, Integer, Double> {

	Context mContext;
	String l_strServerReply ="";
	public static final String PREFS_NAME = "UnoPointGeoPosition";
	
	
	public ConnectionCheckerTwo(Context context)
	{
	    this.mContext = context;
	    
	}
	

	@Override
	protected void onPreExecute() {
		
	}
	
	
	@Override
	protected Double doInBackground(HashMap<String, String>... arg0) {
		
		postData(arg0[0]);
		
		return null;
	}
	
	
	
	@Override
	protected void onPostExecute(Double result){

		if (!l_strServerReply.equals("")) {
		
			l_strServerReply = "Success";
			
		}
		else{
			
			l_strServerReply = "Fail";
			
		}
		
	}
		
	// Stores the result of a connection check in the shared preferences
	public void postData(HashMap<String, String> mapParam) {
		
		SharedPreferences l_SettengPrefs = mContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor l_SettignEdit = l_SettengPrefs.edit();
		
		// Clearing first means a value left by an earlier check can't be mistaken for this one's
		// result; commit() writes synchronously, before the network call starts.
		l_SettignEdit.putString("ConnectionChecker", "");
		l_SettignEdit.commit();
		
		URLConnection connection;
		int code = 0;
		// Stays empty if opening or connecting throws, so the final write records "" for a
		// malformed URL, a non-HTTP connection or any I/O failure.
		String l_strChangedValue ="";
		try {
			connection = new URL("http://server.example/haqrtmsv2/jsp/ConnectionCheck.html").openConnection();
			
			if (connection instanceof HttpURLConnection) {
				HttpURLConnection httpConn = (HttpURLConnection) connection;
				httpConn.setAllowUserInteraction(false);
				// Because redirects are followed, the status checked below is that of the final
				// response after any same-protocol redirect.
				httpConn.setInstanceFollowRedirects(true);
				httpConn.setRequestMethod("GET");
				httpConn.connect();
				code = httpConn.getResponseCode();
				
				// Only HTTP 200 counts as connected: a 404 or 503 reply still gets here and stores
				// "Not Connected", unlike a network failure, which stores "".
				if (code == HttpURLConnection.HTTP_OK) {
					l_strChangedValue = "Connected";
				}
				else
				{
					l_strChangedValue = "Not Connected";
				}

			} else {
				throw new IOException("URL is not an Http URL");
			}
			
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		l_SettengPrefs = mContext.getSharedPreferences(PREFS_NAME, 0);
		l_SettignEdit = l_SettengPrefs.edit();
		
		l_SettignEdit.putString("ConnectionChecker", l_strChangedValue);
		l_SettignEdit.commit();
		
	}
}
