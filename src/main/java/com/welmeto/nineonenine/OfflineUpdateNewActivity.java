/*
 * Lists the locally stored records still flagged "N" in a table, and uploads the checklist ones to
 * a server when the user taps update. onClickUpdateNow reads the pending checklist rows and starts
 * one SendResponseAsyncTask per row. Each task posts the row's form fields and the site's image
 * files as multipart data in the background. Back on the UI thread, when the reply is "Success",
 * the task marks the rows as sent and deletes the uploaded files. One shared progress dialog stays
 * up until the task for the final row finishes, and every finished task stores the time of the
 * last update and rebuilds the table.
 */
package com.welmeto.nineonenine;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineUpdateNewActivity extends AppCompatActivity {
	
	ProgressBar progressBar;
	/**
	 * Preferences file holding "LastDataUpdate", which onCreate reads and ServerReplyAction
	 * writes.
	 */
	public static final String PREFS_NAME = "UnoPointGeoPosition";
	SharedPreferences settings;
	String server_ipname = "";
	String app_version="";
	String l_strServerReply = "";
	String l_strLastUpdate ="";
	/**
	 * Created in onClickUpdateNow and closed either there, when no row is pending, or by the task
	 * that carries the "Dismiss" flag.
	 */
	ProgressDialog progressUpdateOfflineData;
	private ProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_update);
		server_ipname = getString(R.string.server_ipname);	
		app_version = getString(R.string.app_version);
		settings = getSharedPreferences(PREFS_NAME, 0);
		// The empty default means the label shows only its prefix until the first reply has been
		// stored.
		l_strLastUpdate = settings.getString("LastDataUpdate", "");
		TextView l_t = (TextView) findViewById(R.id.lblLastRefresh);
		l_t.setText(getResources().getString(R.string.lblLastUpdateOn) + l_strLastUpdate);		
		progressBar = (ProgressBar)findViewById(R.id.progressbar_Horizontal);
		progressBar.setProgress(0);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Set only when the launching intent has extras; otherwise it stays empty.
			l_strSiteRole = extras.getString("p_Role");						
		}
		BuildTable();
		
	}	
	int progesscount = 0;
	//Now build the table 
	String l_strRole="";
	String l_strSiteRole="";
	/**
	 * Rereads the pending rows from the database on every call, so after a successful upload the
	 * sent rows drop out of the table.
	 */
	private void BuildTable() {
		SQLConOfflineDataView m_objSQLConOfflineDataView = new SQLConOfflineDataView(this);
		TableLayout l_tblOfflineData = (TableLayout) findViewById(R.id.tableLayout1);
		// Removes every child after index 0, so repeated calls replace the data rows instead of
		// stacking them; the child at index 0 is left in place.
		while (l_tblOfflineData.getChildCount()>1){
			l_tblOfflineData.removeView(
			l_tblOfflineData.getChildAt(1) );
			int temp = l_tblOfflineData.getChildCount();
		}
		m_objSQLConOfflineDataView.open();
		Cursor	l_objCursor = m_objSQLConOfflineDataView.readAllEntrywithstatusflag("offlineupdatemaster_ofum","N");
		int rows = l_objCursor.getCount();
		int cols = l_objCursor.getColumnCount();
		// On an empty cursor this fails, but rows is 0, so the loop below never reads a column.
		l_objCursor.moveToFirst();
		TableRow row;
		TextView t1;
		boolean l_isAlternate = false; 
		for (int i = 0; i < rows; i++) {
			row = new TableRow(this);
			row.setLayoutParams(new ActionBar.LayoutParams(
			ActionBar.LayoutParams.MATCH_PARENT,
			ActionBar.LayoutParams.WRAP_CONTENT));
			// Rows alternate between backgrounds: the first is blue, the second white, the third
			// blue again, and so on.
			if(l_isAlternate){
				row.setBackgroundResource(R.drawable.selector_white);
				l_isAlternate = false;
			}else{
				row.setBackgroundResource(R.drawable.selector_blue);
				l_isAlternate = true;
			}
			String l_strFilePathName= l_objCursor. getString(4);
			
		// Shows only the first cols-3 columns; with 8 columns, indexes 0 to 4 appear and the last
		// three are left out.
		for (int j = 0; j < cols-3; j++) {
			t1 = new TextView(this);
			t1.setGravity(Gravity.CENTER);
			t1.setTextSize(12);
			t1.setPadding(6, 5, 6, 5);
			t1.setText(l_objCursor.getString(j));
			row.addView(t1);
	
		}
		TableRow temp=(TableRow)l_tblOfflineData.getChildAt(i);
		l_objCursor.moveToNext();
		
		l_tblOfflineData.addView(row);
		}
		TableRow temp=(TableRow)l_tblOfflineData.getChildAt(rows); 		
		// The cursor and the connection are both closed once every row has been added.
		l_objCursor.close();	
		m_objSQLConOfflineDataView.close();
	}
	
	/**
	 * Click handler for the update button; it returns at once with a toast when there is no
	 * connection.
	 */
	public void onClickUpdateNow(View p_objview){	
		if(!isOnline()){
			return ;
		}
		SQLConOfflineDataView l_objSQLConOfflineDataView = new SQLConOfflineDataView(
				this);
		TableLayout l_tblOfflineData = (TableLayout) findViewById(R.id.tableLayout1);				
		l_objSQLConOfflineDataView.open();
		// Only rows flagged "N" of type "Checklist" are read, and each becomes one upload task.
		Cursor l_objCursor = l_objSQLConOfflineDataView
				.readEntrywithstatusflag("offlineupdatemaster_ofum", "N",
						"Checklist");
		int rows = l_objCursor.getCount();
		int cols = l_objCursor.getColumnCount();
		l_objCursor.moveToFirst();
		progressUpdateOfflineData = new ProgressDialog(this);
		progressUpdateOfflineData.setMessage(
				getResources().getString(R.string.lblprogressofflinemsg));
		progressUpdateOfflineData.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressUpdateOfflineData.setIndeterminate(true);
		progressUpdateOfflineData.setProgress(0);
		progressUpdateOfflineData.setCancelable(false);
		progressUpdateOfflineData.setCanceledOnTouchOutside(false);
		
		progressUpdateOfflineData.show();		
		String l_strDismissFlag = "Not Dismiss";
		for (int i = 0; i < rows; i++) {
			// Only the task for the last row is told to close the dialog; with 3 rows, tasks 0 and
			// 1 get "Not Dismiss" and task 2 gets "Dismiss".
			if(i == rows-1){
				l_strDismissFlag = "Dismiss";  
			}
			if(l_objCursor.getString(1).equals("Checklist")){
				String l_strParamater= l_objCursor. getString(7);
				String l_strSiteID = l_objCursor.getString(2);
				String l_strID = l_objCursor.getString(0); 
				String l_strTimeStamp=l_objCursor.getString(3);
				SendResponseAsyncTask  l_objSendResponseAsyncTask = new SendResponseAsyncTask();
				// Argument order matters, because doInBackground reads the values back by index 0
				// to 4.
				l_objSendResponseAsyncTask.execute(l_strTimeStamp ,
						l_strParamater ,l_strID,l_strSiteID,l_strDismissFlag);

			}
			l_objCursor.moveToNext(); 
		}
		l_objCursor.close();
		l_objSQLConOfflineDataView.close();
		// Nothing to send, so no task will close the dialog
		if(rows == 0){
			progressUpdateOfflineData.dismiss();
		}
	}	
	/**
	 * Runs after every finished task, whether or not the upload succeeded, so the stored time
	 * marks the last attempt.
	 */
	public void ServerReplyAction(){
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, 0).edit();
		// Errors from the date format or the label update are ignored, and the table is still
		// rebuilt.
		try {
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());
			editor.putString("LastDataUpdate", date);
			editor.commit();
			TextView l_t = (TextView) findViewById(R.id.lblLastRefresh);
			l_t.setText(getResources().getString(R.string.lblLastUpdateOn) + date);
		} catch (Exception e) {
		}		
		BuildTable();
	}
	
	/**
	 * One task per pending row. Its fields, its own server reply among them, are filled in
	 * doInBackground and read back in onPostExecute.
	 */
	private class SendResponseAsyncTask extends AsyncTask<String, Integer, Double> {

		int myProgress;
		String m_strID="";
		String m_strParameter="";
		String m_strTimeStamp ="";
		String m_strSiteID	="";
		String m_strprogressUpdateOfflineDataflag = "";
		String m_strServerReply = "";
		@Override
		protected Double doInBackground(String... params) {
			// Runs off the UI thread; the values are kept in fields so that onPostExecute can read
			// them later.
			m_strTimeStamp = params[0];
			m_strParameter=params[1] ;
			m_strID=params[2] ;
			m_strSiteID = params[3];	
			m_strprogressUpdateOfflineDataflag = params[4];
			// postData reads the timestamp from m_strTimeStamp, not from its argument.
			postData(params[0]);
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Double result) {
			// Tasks that do not carry the flag leave the dialog open.
			if(m_strprogressUpdateOfflineDataflag.equals("Dismiss")){
				progressUpdateOfflineData.dismiss();
			}
			ServerReplyAction();
			// Exact, case-sensitive match; any other reply, including the empty one left after an
			// error, shows the connection error toast.
			if(m_strServerReply.equals("Success"))
			{
				UpdateStatusFlagToDB(Integer.parseInt(m_strID),"Y");
				SQLConHkMasters l_objSQLConHkMasters = new SQLConHkMasters(OfflineUpdateNewActivity.this);
				l_objSQLConHkMasters.open();
				// Runs the same site query that postData used, so the image files deleted here are
				// the ones that were just sent.
				List<SQLHkMasters> m_lstImagepathnamewithquestionID = l_objSQLConHkMasters.getAllImagepathnamewithquestionIDFromofflineupdatemaster(m_strSiteID);
				for(SQLHkMasters l_objSQLHkMasters : m_lstImagepathnamewithquestionID)
				{
					String l_strImagepathName = l_objSQLHkMasters.getM_strTypeValue();
					DeleteImageFromInternallyMemory(l_strImagepathName);
					String l_strQuestionID = l_objSQLHkMasters.getM_strTypeExtra1();
					// The extra value is parsed as a row ID and marked through
					// UpdateStatusFlagToDB, like the checklist row above.
					UpdateStatusFlagToDB(Integer.parseInt(l_strQuestionID),"Y");
				}
				BuildTable();
				Toast.makeText(getBaseContext(), m_strServerReply, Toast.LENGTH_LONG).show();
			}else
			{
				Toast.makeText(getBaseContext(), getResources().getString(R.string.lblInternetConnectionError), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
		public void postData(String timestamp) {
						
			// The server host comes from the string resource read in onCreate, and the connection
			// always uses HTTPS.
			String urlAddress ="https://"+ server_ipname +"/UploadServlet";
			
			try
			{
			FileUploader httpMime = new FileUploader(urlAddress, "UTF-8");
			httpMime.addHeaderField("User-Agent", "CodeJava");
			httpMime.addHeaderField("Test-Header", "Header-Value");			
			// The timestamp is appended as one more name=value pair, so it becomes a form field
			// like the others.
			String l_strParamaterDataString = m_strParameter + "&timestamp_ts="+ m_strTimeStamp ;
			// Each pair needs a key and "="; "a=" sends an empty value, while "a" has no index 1
			// and throws, which the outer catch swallows, so nothing is sent. Values are stored
			// percent-encoded and decoded here. Example: "q1=yes&q2=no" plus the timestamp gives
			// three form fields.
			String[] mainDataARY = l_strParamaterDataString.split("&");
          	for(String stringQuestions: mainDataARY){                  		
          		String[] stringField = stringQuestions.split("=", -1);
          		String l_strFieldName = stringField[0];
          		String l_strFielddata = stringField[1];
          		httpMime.addFormField(stringField[0], URLDecoder.decode(stringField[1], "UTF-8"));
          	}	
          	SQLConHkMasters l_objSQLConHkMasters = new SQLConHkMasters(OfflineUpdateNewActivity.this);
			l_objSQLConHkMasters.open();
			List<SQLHkMasters> m_lstImagepathnamewithquestionID = l_objSQLConHkMasters.getAllImagepathnamewithquestionIDFromofflineupdatemaster(m_strSiteID);
			// Each image record of the site adds three parts: QuestionID, anserID and the file.
			// The same field names repeat once per record.
			for(SQLHkMasters l_objSQLHkMasters : m_lstImagepathnamewithquestionID)
			{
				String l_strQuestionID = l_objSQLHkMasters.getM_strTypeExtraForQuestionID();
				httpMime.addFormField("QuestionID", l_strQuestionID);
				String l_strAnswerID = l_objSQLHkMasters.getM_strTypeExtraForAnswerID();
				httpMime.addFormField("anserID", l_strAnswerID);
				String l_strImagepathName = l_objSQLHkMasters.getM_strTypeValue();
				httpMime.addFilePart("filename", new File(l_strImagepathName));
			}
			
			// Sends the multipart request and returns the response body, which is then parsed as
			// JSON.
			String response = httpMime.finish();
		    String l_strReply ="";
		    try
		    {
		    JSONObject jsonRootObject = new JSONObject(response);
		    
		    JSONArray jsonArray = jsonRootObject.getJSONArray("results");
		    // Each pass overwrites l_strReply, so the last element wins; for results
		    // [{"Reply":"Fail"},{"Reply":"Success"}] the reply is "Success".
		    for(int i=0;i<jsonArray.length();i++){
		        JSONObject jsonObject = jsonArray.getJSONObject(i);		 
		         l_strReply = jsonObject.getString("Reply");		         
		    }
		    }
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			} 
		    // If parsing the response fails, l_strReply is still empty here, so the reply is never
		    // "Success". If anything earlier throws, this line is skipped and the reply stays empty.
		    m_strServerReply = l_strReply;
		    }
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
     // Read from the stream
        private String convertStreamToString(InputStream is) {
            // Joins the lines without separators, so "a\nb" becomes "ab"; the stream is closed in
            // finally even when a read fails.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            return sb.toString();           
        }        
	}
	
	/**
	 * Deletes the imagemaster_im row matching the path; any error is ignored.
	 */
	private void DeleteImagePathFromDB(String p_strIamgepath)
	{
		try
		{
			SQLConHkMasters l_objSQLConHkMasters = new SQLConHkMasters(this);
			l_objSQLConHkMasters.open();
			l_objSQLConHkMasters.DeleteFromDBForImage("imagemaster_im",p_strIamgepath);
			l_objSQLConHkMasters.close();
		}catch(Exception ex)
		{
			
		}
		
	}
	/**
	 * A path with no file behind it is skipped; otherwise the result of the delete is printed, and
	 * any exception is ignored.
	 */
	private void DeleteImageFromInternallyMemory(String p_strIamgepath)
	{
		try
		{
			File file = new File(p_strIamgepath);
			if(file.exists())
			{
				if (file.delete()) {
					System.out.println("file Deleted :" + p_strIamgepath);
				} else {
					System.out.println("file not Deleted :" + p_strIamgepath);
				}
			}
		}catch(Exception ex)
		{
			
		}
		
	}
	
	
	/**
	 * Passes the table and the ID as text to updateSingleRecord and always returns 0.
	 */
	private float UpdateStatusFlagToDB(int p_ID,String p_flagstaus){
		SQLConOfflineDataView l_objSQLConOfflineDataView = new SQLConOfflineDataView(
				this);
		l_objSQLConOfflineDataView.open();
		l_objSQLConOfflineDataView.updateSingleRecord("offlineupdatemaster_ofum",
				"" + p_ID);
		
		return 0;
	}
	/**
	 * True only when an active network exists and is connected; otherwise it shows a toast at the
	 * top of the screen before returning false.
	 */
	public boolean isOnline() {
		ConnectivityManager manager = (ConnectivityManager) getBaseContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		
		if(info != null && info.isConnected()){
			return true;
		}else{
			Toast toast = Toast.makeText(getBaseContext(), "Please connect to Internet",Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		}
		
	}
}
