/*
 * Shows the sites assigned to a role as a colour-coded table and refreshes the local master tables
 * from a server. On create, or on a refresh tap, isOnline picks the path: offline, the table is
 * rebuilt from stored sitemaster_sm rows; online, a modal spinner opens and GetSitesAsyncTask
 * POSTs form data to MDSiteMaster.action, then clears and refills the local tables from the JSON
 * reply. onPostExecute hands the reply to ServerReplyAction on the UI thread, which records the
 * refresh time, rebuilds the table and dismisses the spinner, so the dialog must exist before the
 * task starts. Tapping a data row passes its cell texts to OpenSiteMenuActivity, which looks up
 * site details and starts SiteMenuActivity.
 */
package com.welmeto.nineonenine;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ViewSiteActivity extends AppCompatActivity {

	/**
	 * Name of the shared preferences file that ServerReplyAction writes LastTicketRefresh and
	 * RegisterStatus into.
	 */
	public static final String PREFS_NAME = "UnoPointGeoPosition";

	// Below member variables are used to progress bar in asynch task
	ProgressBar progressBar;

	SharedPreferences settings;

	/**
	 * Created and shown just before each server fetch and dismissed in ServerReplyAction; the
	 * offline path in onCreate never creates it.
	 */
	ProgressDialog progressUpdateOfflineData;

	CoordinatorLayout coordinatorLayout;

	/**
	 * Host part of the https URL built in postData, read from a string resource in onCreate.
	 */
	String server_ipname = "";

	String display_version = "";
	String app_version = "";

	/**
	 * Role sent to the server; defaults to Roaming Attendant, but a launching intent with extras
	 * replaces it with p_Role, which may be null if that key is absent.
	 */
	String l_strRole = "";
	/**
	 * Written by the background thread at the end of postData and read by onPostExecute; it stays
	 * empty when the request or JSON parsing fails.
	 */
	String l_strServerReply = "";

	/**
	 * Holds the text of the value RandomNumberGeneration.GetRandomNumber returns and is sent as
	 * the imei form field; onClickRefresh resets it before appending.
	 */
	String m_strIMEI = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_site);

		server_ipname = getString(R.string.server_ipname);
		app_version = getString(R.string.app_version);
		display_version = getString(R.string.display_version);

		progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
		// The horizontal bar is driven by onProgressUpdate: 1 to 60 before the request, 61 to 100
		// after the reply is processed.
		progressBar.setProgress(0);

		Bundle extras = getIntent().getExtras();
		l_strRole = "Roaming Attendant";

		if (extras != null) {
			l_strRole = extras.getString("p_Role");
		}

		// isOnline also shows the network error label and snackbar, so the offline branch only
		// needs to rebuild the table from what was stored by the last successful fetch.
		if (!isOnline()) {
			// Remove all rows except title row and build table
			TableLayout table_layout = (TableLayout) findViewById(R.id.tableLayout1);

			// Keeps child 0, the title row, and removes index 1 until only the header is left, so
			// BuildTable can append data rows right after it.
			while (table_layout.getChildCount() > 1) {
				table_layout.removeView(table_layout.getChildAt(1));
				table_layout.getChildCount();
			}
			BuildTable();
		} else {
			// Non-cancelable so the user cannot interact with the table while GetSitesAsyncTask
			// replaces its backing rows; ServerReplyAction is the only place that dismisses it.
			progressUpdateOfflineData = new ProgressDialog(this);
			progressUpdateOfflineData.setMessage(getResources().getString(
					R.string.lblsitefetchmsg));
			progressUpdateOfflineData.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressUpdateOfflineData.setIndeterminate(true);
			progressUpdateOfflineData.setProgress(0);
			progressUpdateOfflineData.setCancelable(false);
			progressUpdateOfflineData.setCanceledOnTouchOutside(false);
			progressUpdateOfflineData.show();

			String RandomNum = RandomNumberGeneration.GetRandomNumber(this) + "";
			m_strIMEI = m_strIMEI + RandomNum;

			// Form fields for the fetch; the server action fetchquestioncustomerwise returns
			// sites, questions and settings in one JSON reply.
			HashMap<String, String> postDataParams = new HashMap<String, String>();
			postDataParams.put("imei", m_strIMEI);
			postDataParams.put("ver", app_version);
			postDataParams.put("role", l_strRole);
			postDataParams.put("action", "fetchquestioncustomerwise");
			postDataParams.put("appversion", display_version);
			postDataParams.put("SelectedLanguage", getResources().getString(R.string.Selectedlanguage));

			// Function call to execute Async Task
			new GetSitesAsyncTask().execute(postDataParams);
		}
	}

	/**
	 * Returns true when there is a connected active network; otherwise it sets lblReply to the
	 * network error text in red and shows a ten-second snackbar before returning false.
	 */
	public boolean isOnline() {
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
		ConnectivityManager cm = (ConnectivityManager) getBaseContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		} else {
			TextView tvLastRefresh = (TextView) findViewById(R.id.lblReply);
			tvLastRefresh.setText("" + getResources().getString(R.string.lblNetworkerror));
			tvLastRefresh.setTextColor(Color.RED);
			tvLastRefresh.setVisibility(View.VISIBLE);
			final Snackbar sb = Snackbar
					.make(coordinatorLayout,
							"Your internet connection is not working. Please check your Data Connection",
							Snackbar.LENGTH_LONG).setDuration(10000);

			View snackLayout = sb.getView();
			snackLayout.setBackgroundColor(Color.DKGRAY);
			TextView action = (TextView) snackLayout.findViewById(R.id.snackbar_text);
			action.setTextColor(Color.RED);
			sb.show();
			return false;
		}
	}

	/**
	 * Appends one TableRow per sitemaster_sm row under the header and wires click listeners that
	 * open the site menu. Cursor columns 6 to 11 are read for colouring: 6 is the type, 8 and 9
	 * the minimum hours and visits, and 10 and 11 the flags that colour the first two cells.
	 */
	private void BuildTable() {
		SQLConSiteView conSiteView = new SQLConSiteView(this);

		final TableLayout table_layout = (TableLayout) findViewById(R.id.tableLayout1);

		TableRow table_row;
		TextView text_view;

		conSiteView.open();

		Cursor cur = conSiteView.readEntry("sitemaster_sm");

		// Each row gets columnnum cells; cells 0 and 1 are flag cells, and cell k from 2 upward
		// shows cursor column k minus 2, so with 12 columns cell 11 shows column 9 and columns 10
		// and 11 are never shown as text.
		final int lastrownum = cur.getCount();
		int columnnum = cur.getColumnCount();

		// Cursor columns are read from the current position, so the cursor is positioned on the
		// first row before the loop and advanced once per row at its end.
		cur.moveToFirst();

		for (int rows = 0; rows < lastrownum; rows++) {
			table_row = new TableRow(this);
			table_row.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.WRAP_CONTENT));
			for (int cols = 0; cols < columnnum; cols++) {
				text_view = new TextView(this);
				text_view.setGravity(Gravity.CENTER);
				text_view.setTextSize(12);
				text_view.setPadding(6, 5, 6, 5);
				String type = cur.getString(6);
				String minhrs = cur.getString(8);
				String minvisit = cur.getString(9);
				String dateTime = cur.getString(7);
				// A Y in column 10 paints the first cell green, anything else red; column 11 does
				// the same for the second cell.
				if (cols == 0) {
					String strCompleteFlag = cur.getString(10);
					if (strCompleteFlag.equals("Y")) {
						text_view.setBackgroundResource(R.color.green);
					} else {
						text_view.setBackgroundResource(R.color.red);
					}
				} else if (cols == 1) {
					String strCompleteFlag = cur.getString(11);
					if (strCompleteFlag.equals("Y")) {
						text_view.setBackgroundResource(R.color.green);
					} else {
						text_view.setBackgroundResource(R.color.red);
					}
				} else {
					// Text cells of a Visit row turn light grey when either the minimum visit
					// count or the minimum hours is the string 0.
					if (type.equals("Visit") && (minvisit.equals("0") || minhrs.equals("0"))) {
						// Grey out Visit cycles with zero minimum visits or hours
						text_view.setBackgroundResource(R.color.light_grey);
					}
				}

				if (cols == 0) {
					// First column only shows the completion colour
				} else if (cols == 1) {
					// Second column is left blank
					text_view.setText("");
				} else {
					text_view.setText(cur.getString(cols - 2));
				}
				table_row.addView(text_view);
			}

			// Listeners are attached one iteration late: at iteration rows, child rows is the row
			// appended on the previous iteration (child 0 is the header, so iteration 0 attaches
			// nothing), and the statement after the loop covers the final row.
			View row_view = table_layout.getChildAt(rows);

			// Set Click event (Row Number=Zero will be for Headers)
			final int rownum = rows;
			if (rows > 0) {
				row_view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// Fetch Column 3-SiteId index-2 in above vector
						TableRow selectedRow = (TableRow) table_layout.getChildAt(rownum);
						// Cell k shows cursor column k minus 2, and the texts are passed by
						// position, so cell 3 arrives as SiteName and cell 2 as the Role parameter
						// of OpenSiteMenuActivity.
						TextView tvSiteId = (TextView) selectedRow.getChildAt(2);
						TextView tvSiteName = (TextView) selectedRow.getChildAt(3);
						TextView tvSource = (TextView) selectedRow.getChildAt(4);
						TextView tvVisitCycle = (TextView) selectedRow.getChildAt(8);
						TextView tvCycleName = (TextView) selectedRow.getChildAt(5);
						TextView tvAtmId = (TextView) selectedRow.getChildAt(6);
						OpenSiteMenuActivity(tvSiteName.getText().toString(), tvSource.getText()
								.toString(), tvAtmId.getText().toString(), tvSiteId.getText()
								.toString(), tvVisitCycle.getText().toString(), tvCycleName
								.getText().toString());

					}
				});
			}
			cur.moveToNext();
			table_layout.addView(table_row);
		}
		// Set Click event (Row Number=Zero will be for Headers)
		table_layout.getChildAt(lastrownum).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Fetch Column 3-SiteId index-2 in above vector
				TableRow selectedRow = (TableRow) table_layout.getChildAt(lastrownum);
				TextView tvSiteId = (TextView) selectedRow.getChildAt(2);
				TextView tvSiteName = (TextView) selectedRow.getChildAt(3);
				TextView tvSource = (TextView) selectedRow.getChildAt(4);
				TextView tvVisitCycle = (TextView) selectedRow.getChildAt(8);
				TextView tvCycleName = (TextView) selectedRow.getChildAt(5);
				TextView tvAtmId = (TextView) selectedRow.getChildAt(6);
				OpenSiteMenuActivity(tvSiteName.getText().toString(), tvSource.getText().toString(),
						tvAtmId.getText().toString(), tvSiteId.getText().toString(), tvVisitCycle
								.getText().toString(), tvCycleName.getText().toString());
			}
		});

		// The cursor is closed before the helper so the database is not closed under an open
		// cursor.
		cur.close();
		conSiteView.close();
	}

	@Override
	public void onStart() {
		super.onStart();

		Action viewAction = Action.newAction(Action.TYPE_VIEW,
				"ViewSite Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.unopoint.welmeto.nineonenine/http/host/path"));
	}

	@Override
	public void onStop() {
		super.onStop();

		Action viewAction = Action.newAction(Action.TYPE_VIEW,
				"ViewSite Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.unopoint.welmeto.nineonenine/http/host/path"));
	}

	/**
	 * Builds the intent for SiteMenuActivity from the clicked row, looking up customer id, site id
	 * and coordinates by name. Any lookup exception is swallowed, leaving the affected values as
	 * empty strings in the extras.
	 */
	public void OpenSiteMenuActivity(String SiteName, String Source, String AtmId, String Role,
			String VisitCycle, String CycleName) {
		// The header cell text, padding included, marks a click on the title row, which does
		// nothing.
		if (!SiteName.equals("      Site ID    ")) {
			String SiteId = "";
			String CustId = "";
			String Lat = "", Lon = "";
			SQLConSiteView conSiteView = new SQLConSiteView(this);
			conSiteView.open();
			try {
				// Find out Site Id
				CustId = conSiteView.getCustID(Source);
				SiteId = conSiteView.getSiteID(SiteName);
				Lat = conSiteView.getSiteLat(SiteName);
				Lon = conSiteView.getSiteLon(SiteName);
			} catch (Exception ex) {
			}
			conSiteView.close();

			Intent my_intent = new Intent(getBaseContext(), SiteMenuActivity.class);

			my_intent.putExtra("p_SiteName", SiteName);
			my_intent.putExtra("p_SiteId", SiteId);
			my_intent.putExtra("p_Role", Role);
			my_intent.putExtra("p_CustId", CustId);

			my_intent.putExtra("p_AtmId", AtmId);
			my_intent.putExtra("p_SiteLat", Lat);
			my_intent.putExtra("p_SiteLon", Lon);

			my_intent.putExtra("p_SiteType", VisitCycle);
			my_intent.putExtra("p_CycleName", CycleName);
			startActivity(my_intent);
		} else {
			return;
		}

	}

	/**
	 * Manual refresh: does nothing offline (isOnline shows the error), otherwise clears the data
	 * rows, shows the spinner and starts a new fetch with the same fields as onCreate except
	 * appversion.
	 */
	public void onClickRefresh(View v) {
		if (!isOnline()) {
			return;
		}

		// Remove all rows except title row and build table
		TableLayout table_layout = (TableLayout) findViewById(R.id.tableLayout1);

		while (table_layout.getChildCount() > 1) {
			table_layout.removeView(table_layout.getChildAt(1));
			table_layout.getChildCount();
		}
		// A new dialog replaces the field each time, so ServerReplyAction dismisses the one from
		// the latest refresh.
		progressUpdateOfflineData = new ProgressDialog(this);
		progressUpdateOfflineData.setMessage(getResources().getString(R.string.lblsitefetchmsg));
		progressUpdateOfflineData.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressUpdateOfflineData.setIndeterminate(true);
		progressUpdateOfflineData.setProgress(0);
		progressUpdateOfflineData.setCancelable(false);
		progressUpdateOfflineData.setCanceledOnTouchOutside(false);
		progressUpdateOfflineData.show();

		m_strIMEI = "";
		String RandomNum = RandomNumberGeneration.GetRandomNumber(this) + "";
		m_strIMEI = m_strIMEI + RandomNum;

		HashMap<String, String> postDataParams = new HashMap<String, String>();
		postDataParams.put("imei", m_strIMEI);
		postDataParams.put("ver", app_version);
		postDataParams.put("role", l_strRole);
		postDataParams.put("action", "fetchquestioncustomerwise");
		postDataParams.put("SelectedLanguage", getResources().getString(R.string.Selectedlanguage));

		new GetSitesAsyncTask().execute(postDataParams);
	}

	/**
	 * Runs the request and all database writes off the UI thread; its result type is unused, and
	 * the outcome reaches the activity through l_strServerReply and m_strRefreshdatetime.
	 */
	private class GetSitesAsyncTask extends AsyncTask<HashMap<String, String>, Integer, Double> {

		int myProgress;
		String m_strIMEI = "";
		String m_strTicketID = "";
		String m_strFilePathName = "";
		String l_strFileTypeID = "";
		/**
		 * Becomes Y only after the reply parses as JSON and the purge has run; ServerReplyAction
		 * uses it to choose between a timestamp and the network error text.
		 */
		String m_strRefreshdatetime = "N";

		@Override
		protected void onPreExecute() {
			myProgress = 0;
		}

		@Override
		protected Double doInBackground(HashMap<String, String>... postDataParams) {

			// Steps the bar to 60 before the network call so the user sees movement while the
			// request is pending.
			while (myProgress < 60) {
				myProgress++;

				publishProgress(myProgress);
			}

			// Make WebServer Call
			postData(postDataParams[0]);

			return null;
		}

		@Override
		protected void onPostExecute(Double result) {
			ServerReplyAction(l_strServerReply, m_strRefreshdatetime);
		}

		protected void onProgressUpdate(Integer... progress) {
			progressBar.setProgress(progress[0]);
		}

		/**
		 * Sends the fields as URL-encoded UTF-8 form data over HTTPS, reads the whole body on HTTP
		 * 200, and replaces local tables with its contents. Network failures are printed and leave
		 * result empty, so JSON parsing then throws and no table is touched.
		 */
		public void postData(HashMap<String, String> m_strData) {

			int iHttpRespCode = 0;
			String result = "";
			try {
				String url = "https://" + server_ipname + "/MDSiteMaster.action";
				URL httpUrl = new URL(url);
				HttpsURLConnection httpCon = (HttpsURLConnection) httpUrl.openConnection();

				try {
					SSLContext sc = SSLContext.getInstance("TLS");
					// Null key and trust managers make the TLS context use the platform defaults
					// for certificate checking.
					sc.init(null, null, new SecureRandom());
					httpCon.setSSLSocketFactory(sc.getSocketFactory());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Set HTTP Method
				httpCon.setRequestMethod("POST");
				httpCon.setDoInput(true);
				httpCon.setDoOutput(true);

				OutputStream os = httpCon.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(new CommonUtils().getPostDataString(m_strData));

				writer.flush();
				writer.close();
				os.close();

				iHttpRespCode = httpCon.getResponseCode();

				// Any status other than 200 leaves result empty, which the JSON step turns into an
				// empty reply and a refresh flag of N.
				if (iHttpRespCode == HttpsURLConnection.HTTP_OK) {

					BufferedReader in = new BufferedReader(new InputStreamReader(
							httpCon.getInputStream()));
					String inputLine;

					// Lines are joined without separators, which is enough for JSON since newlines
					// between tokens are whitespace.
					while ((inputLine = in.readLine()) != null) {
						result = result + inputLine;
					}
					in.close();
				} else {
					result = "";
				}

				// Disconnect connection now
				if (httpCon != null)
					httpCon.disconnect();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Shadows the activity field; the value is copied to the outer field only after
			// parsing, so a failure part-way leaves the reply empty.
			String l_strServerReply = "";
			JSONObject jsonObject1;
			try {
				jsonObject1 = new JSONObject(result);

				// -----------------------------------------------------------------------
				// Purge site master, question, answer, image and cycle time tables
				// ------------------------------------------------------------------------

				DeleteFromDB();
				// Delete/Purge all from hkquestionmaster_qm table
				DeleteFromDB("hkquestionmaster_qm");
				DeleteFromDB("hkanswermaster_am");

				DeleteFromDB("imagemaster_im");

				DeleteFromDB("Reportingcycletime_rctm");

				m_strRefreshdatetime = "Y";

				JSONArray results = jsonObject1.getJSONArray("results");
				for (int i = 0; i < results.length(); i++) {
					// Each element must carry every listed key, since getString throws on a
					// missing one and aborts the rest of the refill. The literal Y fills the
					// NotCompleteFlag column for every site.
					addRecordToDB(results.getJSONObject(i).getString("SiteName") + "",
							results.getJSONObject(i).getString("SiteAddress") + "",
							results.getJSONObject(i).getString("CompleteFlag") + "", "Y",
							results.getJSONObject(i).getString("AtmId") + "",
							results.getJSONObject(i).getString("Customer") + "",
							results.getJSONObject(i).getString("CustomerId") + "",
							results.getJSONObject(i).getString("SiteId") + "",
							results.getJSONObject(i).getString("CycleName") + "",
							results.getJSONObject(i).getString("Lat") + "",
							results.getJSONObject(i).getString("Lon") + "",
							results.getJSONObject(i).getString("Role") + "",
							results.getJSONObject(i).getString("VisitRemaining") + "",
							results.getJSONObject(i).getString("VisitDone") + "",
							results.getJSONObject(i).getString("MinDuration") + "",
							results.getJSONObject(i).getString("MinVisit") + "",
							results.getJSONObject(i).getString("SiteType") + "");
				}
				// answer type ids and values of the current question
				final List<String> answerTypeIds = new ArrayList<String>();
				// These two lists are reused across questions and cleared for each one, while
				// imgFlags is created fresh per question; all three stay index-aligned, one entry
				// per answer.
				final List<String> answerValues = new ArrayList<String>();
				// Load questions and its corresponding answers in hkquestionmaster table...
				// Also load answers in hkanswermaster table
				JSONArray QuestionWithAnswer = jsonObject1.getJSONArray("QuestionWithAnswer");

				for (int i = 0; i < QuestionWithAnswer.length(); i++) {
					String m_strId = QuestionWithAnswer.getJSONObject(i).getString("id");
					String m_strSubObject = QuestionWithAnswer.getJSONObject(i).getString("sub");
					// The sub value is itself a JSON string that is parsed again to reach its
					// QuestionsAnswer array.
					JSONObject objJsonObject = new JSONObject(m_strSubObject);
					JSONArray m_QuestionsAnswer = objJsonObject.getJSONArray("QuestionsAnswer");
					answerTypeIds.clear();
					answerValues.clear();
					List<String> imgFlags = new ArrayList<String>();
					for (int j = 0; j < m_QuestionsAnswer.length(); j++) {
						answerTypeIds.add(m_QuestionsAnswer.getJSONObject(j).getString(
                                "QuestionsAnsweretypeid")
								+ "");
						answerValues.add(m_QuestionsAnswer.getJSONObject(j).getString(
                                "QuestionsAnswertypevalue")
								+ "");
						imgFlags.add(m_QuestionsAnswer.getJSONObject(j).getString(
                                "QuestionsImageFlag")
								+ "");
					}
					String strCustId = QuestionWithAnswer.getJSONObject(i).getString("CustId");
					String strRoleName = QuestionWithAnswer.getJSONObject(i).getString("RoleName");
					String strValue = QuestionWithAnswer.getJSONObject(i).getString("value");

					// The four-string overload writes a question row; the answers follow with this
					// question id so they can be linked back.
					addRecordToDB(m_strId + "", // QuestionId
							strValue + "", // Question
							strCustId + "", strRoleName + "", "hkquestionmaster_qm");

					// adding qid and answer in hkanswermaster_am
					for (int k = 0; k < answerTypeIds.size(); k++) {

						// The six-argument overload writes an answer row carrying its answer type
						// id, value, parent question id, image flag and customer id.
						addRecordToDB(answerTypeIds.get(k) + "", // answer id
								answerValues.get(k) + "", // Answer
								m_strId, imgFlags.get(k) + "", // Image Flag
								strCustId + "", "hkanswermaster_am");

					}
				}
				// cycle time
				JSONArray CycleTime = jsonObject1.getJSONArray("CycleTime");
				for (int i = 0; i < CycleTime.length(); i++) {
					// The four-argument overload stores id, from and to as one cycle-time row.
					addRecordToDB(CycleTime.getJSONObject(i).getString("id") + "",
							CycleTime.getJSONObject(i).getString("from") + "",
							CycleTime.getJSONObject(i).getString("to") + "", "Reportingcycletime_rctm");
				}
				// setting
				JSONArray setting = jsonObject1.getJSONArray("setting");
				// Settings and default values are cleared only here, after the earlier arrays were
				// read, so a reply lacking CycleTime keeps the old settings.
				DeleteFromDB("settingmst_smst");
				for (int i = 0; i < setting.length(); i++) {
					addRecordToDB(setting.getJSONObject(i).getString("GeoFence") + "",
							setting.getJSONObject(i).getString("Range") + "", "settingmst_smst");
				}

				// default site value set
				JSONArray DefaultValue = jsonObject1.getJSONArray("DefaultValue");
				DeleteFromDB("sitemasterdefaultvalue_smsdvt");
				for (int i = 0; i < DefaultValue.length(); i++) {
					addRecordToDB(DefaultValue.getJSONObject(i).getString("DefaultSiteId") + "",
							DefaultValue.getJSONObject(i).getString("DefaultQuestionId") + "",
							DefaultValue.getJSONObject(i).getString("DefaultAnswerValue") + "",
							"sitemasterdefaultvalue_smsdvt");
				}

				// Reply
				l_strServerReply = jsonObject1.getString("Reply");

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Published to the activity before the final progress steps so onPostExecute, which
			// runs after doInBackground returns, sees it.
			ViewSiteActivity.this.l_strServerReply = l_strServerReply;
			while (myProgress < 100) {
				myProgress++;

				publishProgress(myProgress);
			}
		}

		/**
		 * Joins entries as key=value pairs separated by ampersands, each side URL-encoded as
		 * UTF-8, in the map's iteration order; for example a key of a with value x y gives a=x+y.
		 */
		private String getPostDataString(HashMap<String, String> params)
				throws UnsupportedEncodingException {
			StringBuilder result = new StringBuilder();

			boolean first = true;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (first)
					first = false;
				else
					result.append("&");

				result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}

			return result.toString();
		}
	}

	/**
	 * Each overload opens its own connection, writes one record to the named table and closes it,
	 * so one refresh opens a connection per record; the float result is always 0. The argument
	 * count selects the record shape.
	 */
	public float addRecordToDB(String Id, String Value, String TableValue) {

		SQLConHkMasters hkM = new SQLConHkMasters(this);
		hkM.open();
		hkM.addRecord(new SQLHkMasters(Id, Value),
				TableValue);
		hkM.close();
		return 0;
	}

	public float addRecordToDB(String Id, String Value1, String Value2, String TableValue) {

		SQLConHkMasters hkM = new SQLConHkMasters(this);
		hkM.open();
		hkM.addRecord(new SQLHkMasters(Id, Value1, Value2),
				TableValue);
		hkM.close();
		return 0;
	}

	public float addRecordToDB(String QuestionId, String Question, String CustId, String RoleName,
			String TableValue) {

		SQLConHkMasters hkM = new SQLConHkMasters(this);
		hkM.open();
		hkM.addRecord(new SQLHkMasters(QuestionId, Question, CustId, RoleName),
				TableValue);
		hkM.close();
		return 0;
	}

	public float addRecordToDB(String AnsId, String Answer, String QuestionId, String ImageFlag,
			String CustId, String TableValue) {

		SQLConHkMasters hkM = new SQLConHkMasters(this);
		hkM.open();
		hkM.addRecord(new SQLHkMasters(AnsId, Answer, QuestionId, ImageFlag, CustId),
				TableValue);
		hkM.close();
		return 0;
	}

	/**
	 * Removes every row of the named table through the CMDB masters helper.
	 */
	public float DeleteFromDB(String tablename) {
		SQLConCMDBMasters cmdbM = new SQLConCMDBMasters(this);
		cmdbM.open();
		cmdbM.deleteAllRecords(tablename);
		cmdbM.close();
		return 0;
	}

	/**
	 * Runs on the UI thread after each fetch. On success it stores and shows the refresh time;
	 * otherwise it shows the network error in the same label. It then rebuilds the table from the
	 * database, dismisses the spinner and maps special replies to registration changes and a
	 * toast.
	 */
	public void ServerReplyAction(String strMessage, String m_strRefreshdatetime) {

		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, 0).edit();

		if (m_strRefreshdatetime.equals("Y")) {
			String LastTicketRefresh;
			try {
				// Time is taken from the device clock and stored as text in the same format it is
				// displayed.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				LastTicketRefresh = sdf.format(date);
				editor.putString("LastTicketRefresh", LastTicketRefresh);
				editor.commit();

				TextView tvLastRefresh = (TextView) findViewById(R.id.lblLastRefresh);
				tvLastRefresh.setText(getResources().getString(R.string.lblLastRefresh)
						+ LastTicketRefresh);
			} catch (Exception ex) {
			}
		} else {
			TextView tvLastRefresh = (TextView) findViewById(R.id.lblLastRefresh);
			tvLastRefresh.setText(getResources().getString(R.string.lblNetworkerror));
		}

		// Handle Reply message display
		if (strMessage.contains("There are No Sites Assinged for time")) {
			TextView reply = (TextView) findViewById(R.id.lblReply);
			reply.setVisibility(View.VISIBLE);
			reply.setText("Server Reply: " + getResources().getString(R.string.lblNositemsg));
		} else {
			TextView reply = (TextView) findViewById(R.id.lblReply);
			reply.setVisibility(View.GONE);
		}

		// Remove all rows except title row and build table
		TableLayout table_layout = (TableLayout) findViewById(R.id.tableLayout1);
		// Rows are rebuilt even when the fetch failed, so the table then shows whatever the purge
		// and partial refill left.
		while (table_layout.getChildCount() > 1) {
			table_layout.removeView(table_layout.getChildAt(1));
			table_layout.getChildCount();
		}

		BuildTable();

		// Assumes a dialog was created before the task started, as both fetch entry points do.
		progressUpdateOfflineData.dismiss();

		// UpdateApp and Unregister both mark the device as UnRegistered; UpdateApp also swaps the
		// toast text for an update prompt.
		if (strMessage.equals("UpdateApp")) {
			editor.putString("RegisterStatus", "UnRegistered");
			editor.commit();
			strMessage = "Please Update Application";
		}

		if (strMessage.equals("Unregister")) {
			editor.putString("RegisterStatus", "UnRegistered");
			editor.commit();
		}

		// An empty reply, as after any network or parse failure, shows no toast.
		if (!strMessage.equals("")) {
			// Create the text message with a string
			CharSequence text = strMessage;
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(this, text, duration);
			toast.show();
		}
	}

	// Delete all site records which will be fetched from server
	public float DeleteFromDB() {

		// Clears sitemaster_sm through the site view helper, which is also what BuildTable reads.
		SQLConSiteView siteV1 = new SQLConSiteView(this);
		siteV1.open();
		siteV1.deleteAllRecords("sitemaster_sm");
		siteV1.close();
		return 0;
	}

	// Add Site record
	public float addRecordToDB(String SiteName, String SiteAddress, String CompleteFlag,
			String NotCompleteFlag, String AtmId, String Customer, String CustomerId, String SiteId,
			String CycleName, String Lat, String Lon, String Role, String VisitRemaining,
			String VisitDone, String MinDuration, String MinVisit, String SiteType) {
		// Writes one site row; the argument order must match the SiteView constructor, since every
		// argument is a string and a swap would not fail to compile.
		SQLConSiteView siteV1 = new SQLConSiteView(this);
		siteV1.open();
		siteV1.addRecord(
				new SiteView(SiteName, SiteAddress, CompleteFlag, NotCompleteFlag, AtmId, Customer,
						CustomerId, SiteId, CycleName, Lat, Lon, Role, VisitRemaining, VisitDone,
						MinDuration, MinVisit, SiteType), "sitemaster_sm");
		siteV1.close();
		return 0;
	}

}
