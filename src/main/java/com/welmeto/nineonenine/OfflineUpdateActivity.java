/*
 * Lists the offline records still waiting to be sent (status "N") in a table and, when the user
 * taps update, sends them over HTTPS. onClickUpdateNow reads the pending rows and starts one
 * background task per row: checklist rows become a URL-encoded form post, and existing files
 * become a multipart upload. Each task parses the JSON "results" reply, marks its row when the
 * reply is "Success", and fills the horizontal bar. On the UI thread it may then dismiss the
 * shared spinner and calls ServerReplyAction, which records the time and rebuilds the table.
 * onCreate must run first, because it sets the host, the role and the bar that the tasks use.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects an optional "p_Role" string extra in the starting intent; the table layout, the
 * last-refresh label and the horizontal bar must exist in activity_offline_update.
 */
public class OfflineUpdateActivity extends AppCompatActivity {

    String server_ipname = "";
    String app_version = "";

    SharedPreferences settings;
    /**
     * Preferences file read in onCreate and written in ServerReplyAction; its "LastDataUpdate" key
     * holds the time ServerReplyAction last ran.
     */
    public static final String PREFS_NAME = "UnoPointGeoPosition";
    /**
     * Reply text left by whichever upload task last finished its background work: "Error
     * Connecting Server" after a failed multipart upload, empty when a reply cannot be parsed.
     * Both task types write it from background threads.
     */
    String l_strServerReply="";
    String l_strLastUpdate = "";
    private ProgressDialog progress;
    int progesscount=0;
    String l_strRole = "";
    /**
     * Role from the intent extra; checklist rows are sent only for three roles, and the empty
     * default matches none of them.
     */
    String l_strSiteRole="";

    /**
     * Each task publishes 1 through 100 to this bar in a tight loop once its reply is handled, so
     * with several tasks the bar jumps back and refills per task.
     */
    ProgressBar progressBar;
    /**
     * Spinner created in onClickUpdateNow and dismissed by the task or branch that handles the
     * last pending row, or at once when there are none.
     */
    ProgressDialog progressUpdateOfflineData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_update);
        server_ipname = getString(R.string.server_ipname);
        app_version = getString(R.string.app_version);

        // Mode 0 is private mode; on first run the stored time is empty and the label shows only
        // its prefix.
        settings = getSharedPreferences(PREFS_NAME, 0);
        l_strLastUpdate = settings.getString("LastDataUpdate", "");

        TextView l_objTVLastRefresh = (TextView) findViewById(R.id.lblLastRefresh);
        l_objTVLastRefresh.setText("Last Update on: "+l_strLastUpdate);

        progressBar = (ProgressBar)findViewById(R.id.progressbar_Horizontal);
        progressBar.setProgress(0);

        // Without extras l_strSiteRole keeps its empty default, which fails every role check in
        // onClickUpdateNow.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            l_strSiteRole = bundle.getString("p_Role");
        }

        BuildTable();
    }

    /**
     * Rebuilds the data rows of tableLayout1 from every status-"N" entry of the offline table. It
     * runs from onCreate and again after each upload task through ServerReplyAction, so it must
     * run on the UI thread.
     */
    private void BuildTable () {

        SQLConOfflineDataView l_objDBRead = new SQLConOfflineDataView(this);

        Cursor mCursor;

        TableRow tr = null;

        TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout1);

        // keep the header row, remove all data rows
        while (tableLayout.getChildCount() > 1) {
            TableRow row = (TableRow) tableLayout.getChildAt(1);
            tableLayout.removeView(row);
            tableLayout.getChildCount();
        }

        int rowCount=0;
        int colCount = 0;
        // First row gets the blue background, second white, and so on in turn.
        int colorFlag=0;
        l_objDBRead.open();
        // Each call opens a new SQLConOfflineDataView, closed with the cursor at the end.
        mCursor = l_objDBRead.readAllEntrywithstatusflag("offlineupdatemaster_ofum","N");
        // An empty result never enters the loop below, so the table shows only its header row.
        rowCount = mCursor.getCount();
        colCount = mCursor.getColumnCount();
        mCursor.moveToFirst();

        for (int m = 0; m < rowCount; m++) {

            tr = new TableRow(this);

            tr.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,

                    ActionBar.LayoutParams.WRAP_CONTENT));

            if (colorFlag==1) {
                tr.setBackgroundResource(R.drawable.selector_white);
                colorFlag=0;
            } else {
                tr.setBackgroundResource(R.drawable.selector_blue);
                colorFlag=1;
            }

            String filePathName = mCursor.getString(4);

            // Only the first colCount-3 columns become cells; for example, with 9 columns, indexes
            // 0 to 5 are shown.
            for (int n = 0; n < colCount-3; n++) {

                TextView tx = new TextView(this);

                tx.setGravity(Gravity.CENTER);
                tx.setTextSize(12);
                tx.setPadding(6, 5, 6, 5);

                tx.setText(mCursor.getString(n));

                tr.addView(tx);

            }
            tableLayout.getChildAt(m);

            mCursor.moveToNext();
            tableLayout.addView(tr);
        }

        tableLayout.getChildAt(rowCount);

        // The cursor is closed before the helper that produced it.
        mCursor.close();
        l_objDBRead.close();
    }

    /**
     * Button handler. With no network it returns at once, after isOnline has shown a toast.
     * Otherwise each pending row is dispatched by its type in column 1; the columns used are 0 id,
     * 3 timestamp, 4 file path, 7 parameter string and 8 link name.
     */
    public void onClickUpdateNow(View v) {

        if (!isOnline()){
            return;
        }
        SQLConOfflineDataView l_objDBRead = new SQLConOfflineDataView(this);
        Cursor mCursor;

        TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout1);
        int rowCount = 0;
        int colCount = 0;
        String l_FlagForDismiss="";

        l_objDBRead.open();
        mCursor = l_objDBRead.readEntrywithstatusflag("offlineupdatemaster_ofum", "N","Checklist");
        rowCount = mCursor.getCount();
        colCount = mCursor.getColumnCount();
        mCursor.moveToFirst();

        // The dialog cannot be cancelled, so the screen stays blocked until one of the dismiss
        // calls below or in a task runs.
        progressUpdateOfflineData = new ProgressDialog(this);
        progressUpdateOfflineData.setMessage("Updating Offline Data");
        progressUpdateOfflineData.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressUpdateOfflineData.setIndeterminate(true);
        progressUpdateOfflineData.setProgress(0);
        progressUpdateOfflineData.setCancelable(false);
        progressUpdateOfflineData.setCanceledOnTouchOutside(false);
        progressUpdateOfflineData.show();
        l_FlagForDismiss="Not Dismiss";

        for (int m = 0; m < rowCount; m++) {

            // the last queued task dismisses the progress dialog
            if (m==(rowCount-1)){
                l_FlagForDismiss="Dismiss";
            }
            // Rows whose type is neither "Checklist" nor "FILE/PICTURE" fall through both branches
            // and stay pending.
            if (mCursor.getString(1).equals("Checklist")) {

                String ParameterString = mCursor.getString(7);
                String LinkName = mCursor.getString(8);
                String FilePathName = mCursor.getString(4);
                String ID = mCursor.getString(0);
                String l_timestamp = mCursor.getString(3);
                String l_strSplitSymbol = "&";
                String l_strSplitSymbol1 = "=";
                // For example "a=1&lat=&lon=2" splits into the three pairs "a=1", "lat=" and
                // "lon=2".
                String[] l_strParamPairs = ParameterString.split(l_strSplitSymbol);
                int paircount = l_strParamPairs.length;

                // Keys go to lList1 and decoded values to lList2, paired by index when the map is
                // built.
                List<String> lList1 = new ArrayList<String>();
                List<String> lList2 = new ArrayList<String>();
                String pair = "";
                String key = "";

                for (int i = 0; i < paircount; i++) {

                    pair = l_strParamPairs[i];

                    // The limit -1 keeps trailing empty strings, so "lat=" yields ["lat", ""]. A pair
                    // without "=" throws at index 1 after the key was already added; for lat and
                    // lon an empty value is then added so that both lists keep the same length.
                    // The screens store each value percent-encoded; it is decoded here.
                    String[] l_strParameters = pair.split(l_strSplitSymbol1, -1);
                    key = l_strParameters[0];
                    try {
                        lList1.add(l_strParameters[0]);
                        lList2.add(URLDecoder.decode(l_strParameters[1], "UTF-8"));
                    }catch (Exception e){

                        if (key.equals("lat")||key.equals("lon")) {
                            lList2.add("");
                        }

                        e.printStackTrace();
                    }

                }

                HashMap<String, String> postDataParams;

                postDataParams = new HashMap<String, String>();

                // For any other role the row is not sent and keeps status "N", so it is listed
                // again.
                if (l_strSiteRole.equals("Roaming Attendant")||l_strSiteRole.equals("House Keeping")|| l_strSiteRole.equals("QRT")){

                    // The dismiss flag and row id travel inside the post map; the task reads them
                    // back from this map through CommonUtils.
                    postDataParams.put("progressUpdateOfflineDataflag", l_FlagForDismiss);
                    postDataParams.put("UpdateID", ID);
                    // Keys and values are paired by index; a later duplicate key overwrites an
                    // earlier one in the HashMap.
                    for (int i = 0; i < lList2.size (); i++ ){
                        postDataParams.put(lList1.get(i).toString(), lList2.get(i).toString());
                    }
                    // Put last, so it replaces any timestamp_ts that came from the parameter
                    // string.
                    postDataParams.put("timestamp_ts", l_timestamp);
                    new SubmitHKQuestionAsyncTask().execute(postDataParams);

                } else if (l_FlagForDismiss.equals("Dismiss")) {
                    // No task is started for this last row, so nothing else would close the dialog.
                    progressUpdateOfflineData.dismiss();
                }

            }

            if(mCursor.getString(1).equals("FILE/PICTURE")){

                String ParameterString = mCursor.getString(7);
                String LinkName = mCursor.getString(8);
                String FilePathName = mCursor.getString(4);
                String ID = mCursor.getString(0);
                String l_timestamp = mCursor.getString(3);

                File file = new File(FilePathName);
                // A missing file cannot be uploaded, so no task runs; the row id and "E" go to
                // UpdateStatusFlagToDB and the table is not rebuilt for this row.
                if (!file.exists()){
                    if (l_FlagForDismiss.equals("Dismiss")) {
                        progressUpdateOfflineData.dismiss();
                    }
                    float l_fRet;
                    // Column 0 must hold a decimal integer, otherwise parseInt throws here on the
                    // UI thread.
                    l_fRet = UpdateStatusFlagToDB(Integer.parseInt(mCursor.getString(0)),"E");
                } else {

                    // The arguments are positional and must match the indexes read in
                    // doInBackground: parameters, link, path, id, dismiss flag, timestamp.
                    new SendResponseAsyncTask().execute(ParameterString, LinkName, FilePathName, ID, l_FlagForDismiss, l_timestamp);
                }
            }
            mCursor.moveToNext();
        }
        mCursor.close();
        l_objDBRead.close();
        // Nothing to send, so no task will close the dialog
        if (rowCount == 0) {
            progressUpdateOfflineData.dismiss();
        }

    }

    /**
     * Uploads one file plus its form fields as a multipart POST to the row's link name.
     * doInBackground copies its six arguments into fields before postData uses them, and
     * onPostExecute reads the flag back on the UI thread.
     */
    private class SendResponseAsyncTask extends AsyncTask<String, Integer, Double> {

        String m_strParameterString = "";
        String m_strLinkName = "";
        String m_strFilePathName = "";
        String m_strID = "";
        String m_strprogressUpdateOfflineDataflag="";
        int myProgress;
        String m_strTimestamp="";


        @Override
        protected void onPreExecute() {

            myProgress = 0;
        }

        @Override
        protected Double doInBackground(String... params) {

            m_strParameterString = params[0];
            m_strLinkName = params[1];
            m_strFilePathName = params[2];
            m_strID = params[3];
            m_strprogressUpdateOfflineDataflag = params[4];
            m_strTimestamp = params[5];

            postData(params[0]);

            // The result is always null; the outcome travels through l_strServerReply and the
            // database instead.
            return null;
        }

        @Override
        protected void onPostExecute(Double result) {

            // Runs on the UI thread, which is why the dialog and the views touched by
            // ServerReplyAction can be used here.
            if (m_strprogressUpdateOfflineDataflag.equals("Dismiss")) {
                progressUpdateOfflineData.dismiss();
            }
            // Called after every upload, failed or not, so the stored time and the table refresh
            // on failures too.
            ServerReplyAction();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            progressBar.setProgress(progress[0]);
        }

        public void postData(String ParameterString) {

            String p_strParameterString = "";

            // The argument is rebuilt from the fields; for example, parameters "a=1" with
            // timestamp "t" give "a=1&timestamp_ts=t".
            ParameterString = m_strParameterString+"&timestamp_ts="+m_strTimestamp;

            File filewithpath = null;
            // The same boundary opens every part and, with a trailing "--", closes the body; it
            // must not occur inside the file bytes or field values.
            String boundary =  "*****" + Long.toString(System.currentTimeMillis()) + "*****";
            String twoHyphens = "--";
            String crlf = "\r\n";
            String[] pathSegments;
            String l_strSplitSymbol = "/";

            try {
                // The file name sent is the last "/" segment; for example "a/b/c.jpg" is sent as
                // "c.jpg".
                pathSegments = m_strFilePathName.split(l_strSplitSymbol);
                int length = pathSegments.length;

                filewithpath = new File(m_strFilePathName);

                // Throws if the file vanished after onClickUpdateNow checked it; the outer catch
                // then sets the error reply.
                FileInputStream mFileInputStream = new FileInputStream(filewithpath);
                URL connectURL = new URL (("https://"+server_ipname+"/" + m_strLinkName));
                HttpsURLConnection connetion = (HttpsURLConnection) connectURL.openConnection();

                try {
                    // With null managers, init uses the platform's default key and trust managers;
                    // if this block fails, the connection keeps its default socket factory.
                    SSLContext sc = SSLContext.getInstance("TLS");
                    sc.init(null, null, new SecureRandom());
                    connetion.setSSLSocketFactory(sc.getSocketFactory());

                } catch ( Exception e ) {
                    e.printStackTrace();
                }

                ////------------------write data
                connetion.setDoInput(true);
                connetion.setDoOutput(true);
                connetion.setUseCaches(false);
                connetion.setRequestMethod("POST");
                connetion.setRequestProperty("Connection", "Keep-Alive");
                connetion.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
                connetion.setRequestProperty("Content-Type","multipart/form-data; boundary="+boundary);
                DataOutputStream outputStream = new DataOutputStream( connetion.getOutputStream());
                outputStream.writeBytes(twoHyphens + boundary + crlf);
                // The file part is always named "m_strFile" and declared image/jpeg, whatever the
                // file holds.
                outputStream.writeBytes("Content-Disposition: form-data; name=\""+"m_strFile"+"\"; filename=\"" + pathSegments[length - 1] + "\"" + crlf);

                outputStream.writeBytes("Content-Type: image/jpeg" + crlf);

                outputStream.writeBytes("Content-Transfer-Encoding: binary" + crlf);


                outputStream.writeBytes(crlf);

                int bytesAvailable;
                int bufferSize;
                int bytesRead;
                byte[] buffer;

                // available() serves as the remaining size. For a 2.5 MB file the loop writes 1
                // MB, 1 MB and 0.5 MB; then available() gives 0, read of zero bytes returns 0 and
                // the loop ends. An empty file writes no bytes.
                bytesAvailable = mFileInputStream.available();

                int maxBufferSize = 1024*1024;
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];

                // read file and write it into form...
                bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0)
                {
                    outputStream.write(buffer, 0, bufferSize);
                    bytesAvailable = mFileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
                }

                // send multipart form data necesssary after file data...
                outputStream.writeBytes(crlf);

                int paircount = 0;
                String pair = "";
                // Each name=value pair becomes its own text/plain part. For example
                // "a=1&timestamp_ts=t" gives parts "a" and "timestamp_ts". "a=" gives an empty
                // part; a pair without "=" throws at index 1 and aborts the whole upload.
                String[] l_strParamPairs = ParameterString.split("&");
                paircount = l_strParamPairs.length;

                for (int i = 0; i < paircount; i++) {
                    outputStream.writeBytes(twoHyphens + boundary + crlf);
                    pair = l_strParamPairs[i];
                    String[] l_strParameters = pair.split("=", -1);
                    p_strParameterString = l_strParameters[0];
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"" + p_strParameterString + "\"" + crlf);
                    outputStream.writeBytes("Content-Type: text/plain" + crlf);
                    outputStream.writeBytes(crlf);

                    // The value is written as stored, without the URLDecoder step the checklist
                    // path applies.
                    p_strParameterString = l_strParameters[1];
                    outputStream.writeBytes(p_strParameterString);
                    outputStream.writeBytes(crlf);
                }

                // closing boundary
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
                String responseFromServer = "";

                // getInputStream completes the request; an HTTP error status makes it throw, which
                // lands in the outer catch.
                InputStream is = connetion.getInputStream();
                responseFromServer = convertStreamToString(is);

                // convertStreamToString has already closed the input stream, so this close repeats
                // it.
                mFileInputStream.close();
                is.close();
                outputStream.flush();
                outputStream.close();

                String l_strResult="";
                try {
                    // A reply that is not JSON, lacks "results" or has an empty array leaves
                    // l_strResult empty.
                    JSONObject jsonObj = new JSONObject(responseFromServer);

                    // Getting JSON Array node
                    JSONArray res = jsonObj.getJSONArray("results");

                    // the last entry's reply wins
                    for (int i = 0; i < res.length(); i++) {
                        JSONObject c = res.getJSONObject(i);

                        l_strResult = c.getString("Reply");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException parseException) {
                    parseException.printStackTrace();
                }

                // Written from the background thread; onPostExecute does not read it.
                l_strServerReply=l_strResult;

                float l_fRet;
                // Only an exact "Success" marks the row; any other reply leaves it pending, so it
                // is listed and sent again on the next tap.
                if (l_strServerReply.equals("Success")) {
                    l_fRet = UpdateStatusFlagToDB(Integer.parseInt(m_strID), "Y");
                }
                // myProgress starts at 0 in onPreExecute, so every task that reaches here
                // publishes 1 to 100; after an exception nothing is published.
                while (myProgress < 100) {
                    myProgress++;
                    publishProgress(myProgress);
                }

            } catch (Exception e) {

                Log.e("MultipartRequest", "Multipart Form Upload Error");
                e.printStackTrace();
                // On any failure the row keeps its status.
                l_strServerReply="Error Connecting Server";
            }
        }

        /**
         * Joins all lines with their line breaks dropped, so a two-line JSON reply becomes one
         * line; a read error returns what was read so far. It closes the stream itself in the
         * finally block.
         */
        private String convertStreamToString(InputStream is) {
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
     * Posts one checklist row's parameter map as a URL-encoded form to MDQuestionSubmit2.action
     * and marks the row on a "Success" reply.
     */
    private class SubmitHKQuestionAsyncTask extends AsyncTask<HashMap<String, String>, Integer, Double> {

        String m_strprogressUpdateOfflineDataflag="";
        String m_strID = "";
        String m_strTicketID = "";
        String m_strFilePathName = "";
        String l_strFileTypeID="";

        int myProgress;

        @Override
        protected void onPreExecute() {

            myProgress = 0;
        }

        @Override
        protected Double doInBackground(HashMap<String, String>... params) {

            CommonUtils l_objCommonUtils = new CommonUtils();

            try {
                // If reading them throws, both keep their empty defaults and this task does not
                // dismiss the dialog.
                m_strID = l_objCommonUtils.getTableID(params[0]);
                m_strprogressUpdateOfflineDataflag = l_objCommonUtils.getProgressFlag(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            postData(params[0]);

            return null;
        }

        @Override
        protected void onPostExecute(Double result) {

            if (m_strprogressUpdateOfflineDataflag.equals("Dismiss")) {
                progressUpdateOfflineData.dismiss();
            }
            try {
                // Exceptions while refreshing the label and table are swallowed here, unlike in
                // the multipart task.
                ServerReplyAction();
            } catch (Exception ex){}

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            progressBar.setProgress(progress[0]);
        }

        public void postData(HashMap<String, String> postDataParams) {

            String line = "";
            String strResponse="";

            HttpsURLConnection conn = null;
            try {

                // The action is fixed here, while the multipart task takes it from the row's
                // link-name column.
                URL url = new URL(("https://"+server_ipname+"/" + "MDQuestionSubmit2.action"));

                conn = (HttpsURLConnection) url.openConnection();

                try {
                    SSLContext sc = SSLContext.getInstance("TLS");
                    sc.init(null, null, new java.security.SecureRandom());
                    conn.setSSLSocketFactory(sc.getSocketFactory());
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

                // A connect or read slower than 15 seconds throws into the catch below and leaves
                // the response empty.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                CommonUtils l_objCommonUtils = new CommonUtils();
                // The map is encoded by CommonUtils, not by this class's own getPostDataString.
                String postDataToSend = l_objCommonUtils.getPostDataString(postDataParams);

                writer.write(postDataToSend);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                // A non-200 status leaves the response empty, so parsing below fails and the row
                // stays pending.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    while ((line = br.readLine()) != null) {
                        strResponse += line;
                    }

                } else {
                    strResponse = "";

                }
            } catch (Exception e) {
                        e.printStackTrace();
                    }

            String l_strResult="";
            // Parsing runs even after a failed request, because the catch above only logs; an
            // empty string fails to parse and l_strServerReply becomes empty.
            try {
                JSONObject jsonObj = new JSONObject(strResponse);

                // Getting JSON Array node
                JSONArray res = jsonObj.getJSONArray("results");

                // the last entry's reply wins
                for (int i = 0; i < res.length(); i++) {
                    JSONObject c = res.getJSONObject(i);

                    l_strResult = c.getString("Reply");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            l_strServerReply = l_strResult;

            float l_fRet;

                if (l_strServerReply.equals("Success")) {
                    l_fRet = UpdateStatusFlagToDB(Integer.parseInt(m_strID), "Y");
                }

            // Publishes 1 to 100 whatever the reply, since this loop sits outside every try block.
            while (myProgress < 100) {
                myProgress++;
                publishProgress(myProgress);
            }


        }

        /**
         * Joins the pairs with "&" and encodes each key and value as UTF-8 URL form; for example
         * {"a b":"x&y"} gives "a+b=x%26y". The pair order follows HashMap iteration.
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
     * Saves the current local time as "LastDataUpdate" in the yyyy-MM-dd HH:mm:ss pattern, shows
     * it in the label and rebuilds the table. It touches views, so callers must be on the UI
     * thread; commit() writes the preferences synchronously.
     */
    public void ServerReplyAction(){
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String currentDateandTime = "";
        try {
            currentDateandTime = sdf.format(new Date());

            editor.putString("LastDataUpdate", currentDateandTime);
            editor.commit();

            TextView l_objTVLastRefresh = (TextView) findViewById(R.id.lblLastRefresh);
            l_objTVLastRefresh.setText("Last Update on: " + currentDateandTime);
        } catch (Exception ex){}

        // Outside the try, so the table is rebuilt even if saving or showing the time failed.
        BuildTable ();
    }

    /**
     * Opens a database helper and asks updateSingleRecord to update the offline-table row whose id
     * is given as a decimal string; it returns 0 in every case.
     */
    private float UpdateStatusFlagToDB(int p_strID, String p_strFlag) {

        SQLConOfflineDataView l_objDBUpdate = new SQLConOfflineDataView(this);
        l_objDBUpdate.open();

        l_objDBUpdate.updateSingleRecord("offlineupdatemaster_ofum", p_strID + "");

        return 0;
    }

    /**
     * Returns true when an active network reports itself connected. getActiveNetworkInfo gives
     * null when there is no active network; then, or when that network is not connected, a
     * top-centred toast is shown and the method returns false, so callers only need to return.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }

        Toast toast = Toast.makeText(getBaseContext(), "Please connect to Internet", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP|Gravity.CENTER,0,0);
        toast.show();
        return false;

    }

}
