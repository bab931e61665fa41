/*
 * An Android screen that collects ten Yes/No checklist answers and a remark for one site, then
 * either posts them to the server over HTTPS at once or queues them in a local offline table to
 * send later. onCreate copies role, site, coordinates, site type and cycle name from the launching
 * intent into fields that both paths reuse. The immediate path hands a field map to
 * SubmitHKQuestionAsyncTask, which posts it, parses the JSON reply and leaves it in
 * l_strServerReply. The deferred path checks every answer, builds an encoded parameter string and
 * hands it to SendResponseAsyncTask, which stores it through addOfflineDatatoDB. Both tasks drive
 * the shared progress bar and pass l_strServerReply to ServerReplyAction, which saves it, updates
 * registration state and shows it as a toast.
 */
package com.welmeto.nineonenine;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionHKActivity extends AppCompatActivity {
    /**
     * Reply text shared between the tasks and the activity: written during a task's background
     * work, read in onPostExecute, then replaced by ServerReplyAction with the message the user
     * sees.
     */
    String l_strServerReply = "";
    String server_ipname = "";
    String app_version="";

    /**
     * Preferences file where the last reply, the registration status and the registration time are
     * kept.
     */
    public static final String PREFS_NAME = "UnoPointGeoPosition";
    SharedPreferences settings;

    /**
     * These fields start empty but are overwritten from the intent extras; a missing extra makes
     * Bundle.getString return null, replacing the empty default.
     */
    String l_strRole="";
    String l_strSiteId="";
    String m_strLat = "";
    String m_strLon = "";
    String l_strSiteType="";
    String l_strCycleName="";
    EditText txtOpenTime;

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_hk);

        server_ipname = getString(R.string.server_ipname);
        app_version = getString(R.string.app_version);

        // Progress Bar
        progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
        // Both tasks move this bar from 0 to 100; it starts empty here.
        progressBar.setProgress(0);

        //getings values
        Bundle extras = getIntent().getExtras();
        // Without extras every field keeps its empty default, so the site label reads "Site ID:"
        // and the site id sent is empty.
        if (extras != null) {
            l_strRole  	 		= extras.getString("p_Role");
            l_strSiteId 		= extras.getString("p_SiteId");
            m_strLat 			= extras.getString("lat");
            m_strLon 			= extras.getString("lon");
            l_strSiteType		= extras.getString("p_SiteType");
            l_strCycleName		= extras.getString("p_CycleName");
        }

        //display site id
        TextView txtSiteId = (TextView)findViewById(R.id.lblsiteid);
        txtSiteId.setText("Site ID:" + l_strSiteId);

        Spinner Spinque1 = (Spinner)findViewById(R.id.spinQue1);
        // "Select" sits at index 0, so it is what each spinner shows first;
        // onClickSubmitResponseLater treats that exact text as an unanswered question.
        String[] items = new String[]{"Select","Yes", "No"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);
        Spinque1.setAdapter(adapter);

        Spinner Spinque2 = (Spinner)findViewById(R.id.spinQue2);
        // One adapter instance backs all ten spinners; changing its item array changes the choices
        // for every question.
        Spinque2.setAdapter(adapter);

        Spinner Spinque3 = (Spinner)findViewById(R.id.spinQue3);
        Spinque3.setAdapter(adapter);

        Spinner Spinque4 = (Spinner)findViewById(R.id.spinQue4);
        Spinque4.setAdapter(adapter);

        Spinner Spinque5 = (Spinner)findViewById(R.id.spinQue5);
        Spinque5.setAdapter(adapter);

        Spinner Spinque6 = (Spinner)findViewById(R.id.spinQue6);
        Spinque6.setAdapter(adapter);

        Spinner Spinque7 = (Spinner)findViewById(R.id.spinQue7);
        Spinque7.setAdapter(adapter);

        Spinner Spinque8 = (Spinner)findViewById(R.id.spinQue8);
        Spinque8.setAdapter(adapter);

        Spinner Spinque9 = (Spinner)findViewById(R.id.spinQue9);
        Spinque9.setAdapter(adapter);

        Spinner Spinque10 = (Spinner)findViewById(R.id.spinQue10);
        Spinque10.setAdapter(adapter);

    }


    /**
     * Sends the answers at once. If no network is connected it calls
     * SettingsHelper.setMobileDataEnabled but does not wait or check again, so the request may
     * still fail; a failed request ends as an empty reply and is shown as the connection error.
     * Unlike the deferred path, answers go out as selected, with no check for "Select".
     */
    public void onClickSubmitResponse(View v) {

        //--- This will check Network is available or not. If Network is not
        // available then make it on-------
        if (!isNetworkAvailable()) {

            SettingsHelper settingsHelper = new SettingsHelper();
            settingsHelper.setMobileDataEnabled(this,true);
        }//--------- End of making Network on -------------------


        Spinner mySpiner1=(Spinner)findViewById(R.id.spinQue1);
        String txt1= mySpiner1.getSelectedItem().toString();

        Spinner mySpiner2=(Spinner)findViewById(R.id.spinQue2);
        String txt2= mySpiner2.getSelectedItem().toString();

        Spinner mySpiner3=(Spinner)findViewById(R.id.spinQue3);
        String txt3= mySpiner3.getSelectedItem().toString();

        Spinner mySpiner4=(Spinner)findViewById(R.id.spinQue4);
        String txt4= mySpiner4.getSelectedItem().toString();

        Spinner mySpiner5=(Spinner)findViewById(R.id.spinQue5);
        String txt5= mySpiner5.getSelectedItem().toString();

        Spinner mySpiner6=(Spinner)findViewById(R.id.spinQue6);
        String txt6= mySpiner6.getSelectedItem().toString();

        Spinner mySpiner7=(Spinner)findViewById(R.id.spinQue7);
        String txt7= mySpiner7.getSelectedItem().toString();

        Spinner mySpiner8=(Spinner)findViewById(R.id.spinQue8);
        String txt8= mySpiner8.getSelectedItem().toString();

        Spinner mySpiner9=(Spinner)findViewById(R.id.spinQue9);
        String txt9= mySpiner9.getSelectedItem().toString();

        Spinner mySpiner10=(Spinner)findViewById(R.id.spinQue10);
        String txt10= mySpiner10.getSelectedItem().toString();

        //value of Remark
        EditText txtRemark = (EditText)findViewById(R.id.txt_remark);
        String txtRemarkValue = txtRemark.getText().toString();


        // The value sent under the imei key comes from RandomNumberGeneration.GetRandomNumber,
        // made into a String by concatenating it onto "".
        String imei = ""+ RandomNumberGeneration.GetRandomNumber(this);


        // Local device time in 24-hour form; only this online path sends timestamp_ts, and the
        // offline parameter string has no such field.
        SimpleDateFormat l_sdtSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandDime = l_sdtSimpleDateFormat.format(new Date());


        // HashMap keeps no key order, so the fields reach the body in no fixed order and the
        // server has to read them by name.
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("imei", imei);
        postData.put("ver", app_version);
        postData.put("action", "submit");
        postData.put("que1", txt1);
        postData.put("que2", txt2);
        postData.put("que3", txt3);
        postData.put("que4", txt4);
        postData.put("que5", txt5);
        postData.put("que6", txt6);
        postData.put("que7", txt7);
        postData.put("que8", txt8);
        postData.put("que9", txt9);
        postData.put("que10", txt10);
        postData.put("remark", txtRemarkValue);
        postData.put("role", l_strRole);
        postData.put("SiteId", l_strSiteId);
        postData.put("lat", m_strLat);
        postData.put("lon", m_strLon);
        postData.put("timestamp_ts", currentDateandDime);

        // Send to Server
        SubmitHKQuestionAsyncTask submitHKQuestion = new SubmitHKQuestionAsyncTask();
        // The map becomes params[0] in doInBackground, which runs off the UI thread; this method
        // returns before any reply arrives.
        submitHKQuestion.execute(postData);

    }



    //********************* Add Update data to offline database ***********
    private float addOfflineDatatoDB (String p_strModuleName, String p_strReferenceID,
                                      String p_strLinkName, String p_strParameters, String p_strFileList){

        // Runs on SendResponseAsyncTask's background thread. Each call opens the offline store,
        // adds one row to offlineupdatemaster_ofum holding the given values plus this screen's
        // site type and cycle name, and closes it. The float result is 0 on every call that
        // returns.
        SQLConOfflineDataView offlineDataView = new SQLConOfflineDataView(this);
        offlineDataView.open();

        OfflineDataView l_objOfflineDataView = new OfflineDataView(p_strModuleName, p_strReferenceID, p_strLinkName, p_strParameters, p_strFileList, l_strSiteType,l_strCycleName);
        offlineDataView.addRecord(l_objOfflineDataView, "offlineupdatemaster_ofum");
        offlineDataView.close();
        return 0;
    }//-------- End of addOfflineDatatoDB --------


    //************  Class SubmitHKQuestionAsyncTask ***********************************
    private class SubmitHKQuestionAsyncTask extends AsyncTask<HashMap<String, String>, Integer, Double> {
        // async task class

        int myProgress;

        String m_strIMEI = "";
        String m_strTicketID = "";
        String m_strFilePathName = "";
        String l_strFileTypeID = "";

        @Override
        protected void onPreExecute() {
            // Counter for the progress bar; it restarts at 0 and climbs to 100 across
            // doInBackground and postData.
            myProgress = 0;

        }

        /**
         * The first 60 steps are published before any network work, so the bar jumps to 60 at once
         * and only the last 40 wait for the server. The Double result is always null and
         * onPostExecute does not read it.
         */
        @Override
        protected Double doInBackground(HashMap<String, String>... params) {
            // Advance progress before postData()
            while (myProgress < 60) {
                myProgress++;
                publishProgress(myProgress);
            }

            postData(params[0]);

            return null;

        }

        @Override
        protected void onPostExecute(Double result) {

            // An empty reply (failed call) is shown as the connection error by ServerReplyAction.
            ServerReplyAction(l_strServerReply);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread, so touching the activity's progress bar here is allowed.
            progressBar.setProgress(progress[0]);

        }

        public void postData(HashMap<String, String> postDataParams) {
            // Same action path that the deferred flow stores as its link name.
            String requestURL = "https://" + server_ipname + "/MDQuestionSubmit.action";
            String response = "";

            try {
                URL url = new URL(requestURL);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                try {
                    // Passing null key and trust managers makes TLS use the platform defaults; if
                    // this setup throws, the stack trace is printed and the connection keeps its
                    // default socket factory.
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, null, new SecureRandom());
                    conn.setSSLSocketFactory(sslContext.getSocketFactory());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 15 seconds each to connect and to read; a timeout throws into the outer catch
                // and leaves response as "".
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The body is built by CommonUtils.getPostDataString; the task's own
                // getPostDataString below is not the one called here.
                writer.write(new CommonUtils().getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();

                // Only HTTP 200 is read. Lines are joined without line breaks and decoded with the
                // platform default charset; any other status leaves the reply empty.
                if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                } else {
                    response = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The reply is the "Reply" value of the last entry in "results"
            String retString = "";
            try {
                // The last entry in "results" wins. An empty array, a non-200 reply or a failed
                // request leaves retString as "". Parsing "" throws JSONException, so the reply
                // stays empty and is shown as the connection error.
                JSONArray results = new JSONObject(response).getJSONArray("results");
                for (int i = 0; i < results.length(); i++) {
                    retString = results.getJSONObject(i).getString("Reply");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Set on the background thread; onPostExecute reads it after doInBackground returns,
            // and AsyncTask makes the write visible to the UI thread.
            l_strServerReply = retString;

            // Tops the bar up to 100 whether the request succeeded or not.
            while (myProgress < 100) {
                myProgress++;
                publishProgress(myProgress);
            }

        }//----------- End of postData

        /**
         * Joins entries as key=value pairs separated by "&", form-encoding both parts as UTF-8.
         * For example a map holding only a="x y" gives "a=x+y"; an empty map gives "".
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

    }//************ End of Class SubmitHKQuestionAsyncTask **********


    //************  Class SendResponseAsyncTask ***********************************
    private class SendResponseAsyncTask extends AsyncTask<String, Integer, Double> {
        // async task class

        String m_strModuleName = "";
        String m_strReferenceID = "";
        String m_strLinkName = "";
        String m_strParameterString = "";
        String m_strFilePathName = "";

        int myProgress;

        @Override
        protected void onPreExecute() {
            // Restarts the progress count for this run.
            myProgress = 0;

        }

        /**
         * params must hold five values in this order: module name, reference id, link name,
         * parameter string, file path; fewer throws ArrayIndexOutOfBoundsException. The bar goes
         * to 40 before the store is written.
         */
        @Override
        protected Double doInBackground(String... params) {
            // Advance progress before postData()
            while (myProgress < 40) {
                myProgress++;
                // Set the progress value.
                //  This causes onProgressUpdate() to be called on the UI thread.
                publishProgress(myProgress);
            }
            // Reading string parameters and assigning to local variable
            m_strModuleName = params[0];
            m_strReferenceID = params[1];
            m_strLinkName = params[2];
            m_strParameterString = params[3];
            m_strFilePathName = params[4];

            postData(params[0]);

            return null;

        }

        /**
         * postData always sets the reply to "Success" before this runs, so the check passes and
         * ServerReplyAction, which has no special case for "Success", shows it unchanged as the
         * toast.
         */
        protected void onPostExecute(Double result) {

            if (!l_strServerReply.equals("")) {
                ServerReplyAction(l_strServerReply);
            }
        }

        protected void onProgressUpdate(Integer... progress) {
            progressBar.setProgress(progress[0]);

        }

        /**
         * Nothing is sent over the network here: the request is only queued in the offline table.
         * Its urlIssue argument is not read; the values come from the fields filled in
         * doInBackground.
         */
        public void postData(String urlIssue) {
            try {
                // Offline Issue
                addOfflineDatatoDB(m_strModuleName, m_strReferenceID, m_strLinkName, m_strParameterString, "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set even when the insert threw, because the catch above only prints the stack trace.
            l_strServerReply = "Success";

            while (myProgress < 100) {
                //update the progress bar at this point
                myProgress++;
                publishProgress(myProgress);
            }

        }//----------- End of postData

        /**
         * Reads the stream line by line, joining lines without separators, and closes the stream
         * in finally whether reading succeeded or not.
         */
        private String convertStreamToString(java.io.InputStream is) {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            StringBuilder sb = new StringBuilder();

            String line = null;
            try {
                while ((line = br.readLine()) != null) {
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


    }//************ End of Class SendResponseAsyncTask **********


    // Stores the checklist as offline data
    public void onClickSubmitResponseLater(View v) {

        // Saving is refused unless the phone's automatic date and time setting is on; see
        // isTimeAutomatic.
        if (!isTimeAutomatic(this)){ //if time zone is off or false
            Toast.makeText(this, "Please enable Automatic Date & Time in your phone settings to continue.", Toast.LENGTH_LONG).show();
        }
        else {

            SQLConOfflineDataView l_objOfflineDataViewCheck = new SQLConOfflineDataView(this);
            l_objOfflineDataViewCheck.open();
            // This reads the refid values still pending ("N") for the current cycle, and only the
            // first row is compared. If another site already has offline data in this cycle,
            // saving for this site is refused until that data is sent.
            Cursor crsrOfflineDataViewCheck= l_objOfflineDataViewCheck.readDistinctEntry("offlineupdatemaster_ofum", "refid_ofum",
                    "","status_ofum","N","cyclename_ofum",l_strCycleName);
            int intNoOfRowOfflineCheck=crsrOfflineDataViewCheck.getCount();
            int intNoOfColumnOfflineCheck = crsrOfflineDataViewCheck.getColumnCount();
            // The cursor must be moved to its first row before getString(0) can be read; with zero
            // rows the check below is skipped.
            crsrOfflineDataViewCheck.moveToFirst();

            if(intNoOfRowOfflineCheck>0){
                // Column 0 is refid_ofum, which this screen fills with the site id (see refid
                // below), so this compares the pending site with the current one.
                String l_strSIDLastCheck= crsrOfflineDataViewCheck.getString(0);
                if (!l_strSiteId.equals(l_strSIDLastCheck)) {
                    Toast.makeText(getApplicationContext(), "Please First Update offline Data", Toast.LENGTH_LONG).show();
                    crsrOfflineDataViewCheck.close();
                    l_objOfflineDataViewCheck.close();
                    return;
                }//----- End of Not Latest site ----
            }//------ End of If Already offline data ---------
            crsrOfflineDataViewCheck.close();
            l_objOfflineDataViewCheck.close();



            DatabaseHandler db = new DatabaseHandler(this);
            // Counts pending ("N") Checklist rows whose refid is this site. Any nonzero count
            // means this site already has a queued checklist, and the click then does nothing,
            // with no message.
            long l_lngDuplicateCount = db.countforDublicateEntry("offlineupdatemaster_ofum", "refid_ofum",
                    l_strSiteId,"status_ofum","N","modulename_ofum", "Checklist");
            if(l_lngDuplicateCount==0) {

                Spinner mySpiner1=(Spinner)findViewById(R.id.spinQue1);
                String txt1= mySpiner1.getSelectedItem().toString();

                // Questions are checked in order 1 to 10 and the first one still on "Select" stops
                // the save with a toast naming that question; later questions are not checked.
                if (txt1.equals("Select")){
                    Toast.makeText(getApplicationContext(),"Please Select Sweeping done", Toast.LENGTH_LONG).show();
                    return;
                }

                Spinner mySpiner2=(Spinner)findViewById(R.id.spinQue2);
                String txt2= mySpiner2.getSelectedItem().toString();

                if (txt2.equals("Select")){
                    Toast.makeText(getApplicationContext(),"Please Select Mopping Done", Toast.LENGTH_LONG).show();
                    return;
                }

                Spinner mySpiner3=(Spinner)findViewById(R.id.spinQue3);
                String txt3= mySpiner3.getSelectedItem().toString();

                if (txt3.equals("Select")){
                    Toast.makeText(getApplicationContext(),"Please Select ATM Machine Dusted", Toast.LENGTH_LONG).show();
                    return;
                }

                Spinner mySpiner4=(Spinner)findViewById(R.id.spinQue4);
                String txt4= mySpiner4.getSelectedItem().toString();

                if (txt4.equals("Select")){
                    Toast.makeText(getApplicationContext(),"Please Select Dustbin Emptied", Toast.LENGTH_LONG).show();
                    return;
                }

                Spinner mySpiner5=(Spinner)findViewById(R.id.spinQue5);
                String txt5= mySpiner5.getSelectedItem().toString();

                if (txt5.equals("Select")){
                    Toast.makeText(getApplicationContext(),"Please Select Glass Doors Cleaned", Toast.LENGTH_LONG).show();
                    return;
                }

                Spinner mySpiner6=(Spinner)findViewById(R.id.spinQue6);
                String txt6= mySpiner6.getSelectedItem().toString();

                if (txt6.equals("Select")){
                    Toast.makeText(getApplicationContext(),"Please Select Cleaning Material Available", Toast.LENGTH_LONG).show();
                    return;
                }

                Spinner mySpiner7=(Spinner)findViewById(R.id.spinQue7);
                String txt7= mySpiner7.getSelectedItem().toString();

                if (txt7.equals("Select")){
                    Toast.makeText(getApplicationContext(), "Please Select Footmat cleaned", Toast.LENGTH_LONG).show();
                    return;
                }

                Spinner mySpiner8=(Spinner)findViewById(R.id.spinQue8);
                String txt8= mySpiner8.getSelectedItem().toString();

                if (txt8.equals("Select")){
                    Toast.makeText(getApplicationContext(), "Please Select Notice board Cleaned", Toast.LENGTH_LONG).show();
                    return;
                }


                Spinner mySpiner9=(Spinner)findViewById(R.id.spinQue9);
                String txt9= mySpiner9.getSelectedItem().toString();

                if (txt9.equals("Select")){
                    Toast.makeText(getApplicationContext(), "Please Select Shutter open time(As Scheduled 6:45 AM To 7:15 AM)", Toast.LENGTH_LONG).show();
                    return;
                }

                Spinner mySpiner10=(Spinner)findViewById(R.id.spinQue10);
                String txt10= mySpiner10.getSelectedItem().toString();

                if (txt10.equals("Select")){
                    Toast.makeText(getApplicationContext(), "Please Select Shutter close time(As Scheduled 10:45 PM to 11:15 PM)", Toast.LENGTH_LONG).show();
                    return;
                }

                //value of Remark
                EditText txtRemark = (EditText)findViewById(R.id.txt_remark);
                String txtRemarkValue = txtRemark.getText().toString();

                // An empty remark is stored as "0" rather than an empty value.
                if (txtRemarkValue.equals("")){
                    txtRemarkValue = "0";
                }


                // value of lat and lon
                if (m_strLat.equals("")) {
                    m_strLat = "0";
                }
                if (m_strLon.equals("")) {
                    m_strLon = "0";
                }

                // Generated the same way as in the online path; the value goes under the imei key.
                String imei = ""+ RandomNumberGeneration.GetRandomNumber(this);


            // The answers are joined as "key=value" pairs, each value percent-encoded. Each queN
            // takes the value of spinQueN, held in txtN.
            String parameterString = "imei=" + Uri.encode(imei) + "&ver=" + Uri.encode(app_version) + "&action=submit"
                    + "&que1=" + Uri.encode(txt1)
                    + "&que2=" + Uri.encode(txt2)
                    + "&que3=" + Uri.encode(txt3)
                +"&que4="+Uri.encode(txt4)
                    +"&que5="+Uri.encode(txt5)
                    +"&que6="+Uri.encode(txt6)
                    +"&que7="+Uri.encode(txt7)


                    +"&que8="+Uri.encode(txt8)
                    +"&que9="+Uri.encode(txt9)
                    +"&que10="+Uri.encode(txt10)
                +"&remark="+Uri.encode(txtRemarkValue)
                    + "&role=" + Uri.encode(l_strRole)
                +"&SiteId="+Uri.encode(l_strSiteId)
                +"&lat="+Uri.encode(m_strLat)
                +"&lon="+Uri.encode(m_strLon);


                // "Checklist" matches the module name in the duplicate check above, and refid is
                // the site id that both pending-data checks compare against.
                String modulename="Checklist";
                String refid=l_strSiteId;
                // Same action path that the online task posts to.
                String linkname="MDQuestionSubmit.action";



                // Arguments follow the order doInBackground reads: module, reference id, link,
                // parameters, file path, which is empty here.
                SendResponseAsyncTask senLPMMorningScanResponse = new SendResponseAsyncTask();
                senLPMMorningScanResponse.execute(modulename,refid,linkname,parameterString,"");

            }
        }
    }

    //--- Will return whether automatic date & time is On or off
    public static boolean isTimeAutomatic(Context c) {
        // API 17 and later read the auto_time setting from Settings.Global and older versions from
        // Settings.System. A missing setting reads as 0, which gives false.
        if(Build.VERSION.SDK_INT>=17){
            // if 1 then return true else false
            return Settings.Global.getInt(c.getContentResolver(), "auto_time", 0)
                    == 1;
        }
        else {
            return Settings.System.getInt(c.getContentResolver(), "auto_time", 0)
                    == 1;
        }
    }//---- End of isTimeAutomatic ---



    // Check for Network

    // *** Check internet connection
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // unavailable.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();


    } // ---- End of isNetworkAvailable ------

    /**
     * When the model already starts with the manufacturer (case-sensitive) only the model is used,
     * e.g. manufacturer "abc" and model "abc x1" give "Abc X1"; otherwise they are joined, e.g.
     * "abc" and "Z9" give "Abc Z9". For the one manufacturer named in the code, matched ignoring
     * case, the name is written as in that literal and not capitalized.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        if (manufacturer.equalsIgnoreCase("HTC")) {
            return "HTC " + model;
        }
        return capitalize(manufacturer) + " " + model;
    }

    // Upper-cases the first letter of each whitespace-separated word
    private static String capitalize(String str) {
        // A null or empty string is returned unchanged. Only the first letter after each
        // whitespace is upper-cased, and a leading non-letter does not use up the flag: "1ab cd"
        // gives "1Ab Cd".
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] arr = str.toCharArray();
        String phrase = "";
        boolean capitalizeNext = true;
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase = phrase + Character.toUpperCase(c);
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                phrase = phrase + c;
            }
        }
        return phrase;
    }

    /**
     * Shows the reply in lblServerReply and saves it under ServerReplyStoreETA; commit writes
     * synchronously. ServerReplyAction calls it before mapping the reply, so the label and stored
     * value keep the raw reply, e.g. "UpdateApp" or "", while the toast shows the mapped text.
     */
    public void ServerReplyStore(String p_strServerMsg){


        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor prefeditor = settings.edit();

        TextView txtServerReply = (TextView) findViewById(R.id.lblServerReply);
        txtServerReply.setText("Last Server Reply: " + p_strServerMsg);

        prefeditor.putString("ServerReplyStoreETA", p_strServerMsg);

        prefeditor.commit();

    }//-------- End of ServerReplyStore -------

    /**
     * After storing the raw reply, the checks below read the l_strServerReply field, not the
     * parameter; the callers pass that field, so both hold the same text. Each known code may
     * replace the field with its display message, and that message is what the toast shows.
     */
    public void ServerReplyAction(String p_strServerMsg){

        ServerReplyStore(p_strServerMsg);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor prefeditor = settings.edit();

        // An empty reply comes from a failed online submit.
        if(l_strServerReply.equals("")){
            // The field keeps this message afterwards; the next online submit replaces it at the
            // end of postData.
            l_strServerReply = "Error Connecting Server, Check internet connection";
        }
        if(l_strServerReply.equals("UpdateApp")){
            // "UpdateApp" marks the device as unregistered and changes the toast text, while
            // "Unregister" only changes the status and shows the raw reply.
            prefeditor.putString("RegisterStatus", "UnRegistered");
            prefeditor.commit();
            l_strServerReply = "Please Update Application";

        }
        if(l_strServerReply.equals("Unregister")){
            prefeditor.putString("RegisterStatus", "UnRegistered");
            prefeditor.commit();


        }

        if(l_strServerReply.equals("Registered")){

            try {

                Date date = new Date();
                //timestamp value
                Timestamp ts = new Timestamp(date.getTime());


                // Timestamp.toString gives the JDBC form yyyy-mm-dd hh:mm:ss.fffffffff, and the
                // registration time is stored in that form next to the Registered status.
                prefeditor.putString("DeviceRegistrationTS", ts.toString());
                prefeditor.putString("RegisterStatus", "Registered");
                prefeditor.commit();
                l_strServerReply = "Successfully Registered";


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Toast.makeText(this, l_strServerReply, Toast.LENGTH_LONG).show();

    }




}
