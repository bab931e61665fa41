/*
 * Runs the app's start screen: it asks for location providers to be turned on, shows or hides the
 * registration controls according to a stored status, labels the screen with a stored random
 * number, and rates the connection by timing a request to the server. Two background tasks reach
 * the server. ConnectionChecker times a GET of a check page and hands its verdict to
 * updateInternetConnectionIcon. SendResponseAsyncTask posts the registration form and leaves the
 * parsed reply in l_strServerReply for ServerReplyAction. Registration state and the last reply
 * live in the preferences named by PREFS_NAME; ServerReplyAction writes them and onCreate reads
 * them on the next launch.
 */
package com.welmeto.nineonenine;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers as the Popup submit listener; the popup is created at the end of onCreate with this
 * activity as its listener.
 */
public class MainActivity extends AppCompatActivity implements Popup.OnSubmitListener
{
	/**
	 * Preferences file that holds RegisterStatus, ServerReplyStoreETA and DeviceRegistrationTS;
	 * the mode 0 passed in each getSharedPreferences call is private mode.
	 */
	public static final String PREFS_NAME = "UnoPointGeoPosition";
	private ProgressDialog progress;
	ProgressBar progressBar;
	SharedPreferences settings;
	String l_strflagAgree = "";
	/**
	 * Filled by SendResponseAsyncTask in the background; ServerReplyAction then rewrites it into
	 * the toast text. Empty means no usable reply arrived.
	 */
	String l_strServerReply = "";
	/**
	 * Host name from resources; both tasks build their https URLs from it.
	 */
	String server_ipname = "";
	String app_version = "";
	Context context;
	Popup popup;

	/**
	 * Spinner shown while ConnectionChecker runs and dismissed by updateInternetConnectionIcon; a
	 * new dialog replaces it each time a check starts.
	 */
	ProgressDialog progressInternetConn;
	CoordinatorLayout coordinatorLayout;

	/**
	 * Client used for the App Indexing API.
	 */
	private GoogleApiClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		server_ipname = getString(R.string.server_ipname);
		app_version = getString(R.string.app_version);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		String l_strRegisterStatus = settings.getString("RegisterStatus", "");

		progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
		progressBar.setProgress(0);
		//------Check GPS Location
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Prompts unless both GPS and network providers are enabled, so one missing provider is
		// enough to show the dialog; the dialog does not halt the rest of onCreate.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("919 requires Location Services to be Active");
			alertDialogBuilder.setMessage("To continue using this application, Please enable: \n 1) Location Services \n 2) GPS");
			alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					// OK opens the system location settings screen; the dialog cannot be dismissed
					// by tapping outside it.
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});
			Dialog alertDialog = alertDialogBuilder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}//end of if condition---Location Services & GPS
		//------------------------------------------------

		if (l_strRegisterStatus.equals("Registered"))
		{

			// Reached only when the stored status is exactly Registered: the number field and
			// submit button are hidden, leaving the menu button.
			Button buttonRegister = (Button) findViewById(R.id.but_submit);
			buttonRegister.setVisibility(View.GONE);
			EditText txtmobileno = (EditText) findViewById(R.id.txtmobilenono);
			txtmobileno.setVisibility(View.GONE);
		} else
		{

			// Any other status, including the empty default on first launch, hides the menu button
			// until ServerReplyAction shows it after a successful registration.
			Button btnshowMenu = (Button) findViewById(R.id.but_showMenu);
			btnshowMenu.setVisibility(View.GONE);
			// Runs on every unregistered launch, ahead of GetRandomNumber below, which reads the
			// number for the label and later for the registration post.
			RandomNumberGeneration.GenerateNumber(this);

		}
		//show the stored random number
		String l_strRndmNmbr = RandomNumberGeneration.GetRandomNumber(this);
		TextView lblimeino = (TextView) findViewById(R.id.lblimeino);
		lblimeino.setText(getResources().getString(R.string.lbl_URN) + l_strRndmNmbr);

		//CheckConnection Speed
		if (isOnline())
		{
			// ConnectionChecker's postData never reads the map's entries; it only times a GET.
			HashMap<String, String> postConnectionCheckData = new HashMap<String, String>();
			postConnectionCheckData.put("na", "na");
			ConnectionChecker sendConnectionAsyncTask = new ConnectionChecker();
			sendConnectionAsyncTask.execute(postConnectionCheckData);

			// The spinner is shown after execute, but onPostExecute reaches the UI thread only
			// after onCreate returns, so the dismiss in updateInternetConnectionIcon cannot run
			// before show.
			progressInternetConn = new ProgressDialog(MainActivity.this);
			progressInternetConn.setMessage(getResources().getString(R.string.lblProgressinternetmsg));
			progressInternetConn.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressInternetConn.setIndeterminate(true);
			progressInternetConn.setProgress(0);
			progressInternetConn.setCancelable(false);
			progressInternetConn.setCanceledOnTouchOutside(false);
			progressInternetConn.show();
		}

		// Built here so that it exists before onStart connects it; onStop disconnects it.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

		context = this;
		popup = new Popup(context, MainActivity.this);

	}

	/**
	 * Reports whether an active network is connected. On false it also switches the icons to
	 * inactive and shows a red 10-second snackbar, so callers need not report the failure
	 * themselves. A connected network does not prove the server is reachable; ConnectionChecker
	 * tests that.
	 */
	public boolean isOnline()
	{
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
		ConnectivityManager cm = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected())
		{
			return true;
		}
		ImageView l_speedicon = (ImageView) findViewById(R.id.speedicon);
		ImageView l_inactiveicon = (ImageView) findViewById(R.id.inactiveicon);
		ImageView l_activeicon = (ImageView) findViewById(R.id.activeicon);

		l_inactiveicon.setVisibility(View.VISIBLE);
		l_activeicon.setVisibility(View.GONE);
		l_speedicon.setVisibility(View.GONE);
		String l_strtextmsg = getResources().getString(R.string.lblNetworkerror1);
		// setDuration(10000) overrides LENGTH_LONG with 10000 ms.
		Snackbar l_objSnackbar = Snackbar.make(coordinatorLayout, l_strtextmsg, Snackbar.LENGTH_LONG).setDuration(10000);
		View sbView = l_objSnackbar.getView(); // get snackbar view
		sbView.setBackgroundColor(Color.DKGRAY); // change snackbar bg
		TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
		textView.setTextColor(Color.RED);
		l_objSnackbar.show();
		return false;

	}

	/**
	 * Validates the entered number, then posts the registration. Any input shorter than 10
	 * characters, empty included, gets the same toast and stops; nothing here checks for digits or
	 * an upper length.
	 */
	public void onClickSubmitResponse(View view)
	{
		EditText txtmobilenono = (EditText) findViewById(R.id.txtmobilenono);
		String l_strMobileNo = txtmobilenono.getText().toString();
		if (l_strMobileNo != null)
		{
			if (l_strMobileNo.equals(""))
			{
				Toast.makeText(this, getResources().getString(R.string.lbltxtmobplacenovalidation), Toast.LENGTH_LONG).show();
				return;
			} else
			{
				int ln = l_strMobileNo.length();
				if (ln < 10)
				{
					Toast.makeText(this, getResources().getString(R.string.lbltxtmobplacenovalidation), Toast.LENGTH_LONG).show();
					return;

				}
			}  //end of else Valid Length Mobile no
		} //end of if != null

		// Play services must report SUCCESS before anything is sent; when offline, isOnline shows
		// its own snackbar and no request is made.
		if (!isGooglePlayServicesAvailable())
		{
			Log.e("UnoPointError", "unable to connect to google play services.");
			Toast.makeText(this, "Please update Google Play Services to use this App", Toast.LENGTH_LONG).show();
			return;
		} else
		{
			if (isOnline())
			{
				String l_strRndmNmbr = RandomNumberGeneration.GetRandomNumber(this);

				EditText txtviewmobileNo = (EditText) findViewById(R.id.txtmobilenono);
				String m_strMobileNo = txtviewmobileNo.getText().toString();
				String l_strmodel = Build.MODEL;
				String l_strBuildversion = Build.VERSION.RELEASE;
				// Example: manufacturer acme, model X1 and release 7.0 give "Acme X1|X1|7.0|",
				// with the trailing separator kept.
				String l_strModelInfo = getDeviceName().toString() + "|" + l_strmodel + "|" + l_strBuildversion + "|";

				HashMap<String, String> postData = new HashMap<String, String>();
				// The stored random number goes under the key imei.
				postData.put("imei", l_strRndmNmbr);
				postData.put("ver", app_version);
				postData.put("action", "register");
				postData.put("ModelInfo", l_strModelInfo);
				postData.put("mobileno", m_strMobileNo);

				// A new task per click, because an AsyncTask instance can execute only once.
				SendResponseAsyncTask sendPostReqAsyncTask1 = new SendResponseAsyncTask();
				sendPostReqAsyncTask1.execute(postData);
			}

		}

	}

	/**
	 * Same connectivity test as isOnline, without its icon and snackbar side effects.
	 */
	private boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Prefixes the manufacturer only when the model does not already begin with it; the startsWith
	 * test is case-sensitive. Example: manufacturer acme with model "acme X1" gives
	 * capitalize("acme X1") = "Acme X1". The one manufacturer matched case-insensitively is
	 * written in upper case with the model left as is.
	 */
	public static String getDeviceName()
	{
		String l_strmanufacturer = Build.MANUFACTURER;
		String l_strmodel = Build.MODEL;
		if (l_strmodel.startsWith(l_strmanufacturer))
		{
			return capitalize(l_strmodel);
		}
		else if (l_strmanufacturer.equalsIgnoreCase("HTC"))
		{
			return "HTC " + l_strmodel;
		}
		else
		{
			return capitalize(l_strmanufacturer) + " " + l_strmodel;
		}
	}

	/**
	 * Upper-cases the first letter of each whitespace-separated word and keeps every other
	 * character. A non-letter at a word start does not consume the flag, so "x 2nd" becomes "X
	 * 2Nd". Null or empty input is returned unchanged.
	 */
	private static String capitalize(String s)
	{
		if (TextUtils.isEmpty(s))
		{
			return s;
		}
		char[] arr = s.toCharArray();
		boolean capitalizeNext = true;

		String phrase = "";
		for (char c : arr) {
			if (capitalizeNext && Character.isLetter(c))
			{
				phrase += Character.toUpperCase(c);
				capitalizeNext = false;
				continue;
			}
			else if (Character.isWhitespace(c))
			{
				capitalizeNext = true;
			}
			phrase += c;
		}
		return phrase;
	}

	//Server Reply store and Display
	public void ServerReplyStore(String desp)
	{
		// Puts the reply on screen and persists it under ServerReplyStoreETA, so the label and the
		// stored value match after this call.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		TextView lblServerReply = (TextView) findViewById(R.id.lblServerReply);
		lblServerReply.setText("Last Server Reply: " + desp);
		editor.putString("ServerReplyStoreETA", desp);
// Commit the edits!
		editor.commit();
	}

	/**
	 * Maps l_strServerReply to status changes and a toast. display is what gets stored and
	 * labelled, while l_strServerReply becomes the toast text. Checks run in order, so an empty
	 * reply becomes the network error text and then matches none of the later cases.
	 */
	public void ServerReplyAction(String display)
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// An empty reply covers non-200 responses, network exceptions, unparsable JSON and a
		// missing Reply, since postData leaves the reply empty in each case.
		if (l_strServerReply.equals(""))
		{
			l_strServerReply = getResources().getString(R.string.lblNetworkerror1);
			display = getResources().getString(R.string.lblNetworkerror1);
		}
		// Marks the device unregistered so the next launch shows the registration controls again;
		// display keeps the raw server word here.
		if (l_strServerReply.equals("UpdateApp"))
		{
			editor.putString("RegisterStatus", "UnRegistered");
			editor.commit();
			l_strServerReply = "Please Update Application";

		}
		if (l_strServerReply.equals("Unregister"))
		{
			display = getResources().getString(R.string.lblUnregistermsg);
			l_strServerReply = getResources().getString(R.string.lblUnregistermsg);
			editor.putString("RegisterStatus", "UnRegistered");
			editor.commit();
		}
		// Stored before the Registered branch runs, so for a successful registration the stored
		// text is the raw word Registered rather than the success message.
		ServerReplyStore(display);

		// Saves the time in Timestamp.toString form (yyyy-mm-dd hh:mm:ss.fffffffff), switches to
		// the registered layout and starts the location service; any exception is printed and the
		// toast still shows.
		if (l_strServerReply.equals("Registered"))
		{
			try
			{
				Date dt = new Date();
				Timestamp currentTimestamp = new Timestamp(dt.getTime());

				editor.putString("DeviceRegistrationTS", (new Timestamp(dt.getTime())).toString());
				editor.putString("RegisterStatus", "Registered");
				editor.commit();
				l_strServerReply = getResources().getString(R.string.lblSucessRegister);

				Button buttonRegister = (Button) findViewById(R.id.but_submit);
				buttonRegister.setVisibility(View.GONE);
				EditText txtmobileno = (EditText) findViewById(R.id.txtmobilenono);
				txtmobileno.setVisibility(View.GONE);

				Button btnshowMenu = (Button) findViewById(R.id.but_showMenu);
				btnshowMenu.setVisibility(View.VISIBLE);

				startService(new Intent(this, UPLocationService.class));

			}
			catch(Exception ex)
			{ex.printStackTrace();}

		}

		// Shows the text chosen by the branches above.
		Toast.makeText(this, l_strServerReply, Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds the view action that onStart and onStop pass to the App Indexing API; a fresh, equal
	 * action is built for each call.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("Main Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}
	@Override
	public void onStart() {
		super.onStart();

		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();

		// end is called before disconnect, the reverse of onStart's order.
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}

	/**
	 * Clears the cache directory and ignores any failure, then opens ViewSiteActivity with the
	 * fixed role string in the p_Role extra.
	 */
	public void onClickShowMenu(View view) {
		try{trimCache(this);}catch(Exception ex){ex.printStackTrace();}
		String l_strUserRole = "Roaming Attendant";
		Intent intent = new Intent(getBaseContext(), ViewSiteActivity.class);
		intent.putExtra("p_Role", l_strUserRole);
		startActivity(intent);


	}

	/**
	 * The same check that ends onCreate, started here from a tap.
	 */
	public void onClickCheckConnection(View view){
		if (isOnline())
		{
			HashMap<String, String> postConnectionCheckData = new HashMap<String, String>();
			postConnectionCheckData.put("na", "na");
			ConnectionChecker sendConnectionAsyncTask = new ConnectionChecker();
			sendConnectionAsyncTask.execute(postConnectionCheckData);

			progressInternetConn = new ProgressDialog(MainActivity.this);
			progressInternetConn.setMessage(getResources().getString(R.string.lblProgressinternetmsg));
			progressInternetConn.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressInternetConn.setIndeterminate(true);
			progressInternetConn.setProgress(0);
			progressInternetConn.setCancelable(false);
			progressInternetConn.setCanceledOnTouchOutside(false);
			progressInternetConn.show();
		}
	}

	/**
	 * Times one GET to the server's check page in the background and rates the round trip on the
	 * UI thread. Fields written in doInBackground are read in onPostExecute, which AsyncTask runs
	 * after doInBackground returns.
	 */
	public class ConnectionChecker extends AsyncTask<HashMap<String, String>, Integer, Double>
	{
		String l_strServerConnectionReply = "";
		long l_lngStartTime;
		long l_lngEndTime;
		long l_lngDiffTime;
		String l_strConnectionSpeed = "";

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Double doInBackground(HashMap<String, String>... postdata)
		{
			postData(postdata[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Double result)
		{
			// Later checks overwrite earlier ones, giving bands of under 500 ms Excellent, 500 to
			// 4000 Medium, 4001 to 10000 Slow and over 10000 Not Recommended. Example: 4200 ms
			// sets Medium, then Slow, and stops there. A failed request is still rated, but its
			// empty reply is shown as not connected.
			if (l_lngDiffTime < 500)
			{
				l_strConnectionSpeed = "Excellent";
			}
			if (l_lngDiffTime >= 500)
			{
				l_strConnectionSpeed = "Medium";
			}
			if (l_lngDiffTime > 4000)
			{
				l_strConnectionSpeed = "Slow";
			}
			if (l_lngDiffTime > 10000)
			{
				l_strConnectionSpeed = "Not Recommended";
			}
			updateInternetConnectionIcon(l_strServerConnectionReply, l_strConnectionSpeed);
		}

		public void postData(HashMap<String, String> postdata)
		{
			// With 15-second connect and read timeouts, a stalled request can run long enough to
			// land in the Slow or Not Recommended band.
			String connectionurl = "https://" + server_ipname + "/jsp/views/ConnectionCheck.html";
			l_lngStartTime = System.currentTimeMillis();
			try
			{
				// Get URL content
				URL url = new URL(connectionurl);
				URLConnection uconn = url.openConnection();

				if (uconn instanceof HttpURLConnection)
				{
					HttpURLConnection httpConn = (HttpURLConnection) uconn;
					httpConn.setReadTimeout(15000);
					httpConn.setConnectTimeout(15000);
					httpConn.setAllowUserInteraction(false);
					httpConn.setInstanceFollowRedirects(true);

					httpConn.setRequestMethod("GET");
					httpConn.connect();
					// Only 200 counts as connected; other codes give Not Connected, and an
					// exception leaves the reply empty, which the UI also treats as not connected.
					int respCode = httpConn.getResponseCode();
					// Check reponse successful or not
					if (respCode == HttpURLConnection.HTTP_OK){
						l_strServerConnectionReply = "Connected";
					}
					else
					{
						l_strServerConnectionReply = "Not Connected";
					}

					if (httpConn != null) {
						httpConn.disconnect();
					}
				} else {
					throw new IOException("URL is not an Http URL");
				}
			} catch (MalformedURLException m) {
				m.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// The end time is taken after the try block, so failed attempts are timed as well.
			l_lngEndTime = System.currentTimeMillis();
			l_lngDiffTime = l_lngEndTime - l_lngStartTime;

		}
	}

	/**
	 * Shows the active or inactive icons and a 30-second snackbar for the check result. A speed
	 * that is not Excellent, Medium or Slow, such as Not Recommended, takes the last branch and
	 * gets the slow icon and text.
	 */
	public void updateInternetConnectionIcon(String p_strServerConnectionReply, String p_strConnectionSpeed)
	{
		try
		{
			ImageView l_speedicon = (ImageView) findViewById(R.id.speedicon);
			CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
			String l_strConnectionStatus = "";
			String l_strConnectionText = "";

			if (p_strServerConnectionReply.equals("Connected"))
			{
				ImageView l_inactiveicon = (ImageView) findViewById(R.id.inactiveicon);
				ImageView l_activeicon = (ImageView) findViewById(R.id.activeicon);

				l_inactiveicon.setVisibility(View.GONE);
				l_activeicon.setVisibility(View.VISIBLE);

				l_speedicon.setVisibility(View.VISIBLE);

				if (p_strConnectionSpeed.equals("Excellent"))
				{
					l_strConnectionStatus = "Excellent Internet Speed";
					l_strConnectionText = getResources().getString(R.string.lblPopupnetworkExcellentspeed);
					l_speedicon.setBackgroundResource(R.drawable.exellentspeed_icn);
				}
				else if (p_strConnectionSpeed.equals("Medium"))
				{
					l_strConnectionStatus = "Medium Internet Speed";
					l_strConnectionText = getResources().getString(R.string.lblPopupnetworkMediumspeed);
					l_speedicon.setBackgroundResource(R.drawable.mediumspeed_icn);
				}
				else if (p_strConnectionSpeed.equals("Slow"))
				{
					l_strConnectionStatus = "Slow Internet Speed";
					l_strConnectionText = getResources().getString(R.string.lblPopupnetworkslowspeed);
					l_speedicon.setBackgroundResource(R.drawable.slowspeed_icn);
				}
				else
				{
					l_strConnectionStatus = "Slow Internet Speed";
					l_strConnectionText = getResources().getString(R.string.lblPopupnetworkslowspeed);
					l_speedicon.setBackgroundResource(R.drawable.slowspeed_icn);
				}


			}
			else //Internet Not Connected
			{
				l_strConnectionStatus = "Your internet connection is not working. Please check your Data Connection.";
				l_strConnectionText = getResources().getString(R.string.lblNetworkerror1);
				ImageView l_inactiveicon = (ImageView) findViewById(R.id.inactiveicon);
				ImageView l_activeicon = (ImageView) findViewById(R.id.activeicon);
				l_inactiveicon.setVisibility(View.VISIBLE);
				l_activeicon.setVisibility(View.GONE);
				l_speedicon.setVisibility(View.GONE);
			}

			Snackbar l_objSnackbar = Snackbar.make(coordinatorLayout, l_strConnectionText, Snackbar.LENGTH_LONG).setDuration(30000);
			View sbView = l_objSnackbar.getView(); // get snackbar view
			sbView.setBackgroundColor(Color.DKGRAY); // change snackbar bg
			TextView l_tvSnackBarTextBox = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
			// Red text marks the not-connected message; every speed rating gets yellow.
			if (l_strConnectionStatus.equals("Internet Not Connected") || l_strConnectionStatus.equals("Your internet connection is not working. Please check your Data Connection."))
			{
				l_tvSnackBarTextBox.setTextColor(Color.RED);
			}else{
				l_tvSnackBarTextBox.setTextColor(Color.YELLOW);
			}
			l_objSnackbar.show();
			// Dismisses the spinner that whichever caller started this check opened.
			progressInternetConn.dismiss();
		}catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * Required by Popup.OnSubmitListener; values submitted through the popup are not acted on
	 * here.
	 */
	@Override
	public void valueChanged(String key, String value) {
	}

	/**
	 * Passes the tapped view to the popup built in onCreate.
	 */
	public void showPopup(View v) {
		popup.show(v);
	}

	/**
	 * Any status other than SUCCESS, such as an update being required, counts as unavailable.
	 */
	private boolean isGooglePlayServicesAvailable() {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (ConnectionResult.SUCCESS == status)
			return true;
		else {
			return false;
		}
	}

	/**
	 * Posts the registration form and drives the horizontal bar: 0 to 60 before the request and 60
	 * to 100 after the reply is parsed. The parsed reply goes to the outer l_strServerReply, which
	 * onPostExecute hands to ServerReplyAction.
	 */
	private class SendResponseAsyncTask extends AsyncTask<HashMap<String, String>, Integer, Double> {

		String m_strIMEI = "";
		String m_strTicketID = "";
		String m_strFilePathName = "";
		String l_strFileTypeID = "";
		int myProgress;

		@Override
		protected void onPreExecute()
		{
			myProgress = 0;
		}

		@Override
		protected Double doInBackground(HashMap<String, String>... postdata) {

			// Steps the bar to 60 with no work between steps, so it sits at 60 while the request
			// is pending.
			while (myProgress < 60)
			{
				myProgress++;
				publishProgress(myProgress);

			}
			postData(postdata[0]);

			return null;
		}

		@Override
		protected void onPostExecute(Double result) {
			ServerReplyAction(l_strServerReply);
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			progressBar.setProgress(values[0]);
		}


		public void postData(HashMap<String, String> postdata) {

			String l_strResponse = "";
			String connectionurl = "https://" + server_ipname + "/GeoLocReg.action";
			try {
				URL url = new URL(connectionurl);
				// The cast relies on the URL being https, as built above.
				HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

				try {
					SSLContext sc;
					sc = SSLContext.getInstance("TLS");
					// Null key and trust managers make the context use the platform defaults; a
					// failure here is printed and the connection keeps its default factory.
					sc.init(null, null, new java.security.SecureRandom());
					conn.setSSLSocketFactory(sc.getSocketFactory());
				} catch (Exception e) {
					e.printStackTrace();
				}

				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				// The body is form-encoded by CommonUtils, not by this class's getPostDataString.
				writer.write(new CommonUtils().getPostDataString(postdata));
				writer.flush();
				writer.close();
				os.close();
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpsURLConnection.HTTP_OK) {

					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String line;
					// Lines are joined without separators, which JSON parsing tolerates.
					while ((line = in.readLine()) != null) {
						l_strResponse += line;
					}

					in.close();
				} else {
					l_strResponse = "";
				}

				if (conn != null) {
					conn.disconnect();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}


			// Expects an object with a results array. With several entries, the Reply of the last
			// one wins, and an empty array leaves the reply empty.
			JSONObject json = null;
			String l_strReply = "";
			try {
				json = new JSONObject(l_strResponse);
				JSONArray arrayObject = json.getJSONArray("results");
				JSONObject JSONobj;

				for (int i = 0; i < arrayObject.length(); i++) {
					JSONobj = arrayObject.getJSONObject(i);

					l_strReply = JSONobj.getString("Reply");

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Written on the background thread and read in onPostExecute on the UI thread.
			l_strServerReply = l_strReply;

			while (myProgress < 100)
			{
				myProgress++;
				publishProgress(myProgress);

			}

		}

		/**
		 * Joins URL-encoded key=value pairs with an ampersand, in HashMap iteration order.
		 * Example: the single entry a to "1 2" gives a=1+2.
		 */
		private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
			StringBuilder result = new StringBuilder();
			boolean first = true;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (first) {
					first = false;
				} else {
					result.append("&");
				}

				result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));

			}

			return result.toString();
		}
	}

	/**
	 * Deletes the cache directory found through the context field set in onCreate, swallowing any
	 * exception.
	 */
	private void trimCache(MainActivity l_contextMain)
	{
		try
		{
			File dir = context.getCacheDir();
			if(dir!=null && dir.isDirectory())
			{
				deleteDir(dir);
			}
		}catch(Exception ex){}
	}
	/**
	 * Deletes depth first, removing each child before its parent. The first failure stops the walk
	 * and returns false, leaving the rest in place; a plain file goes straight to delete.
	 */
	private boolean deleteDir(File dir){
		if(dir!=null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean isSuccessDeleted = deleteDir(new File(dir, children[i]));
				if (!isSuccessDeleted) {
					return false;
				}
			}
		}
		return dir.delete();
	}
}
