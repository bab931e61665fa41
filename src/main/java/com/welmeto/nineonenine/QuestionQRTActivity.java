/*
 * Presents a seven-question checklist for one site and sends the answers either straight to the
 * server or into an offline queue. The role, site ID, coordinates, site type and cycle name arrive
 * as Intent extras in onCreate. onClickSubmitResponse posts the answers at once over HTTPS through
 * SubmitHKQuestionAsyncTask. onClickSubmitResponseLater checks the answers and the offline table,
 * then has SendResponseAsyncTask store a URL-encoded parameter string through addOfflineDatatoDB.
 * Both tasks write their outcome into the shared field l_strServerReply on the background thread,
 * and their onPostExecute hands it to ServerReplyAction, which saves it, updates the registration
 * status and shows it as a toast.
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

public class QuestionQRTActivity extends AppCompatActivity {

    /**
     * Name of the shared preferences file that holds the last server reply and the registration
     * status. RandomNumberGeneration and RoleSelectorActivity open a file with the same string, so
     * all three read and write one file.
     */
    public static final String PREFS_NAME = "UnoPointGeoPosition";
    SharedPreferences settings;
    /**
     * l_strServerReply holds the result of the last task run. Each task's postData overwrites it
     * on the background thread before that task's onPostExecute reads it.
     */
    String l_strServerReply =  "", server_ipname = "", app_version = "";
    ProgressBar progressBar;

    /**
     * These stay empty only when the Intent carries no extras at all. If a Bundle exists but lacks
     * a key, getString returns null and replaces the empty default.
     */
    String l_strRole = "", l_strSiteId = "", m_strLat = "", m_strLon = "",l_strSiteType="",l_strCycleName="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_qrt);

        server_ipname = getString(R.string.server_ipname);
        app_version = getString(R.string.app_version);

        progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
        // Both tasks move this bar from 0 up to 100 through publishProgress.
        progressBar.setProgress(0);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            l_strRole = extras.getString("p_Role");
            l_strSiteId = extras.getString("p_SiteId");
            m_strLat = extras.getString("lat");
            m_strLon = extras.getString("lon");
            l_strSiteType=extras.getString("p_SiteType");
            l_strCycleName=extras.getString("p_CycleName");
        }

        TextView lblsiteid = (TextView) findViewById(R.id.lblsiteid);
        lblsiteid.setText("Site ID:" + l_strSiteId);

        // "Select" at index 0 is the placeholder that onClickSubmitResponseLater rejects for
        // questions 1 to 6.
        String[] arraySpinnerYN = new String[]{
                "Select", "Yes", "No"
        };
        ArrayAdapter<String> adapterItemsYN = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraySpinnerYN);

        String[] arraySpinnerYNNA = new String[]{
                "Select", "Yes", "No", "NA",
        };
        ArrayAdapter<String> adapterItemsYNNA = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraySpinnerYNNA);

        // Questions 1 to 5 use the Yes/No adapter; questions 6 and 7 also allow NA.
        Spinner spinQue1 = (Spinner) findViewById(R.id.spinQue1);
        spinQue1.setAdapter(adapterItemsYN);
        Spinner spinQue2 = (Spinner) findViewById(R.id.spinQue2);
        spinQue2.setAdapter(adapterItemsYN);
        Spinner spinQue3 = (Spinner) findViewById(R.id.spinQue3);
        spinQue3.setAdapter(adapterItemsYN);
        Spinner spinQue4 = (Spinner) findViewById(R.id.spinQue4);
        spinQue4.setAdapter(adapterItemsYN);
        Spinner spinQue5 = (Spinner) findViewById(R.id.spinQue5);
        spinQue5.setAdapter(adapterItemsYN);
        Spinner spinQue6 = (Spinner) findViewById(R.id.spinQue6);
        spinQue6.setAdapter(adapterItemsYNNA);
        Spinner spinQue7 = (Spinner) findViewById(R.id.spinQue7);
        spinQue7.setAdapter(adapterItemsYNNA);

    }

    /**
     * This path does not check the answers or the offline queue. It reads all seven spinners and
     * the remark into a map, adds device and site data plus a local timestamp, and posts the map
     * through SubmitHKQuestionAsyncTask.
     */
    public void onClickSubmitResponse(View v) {
        // With no active connected network it asks SettingsHelper to turn on mobile data, and the
        // submission goes ahead either way.
        if(isNetworkAvailable()==false) {
            new SettingsHelper().setMobileDataEnabled(this,true);
        }

        String p_strSpinQue1 = "", p_strSpinQue2 = "", p_strSpinQue3 = "",p_strSpinQue4 = "";
        String p_strSpinQue5 = "", p_strSpinQue6 = "", p_strSpinQue7 = "", p_strRemark = "";
        Spinner spinQue1 = (Spinner) findViewById(R.id.spinQue1);
        p_strSpinQue1 = spinQue1.getSelectedItem().toString();

        Spinner spinQue2 = (Spinner) findViewById(R.id.spinQue2);
        p_strSpinQue2 = spinQue2.getSelectedItem().toString();

        Spinner spinQue3 = (Spinner) findViewById(R.id.spinQue3);
        p_strSpinQue3 = spinQue3.getSelectedItem().toString();

        Spinner spinQue4 = (Spinner) findViewById(R.id.spinQue4);
        p_strSpinQue4 = spinQue4.getSelectedItem().toString();

        Spinner spinQue5 = (Spinner) findViewById(R.id.spinQue5);
        p_strSpinQue5 = spinQue5.getSelectedItem().toString();

        Spinner spinQue6 = (Spinner) findViewById(R.id.spinQue6);
        p_strSpinQue6 = spinQue6.getSelectedItem().toString();

        Spinner spinQue7 = (Spinner) findViewById(R.id.spinQue7);
        p_strSpinQue7 = spinQue7.getSelectedItem().toString();

        EditText txt_remark = (EditText) findViewById(R.id.txt_remark);
        p_strRemark = txt_remark.getText().toString();

        String m_strIMEINumber = "";
        // This is the number that RandomNumberGeneration stored under key "imei". It is the empty
        // string if GenerateNumber has never run.
        m_strIMEINumber = m_strIMEINumber + RandomNumberGeneration.GetRandomNumber(this);
        // The pattern gives year-month-day and hour:minute:second on a 24-hour clock, in the
        // device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateMD = sdf.format(new Date());

        // Each key becomes one form field of the POST body. Because this is a HashMap, the order
        // of the fields in the body is not fixed.
        final HashMap<String, String> HMapAttendanceData = new HashMap<String, String>();
        HMapAttendanceData.put("imei", m_strIMEINumber);
        HMapAttendanceData.put("ver", app_version);
        HMapAttendanceData.put("action", "submit");
        HMapAttendanceData.put("que1", p_strSpinQue1);
        HMapAttendanceData.put("que2", p_strSpinQue2);
        HMapAttendanceData.put("que3", p_strSpinQue3);
        HMapAttendanceData.put("que4", p_strSpinQue4);
        HMapAttendanceData.put("que5", p_strSpinQue5);
        HMapAttendanceData.put("que6", p_strSpinQue6);
        HMapAttendanceData.put("que7", p_strSpinQue7);
        HMapAttendanceData.put("remark", p_strRemark);
        HMapAttendanceData.put("role", l_strRole);
        HMapAttendanceData.put("SiteId", l_strSiteId);
        HMapAttendanceData.put("lat", m_strLat);
        HMapAttendanceData.put("lon", m_strLon);
        HMapAttendanceData.put("timestamp_ts", currentDateMD);

        new SubmitHKQuestionAsyncTask().execute(HMapAttendanceData);
    }

    /**
     * Queues the checklist for later upload instead of posting it. The steps run in order: require
     * automatic time, refuse if another site is pending in this cycle, skip if this site already
     * has a pending Checklist row, check questions 1 to 6, then queue.
     */
    public void onClickSubmitResponseLater(View v) {
        // Without automatic date and time the method returns at once, with only a toast.
        if(isTimeAutomatic(this)==false) {
            Toast.makeText(this, "Please enable Automatic Date & Time in your phone settings to continue.", Toast.LENGTH_LONG).show();
            return;
        }

        SQLConOfflineDataView m_SQLconOfflineDataView = new SQLConOfflineDataView(this);
        m_SQLconOfflineDataView.open();

        String PSelectColumnName = "refid_ofum";
        String PWhereColumnNamevalue="cyclename_ofum";
        // Gets the refid_ofum values of pending ("N") rows whose cyclename_ofum equals this
        // activity's cycle name.
        Cursor c1=m_SQLconOfflineDataView.readDistinctEntry("offlineupdatemaster_ofum",PSelectColumnName,"","status_ofum","N",PWhereColumnNamevalue,l_strCycleName);

        // The column count is read and discarded. moveToFirst puts the cursor on the first row so
        // that getString(0) can read its refid_ofum.
        int rowcount1 = c1.getCount();
        c1.getColumnCount();
        c1.moveToFirst();
        // Another site still has pending offline data for this cycle
        if (rowcount1>0) {
            // Only the first pending refid_ofum is compared. If it equals this site, the check
            // passes; if it names another site, the toast is shown and queuing stops.
            String l_strPendingSiteId = c1.getString(0);
            if (l_strSiteId.equals(l_strPendingSiteId)==false) {
                Toast.makeText(getApplicationContext(), "Please First Update offline Data", Toast.LENGTH_LONG).show();
                c1.close();
                // The cursor and the database are both closed before the early return.
                m_SQLconOfflineDataView.close();
                return;
            }
        }
        c1.close();
        m_SQLconOfflineDataView.close();

        DatabaseHandler m_DBefentry = new DatabaseHandler(this);
        // This counts pending ("N") Checklist rows for this site. When any exist, the method ends
        // without a message, so a second Checklist row for the same site is not queued here.
        long m_lngRecRowCount = m_DBefentry.countforDublicateEntry("offlineupdatemaster_ofum", "refid_ofum", l_strSiteId, "status_ofum", "N", "modulename_ofum", "Checklist");
        if (m_lngRecRowCount==0) {
            String p_strSpinQue1 = "", p_strSpinQue2 = "", p_strSpinQue3 = "",p_strSpinQue4 = "";
            String p_strSpinQue5 = "", p_strSpinQue6 = "", p_strSpinQue7 = "", p_strRemark = "";
            Spinner spinQue1 = (Spinner) findViewById(R.id.spinQue1);
            p_strSpinQue1 = spinQue1.getSelectedItem().toString();
            // The checks run in question order, and the first spinner still on "Select" returns
            // with its own toast.
            if(p_strSpinQue1.equals("Select")) {
                Toast.makeText(getApplicationContext(), "Please Select Reached within 30 minutes", Toast.LENGTH_LONG).show();
                return;
            }

            Spinner spinQue2 = (Spinner) findViewById(R.id.spinQue2);
            p_strSpinQue2 = spinQue2.getSelectedItem().toString();
            if(p_strSpinQue2.equals("Select")) {
                Toast.makeText(getApplicationContext(), "Please Select ATM machine damaged", Toast.LENGTH_LONG).show();
                return;
            }

            Spinner spinQue3 = (Spinner) findViewById(R.id.spinQue3);
            p_strSpinQue3 = spinQue3.getSelectedItem().toString();
            if(p_strSpinQue3.equals("Select")) {
                Toast.makeText(getApplicationContext(), "Please Select Outer hood door damaged", Toast.LENGTH_LONG).show();
                return;
            }

            Spinner spinQue4 = (Spinner) findViewById(R.id.spinQue4);
            p_strSpinQue4 = spinQue4.getSelectedItem().toString();
            if(p_strSpinQue4.equals("Select")) {
                Toast.makeText(getApplicationContext(), "Please Select Cameras damaged", Toast.LENGTH_LONG).show();
                return;
            }

            Spinner spinQue5 = (Spinner) findViewById(R.id.spinQue5);
            p_strSpinQue5 = spinQue5.getSelectedItem().toString();
            if(p_strSpinQue5.equals("Select")) {
                Toast.makeText(getApplicationContext(), "Please Select Check door damaged", Toast.LENGTH_LONG).show();
                return;
            }

            Spinner spinQue6 = (Spinner) findViewById(R.id.spinQue6);
            p_strSpinQue6 = spinQue6.getSelectedItem().toString();
            if(p_strSpinQue6.equals("Select")) {
                Toast.makeText(getApplicationContext(), "Please Select Damages due Fire and smoke", Toast.LENGTH_LONG).show();
                return;
            }

            // Question 7 is not checked, so its "Select" value can be queued as is.
            Spinner spinQue7 = (Spinner) findViewById(R.id.spinQue7);
            p_strSpinQue7 = spinQue7.getSelectedItem().toString();

            EditText txt_remark = (EditText) findViewById(R.id.txt_remark);
            p_strRemark = txt_remark.getText().toString();
            // An empty remark is sent as "0".
            if(p_strRemark.equals("")) {
                p_strRemark ="0";
            }

            // Empty coordinates become "0". They are written back to the fields, so the change
            // also holds for later taps.
            if (m_strLat.equals("")) {
                m_strLat = "0";
            }
            if (m_strLon.equals("")) {
                m_strLon = "0";
            }

            // Appending "" turns the stored number string into a fresh String. It is empty if none
            // was generated.
            String l_strIMEI = RandomNumberGeneration.GetRandomNumber(this) + "";
            // Field names match the keys used by onClickSubmitResponse, except that timestamp_ts
            // is absent.
            String c_strParametrString = "imei=" + Uri.encode(l_strIMEI) + "&ver=" + Uri.encode(app_version) + "&action=submit&que1=" + Uri.encode(p_strSpinQue1) + "&que2=" +
                    Uri.encode(p_strSpinQue2) + "&que3=" + Uri.encode(p_strSpinQue3) + "&que4=" + Uri.encode(p_strSpinQue4) + "&que5=" + Uri.encode(p_strSpinQue5) + "&que6=" +
                    Uri.encode(p_strSpinQue6) + "&que7=" + Uri.encode(p_strSpinQue7) + "&remark=" + Uri.encode(p_strRemark) + "&role=" + Uri.encode(l_strRole) + "&SiteId=" + Uri.encode(l_strSiteId) +
                    "&lat=" + Uri.encode(m_strLat) + "&lon=" + Uri.encode(m_strLon);

            // The argument order is module name, reference ID (the site), link name, parameter
            // string and file path. doInBackground reads them back by index in that same order.
            new SendResponseAsyncTask().execute("Checklist", l_strSiteId, "MDQuestionSubmit.action", c_strParametrString, "");
        }
    }

    /**
     * Wraps the request values, together with this activity's site type and cycle name, in an
     * OfflineDataView and adds it as a row of offlineupdatemaster_ofum. It always returns 0, and
     * the caller ignores the result.
     */
    private float addOfflineDatatoDB(String m_strModuleName, String m_strReferenceID, String m_strLinkName, String m_strParameterString,String m_strFilePathName) {
        SQLConOfflineDataView m_offlineDataViewHTTPData = new SQLConOfflineDataView(this);
        m_offlineDataViewHTTPData.open();
        OfflineDataView m_offlineDataView = new OfflineDataView(m_strModuleName, m_strReferenceID, m_strLinkName, m_strParameterString, m_strFilePathName,l_strSiteType,l_strCycleName);
        m_offlineDataViewHTTPData.addRecord(m_offlineDataView, "offlineupdatemaster_ofum");
        m_offlineDataViewHTTPData.close();
        return 0;
    }

    /**
     * API 17 and later read Settings.Global.AUTO_TIME; earlier versions read
     * Settings.System.AUTO_TIME. A missing setting counts as 0, which gives false.
     */
    public static boolean isTimeAutomatic(Context c) {
        if (Build.VERSION.SDK_INT >= 17)
            return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        else
            return Settings.System.getInt(c.getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
    }

    /**
     * Returns true only when an active network exists and reports itself as connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a display name from the manufacturer and model. For example, manufacturer "maker"
     * with model "maker x1" gives "Maker x1", and model "z9" gives "Maker z9". One manufacturer is
     * matched ignoring case and gets a fixed prefix instead of capitalization.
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


    /**
     * Upper-cases the first letter at the start and the first letter after each whitespace.
     * Non-letters do not reset the flag, so "1ab cd" becomes "1Ab Cd". A null or empty input is
     * returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        // The continue skips the append below, so each capitalized letter is added only once, in
        // its upper-case form.
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * Shows the reply in lblServerReply and saves it under "ServerReplyStoreETA". commit writes
     * synchronously before the method returns.
     */
    public void ServerReplyStore(String serverReply)
    {
        SharedPreferences settings = getSharedPreferences(QuestionQRTActivity.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        TextView txtServerReply = (TextView) findViewById(R.id.lblServerReply);
        txtServerReply.setText("Last Server Reply: " + serverReply);
        editor.putString("ServerReplyStoreETA", serverReply);
        editor.commit();
    }

    //Server Reply
    public void ServerReplyAction(String m_strServerReply) {

        // The raw reply is stored before any mapping, so an empty reply is saved as empty even
        // though the toast shows the error text. The branches below test the field
        // l_strServerReply, which every caller passes in as the argument.
        ServerReplyStore(m_strServerReply);
        SharedPreferences settings = getSharedPreferences(QuestionQRTActivity.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        // An empty reply covers a failed connection, a non-200 status and a body that is not valid
        // JSON.
        if (l_strServerReply.equals("")) {
            l_strServerReply = "Error Connecting Server, Check internet connection";
        }

        // Each branch rewrites the field, so after "UpdateApp" becomes "Please Update Application"
        // the later comparisons no longer match.
        if (l_strServerReply.equals("UpdateApp")) {

            editor.putString("RegisterStatus", "UnRegistered");
            editor.commit();
            l_strServerReply = "Please Update Application";
        }

        // Marks the device unregistered. The toast shows the raw text "Unregister".
        if (l_strServerReply.equals("Unregister")) {

            editor.putString("RegisterStatus", "UnRegistered");
            editor.commit();

        }

        // Saves the current time in Timestamp.toString form, yyyy-mm-dd hh:mm:ss.fffffffff, and
        // sets the status to Registered.
        if (l_strServerReply.equals("Registered")) {
            try {
                Date dNow = new Date();
                Timestamp timestamp = new Timestamp(dNow.getTime());
                editor.putString("DeviceRegistrationTS", new Timestamp(dNow.getTime()).toString());
                editor.putString("RegisterStatus", "Registered");
                editor.commit();
                l_strServerReply = "Successfully Registered";

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The toast shows the mapped text, or the raw server text for replies that no branch
        // handles.
        Toast toast = Toast.makeText(this, l_strServerReply, Toast.LENGTH_LONG);
        toast.show();

    }

    /**
     * Posts the map from onClickSubmitResponse to MDQuestionSubmit.action. The progress bar goes
     * from 0 to 60 before the request and from 60 to 100 after the reply is parsed.
     */
    private class SubmitHKQuestionAsyncTask extends AsyncTask<HashMap<String, String>, Integer, Double> {

        String m_strIMEI = "", m_strTicketID = "", m_strFilePathName= "", l_strFileTypeID = "";
        int myProgress;
        @Override
        protected void onPreExecute() {
            myProgress = 0;

        }

        @Override
        protected Double doInBackground(HashMap<String, String>... param) {

            // The progress is stepped to 60 in a tight loop before the network call starts.
            while (myProgress < 60) {
                myProgress++;
                publishProgress(myProgress);
            }
            postData(param[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Double result) {

            // An empty reply is shown as the connection error by ServerReplyAction.
            try {
                // Any exception thrown while storing or showing the reply is caught and ignored.
                ServerReplyAction(l_strServerReply);

            } catch (Exception e) {
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
        }

        /**
         * Opens an HTTPS POST, writes the form body and reads the response body only on HTTP 200.
         * It then expects a body shaped like {"results":[{"Reply":...}]}. Any failure along the
         * way ends with an empty reply.
         */
        public void postData(HashMap<String, String> HMapAttendanceData) {

            StringBuilder jsonResults = new StringBuilder();
            try {
                String serverURL="";

                serverURL = "https://" + server_ipname + "/MDQuestionSubmit.action";
                URL url = new URL(serverURL);

                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                try {
                    // Initialising with null key and trust managers makes JSSE use its default
                    // ones. If this throws, the connection keeps its default socket factory.
                    SSLContext sc = SSLContext.getInstance("TLS");
                    sc.init(null, null, new SecureRandom());
                    conn.setSSLSocketFactory(sc.getSocketFactory());

                } catch (Exception e) {
                 e.printStackTrace();
                }

                // The read and connect timeouts are 15000 ms, so one attempt can wait about 15 s
                // at each stage.
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body text comes from CommonUtils.getPostDataString and is written as UTF-8.
                writer.write(new CommonUtils().getPostDataString(HMapAttendanceData));

                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                // Any status other than 200 leaves the builder empty. Parsing then fails with a
                // JSONException, and the reply becomes "".
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        jsonResults.append(line);
                    }
                } else {
                    jsonResults = new StringBuilder("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String attendanceStatus = "";

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonResults.toString());

                JSONArray jsonArray = jsonObject.getJSONArray("results");
                // With several entries the last Reply wins. For example,
                // [{"Reply":"A"},{"Reply":"B"}] gives "B".
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    attendanceStatus = jsonObj.getString("Reply");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // AsyncTask makes this write visible to onPostExecute, which runs after doInBackground
            // returns.
            l_strServerReply = attendanceStatus;

            while (myProgress < 100) {
                myProgress++;
                publishProgress(myProgress);
            }

        }

        /**
         * Joins the entries as key=value pairs separated by &, with keys and values URL-encoded as
         * UTF-8. For example, {a:"x y"} gives "a=x+y".
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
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
     * Does not contact the server. It stores the queued request through addOfflineDatatoDB and
     * reports "Success". The progress bar goes from 0 to 40 first and then to 100.
     */
    private class SendResponseAsyncTask extends AsyncTask<String, Integer, Double> {

        String m_strModuleName = "", m_strReferenceID= "", m_strLinkName = "", m_strParameterString ="", m_strFilePathName="";
        int myProgress;

        @Override
        protected void onPreExecute() {
            myProgress = 0;

        }

        @Override
        protected Double doInBackground(String... p_arrParam) {

            while (myProgress < 40) {
                myProgress++;
                publishProgress(myProgress);
            }

            // The indexes follow the argument order used by onClickSubmitResponseLater. postData
            // passes an empty file path whatever index 4 holds.
            m_strModuleName = p_arrParam[0];
            m_strReferenceID = p_arrParam[1];
            m_strLinkName = p_arrParam[2];
            m_strParameterString = p_arrParam[3];
            m_strFilePathName = p_arrParam[4];
            postData(p_arrParam[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Double result) {

            // postData always sets the reply to "Success", so this test passes after every run.
            if (!l_strServerReply.equals("")) {
                try {
                    ServerReplyAction(l_strServerReply);

                } catch (Exception e) {
                }
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
        }

        public void postData(String p_strServerURL) {
            // Store the request in the offline table; it is sent to the server later
            try {
                // A failed insert is only printed, and the reply is still set to "Success"
                // afterwards.
                addOfflineDatatoDB(m_strModuleName, m_strReferenceID, m_strLinkName, m_strParameterString,"");
            } catch (Exception e)
            {
                e.printStackTrace();
            }

                l_strServerReply = "Success";


            while (myProgress < 100) {
                myProgress++;
                publishProgress(myProgress);
            }

        }

        /**
         * Reads the stream line by line and joins the lines with no separator, so "a\nb" becomes
         * "ab". The stream is closed even when reading fails.
         */
        private String convertStreamToString(InputStream is) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder postText = new StringBuilder();
            String postLine;
            try {
                while ((postLine = reader.readLine()) != null) {
                    postText.append(postLine);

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
            return postText.toString();
        }
    }
}
