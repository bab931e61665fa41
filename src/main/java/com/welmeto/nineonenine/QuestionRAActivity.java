/*
 * Shows a site checklist of thirty drop-down questions plus a remark, and either sends the answers
 * straight to the server or stores them in a local offline queue. onCreate reads the site, role,
 * coordinates, site type and cycle from the launching intent and fills the spinners.
 * onClickSubmitResponse posts every current answer at once through SubmitHKQuestionAsyncTask.
 * onClickSubmitResponseLater requires automatic device time, checks the offline queue for this
 * cycle and site, validates every answer, and hands an encoded parameter string to
 * SendResponseAsyncTask, which stores it through addOfflineDatatoDB. Both tasks drive the shared
 * progress bar and leave their result in l_strServerReply, which ServerReplyAction turns into
 * stored preferences, a label and a toast.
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

/**
 * Expects the intent extras p_Role, p_SiteId, lat, lon, p_SiteType and p_CycleName. Expects the
 * layout activity_question_ra to hold the horizontal progress bar, spinners spinQue1 to spinQue30,
 * the txt_remark field and the lblsiteid and lblServerReply labels.
 */
public class QuestionRAActivity extends AppCompatActivity  {
    /**
     * Name of the SharedPreferences file that receives the last server reply, the registration
     * status and the registration time.
     */
    public static final String PREFS_NAME = "UnoPointGeoPosition";
    /**
     * Horizontal bar that both tasks fill from 0 to 100 through their onProgressUpdate, which runs
     * on the main thread.
     */
    ProgressBar progressBar;
    /**
     * Reply text shared by both tasks and ServerReplyAction. A task writes it in doInBackground
     * and passes it on from onPostExecute, and ServerReplyAction may overwrite it with the message
     * it displays. It therefore holds display text until the next task replaces it.
     */
    String l_strServerReply= "";
    String server_ipname = "";
    /**
     * Sent as the ver parameter by both submission paths.
     */
    String app_version = "";

    /**
     * Role, site id, coordinates, site type and cycle are copied from the intent extras in
     * onCreate. Bundle.getString returns null for a key that is absent, so a missing extra
     * replaces the empty default with null.
     */
    String l_strRole = "";
    String l_strSiteId = "";
    /**
     * Latitude and longitude as text from the lat and lon extras. The direct path sends them
     * unchanged. The offline path replaces an empty value with 0 in the field itself, so later
     * submissions from the same screen also send 0.
     */
    String m_strLat = "";
    String m_strLon = "";
    String l_strSiteType = "";
    /**
     * Cycle name filters the pending-entry query and is stored with each queued record, together
     * with the site type.
     */
    String l_strCycleName = "";
    SharedPreferences settings;

    /**
     * Loads the layout before any findViewById call, reads the intent extras, shows the site id
     * and binds an option list to each of the thirty spinners. Every list starts with Select,
     * which a spinner shows first. onClickSubmitResponseLater treats Select as an unanswered
     * question.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        String[] data1 = null;
        String[] data2 = null;
        String[] data3 = null;
        String[] data4 = null;
        String[] data5 = null;
        String[] data6 = null;
        String[] data7 = null;
        String[] data8 = null;
        String[] data9 = null;
        ArrayAdapter dataAdapter1 = null;
        ArrayAdapter dataAdapter2 = null;
        ArrayAdapter dataAdapter3 = null;
        ArrayAdapter dataAdapter4 = null;
        ArrayAdapter dataAdapter5 = null;
        ArrayAdapter dataAdapter6 = null;
        ArrayAdapter dataAdapter7 = null;
        ArrayAdapter dataAdapter8 = null;
        ArrayAdapter dataAdapter9 = null;

        setContentView(R.layout.activity_question_ra);
        server_ipname = getString(R.string.server_ipname);
        app_version = getString(R.string.app_version);

        progressBar = (ProgressBar)findViewById(R.id.progressbar_Horizontal);
        progressBar.setProgress(0);

        // Without extras the fields keep their empty defaults, so the label shows Site ID: with
        // nothing after it, and empty values are submitted.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            l_strRole = extras.getString("p_Role");
            l_strSiteId = extras.getString("p_SiteId");
            m_strLat = extras.getString("lat");
            m_strLon = extras.getString("lon");
            l_strSiteType = extras.getString("p_SiteType");
            l_strCycleName = extras.getString("p_CycleName");

        }


        TextView txt_siteid = (TextView)findViewById(R.id.lblsiteid);
        txt_siteid.setText("Site ID:"+l_strSiteId);




        // Option lists for the question spinners
        data1 = new String[] {"Select","Yes","No"};
        // One adapter can back several spinners. dataAdapter1 (Select, Yes, No) serves most
        // questions. Each other adapter serves only the questions with different answers: for
        // example, dataAdapter2 serves only question 3, and dataAdapter4 serves questions 11, 12,
        // 16, 17 and 20.
        dataAdapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,data1);

        data2 = new String[] {"Select","Low","Normal","High"};
        dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data2);

        data3 = new String[] {"Select","Broken","Normal","Not available"};
        dataAdapter3 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,data3);

        data4 = new String[] {"Select","Available","Not Available"};
        dataAdapter4 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,data4);

        data5 = new String[] {"Select","Clean","Not Clean"};
        dataAdapter5 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,data5);

        data6 = new String[] {"Select","Scheduled","Completed"};
        dataAdapter6 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data6);

        data7 = new String[] {"Select","Ok","Not Ok"};
        dataAdapter7 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,data7);

        data8 = new String[] {"Select","Working","Not Working","NA"};
        dataAdapter8 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,data8);

        data9 = new String[] {"Select","Ok","Torn","NA"};
        dataAdapter9 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data9);


        // Both submit handlers read spinQue1 to spinQue30 back by id, so the pairing made here
        // decides which option texts reach the server for each question number.
        Spinner spinQue1 = (Spinner) findViewById(R.id.spinQue1);
        spinQue1.setAdapter(dataAdapter1);
        Spinner spinQue2 = (Spinner) findViewById(R.id.spinQue2);
        spinQue2.setAdapter(dataAdapter1);
        Spinner spinQue3 = (Spinner) findViewById(R.id.spinQue3);
        spinQue3.setAdapter(dataAdapter2);
        Spinner spinQue4 = (Spinner) findViewById(R.id.spinQue4);
        spinQue4.setAdapter(dataAdapter1);
        Spinner spinQue5 = (Spinner) findViewById(R.id.spinQue5);
        spinQue5.setAdapter(dataAdapter1);
        Spinner spinQue6 = (Spinner) findViewById(R.id.spinQue6);
        spinQue6.setAdapter(dataAdapter1);
        Spinner spinQue7 = (Spinner) findViewById(R.id.spinQue7);
        spinQue7.setAdapter(dataAdapter1);
        Spinner spinQue8 = (Spinner) findViewById(R.id.spinQue8);
        spinQue8.setAdapter(dataAdapter1);
        Spinner spinQue9 = (Spinner) findViewById(R.id.spinQue9);
        spinQue9.setAdapter(dataAdapter3);
        Spinner spinQue10 = (Spinner) findViewById(R.id.spinQue10);
        spinQue10.setAdapter(dataAdapter1);
        Spinner spinQue11 = (Spinner) findViewById(R.id.spinQue11);
        spinQue11.setAdapter(dataAdapter4);
        Spinner spinQue12 = (Spinner) findViewById(R.id.spinQue12);
        spinQue12.setAdapter(dataAdapter4);
        Spinner spinQue13 = (Spinner) findViewById(R.id.spinQue13);
        spinQue13.setAdapter(dataAdapter1);
        Spinner spinQue14 = (Spinner) findViewById(R.id.spinQue14);
        spinQue14.setAdapter(dataAdapter1);
        Spinner spinQue15 = (Spinner) findViewById(R.id.spinQue15);
        spinQue15.setAdapter(dataAdapter1);
        Spinner spinQue16 = (Spinner) findViewById(R.id.spinQue16);
        spinQue16.setAdapter(dataAdapter4);
        Spinner spinQue17 = (Spinner) findViewById(R.id.spinQue17);
        spinQue17.setAdapter(dataAdapter4);
        Spinner spinQue18 = (Spinner) findViewById(R.id.spinQue18);
        spinQue18.setAdapter(dataAdapter1);
        Spinner spinQue19 = (Spinner) findViewById(R.id.spinQue19);
        spinQue19.setAdapter(dataAdapter1);
        Spinner spinQue20 = (Spinner) findViewById(R.id.spinQue20);
        spinQue20.setAdapter(dataAdapter4);
        Spinner spinQue21 = (Spinner) findViewById(R.id.spinQue21);
        spinQue21.setAdapter(dataAdapter1);
        Spinner spinQue22 = (Spinner) findViewById(R.id.spinQue22);
        spinQue22.setAdapter(dataAdapter5);
        Spinner spinQue23 = (Spinner) findViewById(R.id.spinQue23);
        spinQue23.setAdapter(dataAdapter1);
        Spinner spinQue24 = (Spinner) findViewById(R.id.spinQue24);
        spinQue24.setAdapter(dataAdapter1);
        Spinner spinQue25 = (Spinner) findViewById(R.id.spinQue25);
        spinQue25.setAdapter(dataAdapter1);
        Spinner spinQue26 = (Spinner) findViewById(R.id.spinQue26);
        spinQue26.setAdapter(dataAdapter6);
        Spinner spinQue27 = (Spinner) findViewById(R.id.spinQue27);
        spinQue27.setAdapter(dataAdapter1);
        Spinner spinQue28 = (Spinner) findViewById(R.id.spinQue28);
        spinQue28.setAdapter(dataAdapter7);
        Spinner spinQue29 = (Spinner) findViewById(R.id.spinQue29);
        spinQue29.setAdapter(dataAdapter8);
        Spinner spinQue30 = (Spinner) findViewById(R.id.spinQue30);
        spinQue30.setAdapter(dataAdapter9);

    }


    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs. Sends
     * the current answers directly without validation: a spinner still on Select is posted as the
     * text Select, and the remark is sent as typed, even when empty. The request runs on
     * SubmitHKQuestionAsyncTask, and the user sees its outcome through ServerReplyAction.
     */
    public void onClickSubmitResponse(View v) {
        // When no connected network is found, SettingsHelper.setMobileDataEnabled is called with
        // true. The submission then goes ahead at once without checking the network again, so a
        // request that still fails shows up later as the connection error message.
        if (!isNetworkAvailable()) {
            SettingsHelper l_objSettingHelper = new SettingsHelper();
            l_objSettingHelper.setMobileDataEnabled(this,true);
        }
        String l_strQue1 = "";
        String l_strQue2 = "";
        String l_strQue3 = "";
        String l_strQue4 = "";
        String l_strQue5 = "";
        String l_strQue6 = "";
        String l_strQue7 = "";
        String l_strQue8 = "";
        String l_strQue9 = "";
        String l_strQue10 = "";
        String l_strQue11 = "";
        String l_strQue12 = "";
        String l_strQue13 = "";
        String l_strQue14 = "";
        String l_strQue15 = "";
        String l_strQue16 = "";
        String l_strQue17 = "";
        String l_strQue18 = "";
        String l_strQue19 = "";
        String l_strQue20 = "";
        String l_strQue21 = "";
        String l_strQue22 = "";
        String l_strQue23 = "";
        String l_strQue24 = "";
        String l_strQue25 = "";
        String l_strQue26 = "";
        String l_strQue27 = "";
        String l_strQue28 = "";
        String l_strQue29 = "";
        String l_strQue30 = "";

        String m_strRemark = "";

        // Each answer is the text of the selected item, such as No, not its position. The server
        // therefore receives the option labels defined in onCreate.
        l_strQue1 = ((Spinner)findViewById(R.id.spinQue1)).getSelectedItem().toString();
        l_strQue2 = ((Spinner)findViewById(R.id.spinQue2)).getSelectedItem().toString();
        l_strQue3 = ((Spinner)findViewById(R.id.spinQue3)).getSelectedItem().toString();
        l_strQue4 = ((Spinner)findViewById(R.id.spinQue4)).getSelectedItem().toString();
        l_strQue5 = ((Spinner)findViewById(R.id.spinQue5)).getSelectedItem().toString();
        l_strQue6 = ((Spinner)findViewById(R.id.spinQue6)).getSelectedItem().toString();
        l_strQue7 = ((Spinner)findViewById(R.id.spinQue7)).getSelectedItem().toString();
        l_strQue8 = ((Spinner)findViewById(R.id.spinQue8)).getSelectedItem().toString();
        l_strQue9 = ((Spinner)findViewById(R.id.spinQue9)).getSelectedItem().toString();
        l_strQue10 = ((Spinner)findViewById(R.id.spinQue10)).getSelectedItem().toString();
        l_strQue11 = ((Spinner)findViewById(R.id.spinQue11)).getSelectedItem().toString();
        l_strQue12 = ((Spinner)findViewById(R.id.spinQue12)).getSelectedItem().toString();
        l_strQue13 = ((Spinner)findViewById(R.id.spinQue13)).getSelectedItem().toString();
        l_strQue14 = ((Spinner)findViewById(R.id.spinQue14)).getSelectedItem().toString();
        l_strQue15 = ((Spinner)findViewById(R.id.spinQue15)).getSelectedItem().toString();
        l_strQue16 = ((Spinner)findViewById(R.id.spinQue16)).getSelectedItem().toString();
        l_strQue17 = ((Spinner)findViewById(R.id.spinQue17)).getSelectedItem().toString();
        l_strQue18 = ((Spinner)findViewById(R.id.spinQue18)).getSelectedItem().toString();
        l_strQue19 = ((Spinner)findViewById(R.id.spinQue19)).getSelectedItem().toString();
        l_strQue20 = ((Spinner)findViewById(R.id.spinQue20)).getSelectedItem().toString();
        l_strQue21 = ((Spinner)findViewById(R.id.spinQue21)).getSelectedItem().toString();
        l_strQue22 = ((Spinner)findViewById(R.id.spinQue22)).getSelectedItem().toString();
        l_strQue23 = ((Spinner)findViewById(R.id.spinQue23)).getSelectedItem().toString();
        l_strQue24 = ((Spinner)findViewById(R.id.spinQue24)).getSelectedItem().toString();
        l_strQue25 = ((Spinner)findViewById(R.id.spinQue25)).getSelectedItem().toString();
        l_strQue26 = ((Spinner)findViewById(R.id.spinQue26)).getSelectedItem().toString();
        l_strQue27 = ((Spinner)findViewById(R.id.spinQue27)).getSelectedItem().toString();
        l_strQue28 = ((Spinner)findViewById(R.id.spinQue28)).getSelectedItem().toString();
        l_strQue29 = ((Spinner)findViewById(R.id.spinQue29)).getSelectedItem().toString();
        l_strQue30 = ((Spinner)findViewById(R.id.spinQue30)).getSelectedItem().toString();

        m_strRemark = ((EditText)findViewById(R.id.txt_remark)).getText().toString();




        // The value from RandomNumberGeneration.GetRandomNumber is turned into a string by joining
        // it to an empty string, and is sent as the imei parameter.
        String l_strIMEI = "" + RandomNumberGeneration.GetRandomNumber(this);

        // Local device time in 24-hour year-month-day hours:minutes:seconds form. Only this direct
        // path sends timestamp_ts; the string queued by onClickSubmitResponseLater carries no
        // timestamp.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // A HashMap keeps no insertion order, so any body built by iterating it lists the
        // parameters in hash order. The receiver has to pick them out by name.
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("imei", l_strIMEI);
        postDataParams.put("ver", app_version );
        postDataParams.put("action", "submit");
        postDataParams.put("que1", l_strQue1);
        postDataParams.put("que2", l_strQue2);
        postDataParams.put("que3", l_strQue3);
        postDataParams.put("que4", l_strQue4);
        postDataParams.put("que5", l_strQue5);
        postDataParams.put("que6", l_strQue6);
        postDataParams.put("que7", l_strQue7);
        postDataParams.put("que8", l_strQue8);
        postDataParams.put("que9", l_strQue9);
        postDataParams.put("que10", l_strQue10);
        postDataParams.put("que11", l_strQue11);
        postDataParams.put("que12", l_strQue12);
        postDataParams.put("que13", l_strQue13);
        postDataParams.put("que14", l_strQue14);
        postDataParams.put("que15", l_strQue15);
        postDataParams.put("que16", l_strQue16);
        postDataParams.put("que17", l_strQue17);
        postDataParams.put("que18", l_strQue18);
        postDataParams.put("que19", l_strQue19);
        postDataParams.put("que20", l_strQue20);
        postDataParams.put("que21", l_strQue21);
        postDataParams.put("que22", l_strQue22);
        postDataParams.put("que23", l_strQue23);
        postDataParams.put("que24", l_strQue24);
        postDataParams.put("que25", l_strQue25);
        postDataParams.put("que26", l_strQue26);
        postDataParams.put("que27", l_strQue27);
        postDataParams.put("que28", l_strQue28);
        postDataParams.put("que29", l_strQue29);
        postDataParams.put("que30", l_strQue30);
        postDataParams.put("remark", m_strRemark);
        postDataParams.put("role", l_strRole);
        postDataParams.put("SiteId", l_strSiteId);
        postDataParams.put("lat", m_strLat);
        postDataParams.put("lon", m_strLon);
        postDataParams.put("timestamp_ts", timeStamp);

        // A new task object is made on each tap because an AsyncTask instance can execute only
        // once. Repeated taps therefore start repeated submissions.
        SubmitHKQuestionAsyncTask l_objUploadAttendance = new SubmitHKQuestionAsyncTask();
        l_objUploadAttendance.execute(postDataParams);

    }

    /**
     * Queues the checklist for later upload instead of sending it. It goes ahead only when four
     * conditions hold: automatic date and time is on, the pending-entry check passes, no queued
     * Checklist already exists for this site, and every question is answered. Each failed
     * condition except the duplicate check shows a toast and returns.
     */
    public void onClickSubmitResponseLater(View v) {

        // Blocks the submission unless isTimeAutomatic reports the AUTO_TIME setting as 1.
        if (!isTimeAutomatic(this)) {
            Toast.makeText(this, "Please enable Automatic Date & Time in your phone settings to continue.", Toast.LENGTH_LONG).show();
            return;
        }else {

            SQLConOfflineDataView dbMyOfflinedata = new SQLConOfflineDataView(this);
            dbMyOfflinedata.open();

        // The cursor comes from readDistinctEntry, called with the queue table
        // offlineupdatemaster_ofum, the refid_ofum column, status_ofum N and cyclename_ofum set to
        // this cycle. Only column 0 of its first row is used below. The cursor and the store are
        // closed on both the early return and the normal path.
        Cursor cursor = dbMyOfflinedata.readDistinctEntry("offlineupdatemaster_ofum", "refid_ofum", "", "status_ofum", "N", "cyclename_ofum", l_strCycleName);


            int listcount = cursor.getCount();
            int numberofColumn = cursor.getColumnCount();
            // moveToFirst causes no problem on an empty cursor, because getString is reached only
            // when the count is above zero.
            cursor.moveToFirst();
            if (listcount > 0) {
                String l_strPendingSiteId = cursor.getString(0);
                // Only the first row is compared. If it holds the current site, entry goes ahead
                // whatever later rows contain: pending rows S1 then S2 with current site S1 pass
                // this check, while S2 then S1 does not.
                if(!l_strSiteId.equals(l_strPendingSiteId)){
                    Toast.makeText(getApplicationContext(), "Please First Update offline Data", Toast.LENGTH_LONG).show();
                    cursor.close();
                    dbMyOfflinedata.close();
                    return;
                }
            }
            cursor.close();
            dbMyOfflinedata.close();

            DatabaseHandler l_objDatabaseHandler = new DatabaseHandler(this);
            // Counts the queued rows for this site id with status N and module Checklist through
            // DatabaseHandler. Any nonzero count skips everything below, so the method ends
            // without a message.
            long DuplicateCount = l_objDatabaseHandler.countforDublicateEntry("offlineupdatemaster_ofum", "refid_ofum", l_strSiteId, "status_ofum", "N", "modulename_ofum", "Checklist");
            if (DuplicateCount == 0) {

                // Questions are checked in order from 1 to 30, and the first one still on Select
                // stops the method with a toast naming that item. Only one missing answer is
                // reported per tap.
                String que1 = ((Spinner)findViewById(R.id.spinQue1)). getSelectedItem().toString();
                if (que1.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select ATM machine Working", Toast.LENGTH_LONG).show();

                    return;
                }
                String que2 = ((Spinner)findViewById(R.id.spinQue2)). getSelectedItem().toString();
                if (que2.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select AC working", Toast.LENGTH_LONG).show();

                    return;
                }
                String que3 = ((Spinner)findViewById(R.id.spinQue3)). getSelectedItem().toString();
                if (que3.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select AC Cooling", Toast.LENGTH_LONG).show();

                    return;
                }
                String que4 = ((Spinner)findViewById(R.id.spinQue4)). getSelectedItem().toString();
                if (que4.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select AC remote available", Toast.LENGTH_LONG).show();

                    return;
                }
                String que5 = ((Spinner)findViewById(R.id.spinQue5)). getSelectedItem().toString();
                if (que5.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select AC remote working", Toast.LENGTH_LONG).show();

                    return;
                }
                String que6 = ((Spinner)findViewById(R.id.spinQue6)). getSelectedItem().toString();
                if (que6.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Fire extinguisher available", Toast.LENGTH_LONG).show();

                    return;
                }
                String que7 = ((Spinner)findViewById(R.id.spinQue7)). getSelectedItem().toString();
                if (que7.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Fire extinguisher expired", Toast.LENGTH_LONG).show();

                    return;
                }
                String que8 = ((Spinner)findViewById(R.id.spinQue8)). getSelectedItem().toString();
                if (que8.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select CFL Bulbs working", Toast.LENGTH_LONG).show();

                    return;
                }
                String que9 = ((Spinner)findViewById(R.id.spinQue9)). getSelectedItem().toString();
                if (que9.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select CFL Bulb Covers", Toast.LENGTH_LONG).show();

                    return;
                }
                String que10 = ((Spinner)findViewById(R.id.spinQue10)). getSelectedItem().toString();
                if (que10.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Glow sign board available", Toast.LENGTH_LONG).show();

                    return;
                }
                String que11 = ((Spinner)findViewById(R.id.spinQue11)). getSelectedItem().toString();
                if (que11.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Steel dustbin", Toast.LENGTH_LONG).show();

                    return;
                }
                String que12 = ((Spinner)findViewById(R.id.spinQue12)). getSelectedItem().toString();
                if (que12.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Battery", Toast.LENGTH_LONG).show();

                    return;
                }
                String que13 = ((Spinner)findViewById(R.id.spinQue13)). getSelectedItem().toString();
                if (que13.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Lollypop Available", Toast.LENGTH_LONG).show();

                    return;
                }
                String que14 = ((Spinner)findViewById(R.id.spinQue14)). getSelectedItem().toString();
                if (que14.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Footmat Available", Toast.LENGTH_LONG).show();

                    return;
                }
                String que15 = ((Spinner)findViewById(R.id.spinQue15)). getSelectedItem().toString();
                if (que15.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Cameras available", Toast.LENGTH_LONG).show();

                    return;
                }
                String que16 = ((Spinner)findViewById(R.id.spinQue16)). getSelectedItem().toString();
                if (que16.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select SECURENS PANEL", Toast.LENGTH_LONG).show();

                    return;
                }
                String que17 = ((Spinner)findViewById(R.id.spinQue17)). getSelectedItem().toString();
                if (que17.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Notice board", Toast.LENGTH_LONG).show();

                    return;
                }
                String que18 = ((Spinner)findViewById(R.id.spinQue18)). getSelectedItem().toString();
                if (que18.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Backroom door damaged", Toast.LENGTH_LONG).show();

                    return;
                }
                String que19 = ((Spinner)findViewById(R.id.spinQue19)). getSelectedItem().toString();
                if (que19.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Maindoor working properly", Toast.LENGTH_LONG).show();

                    return;
                }
                String que20 = ((Spinner)findViewById(R.id.spinQue20)). getSelectedItem().toString();
                if (que20.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Check drop box", Toast.LENGTH_LONG).show();

                    return;
                }
                String que21 = ((Spinner)findViewById(R.id.spinQue21)). getSelectedItem().toString();
                if (que21.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select ATM shutter working", Toast.LENGTH_LONG).show();

                    return;
                }
                String que22 = ((Spinner)findViewById(R.id.spinQue22)). getSelectedItem().toString();
                if (que22.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select ATM Premises hygiene", Toast.LENGTH_LONG).show();

                    return;
                }
                String que23 = ((Spinner)findViewById(R.id.spinQue23)). getSelectedItem().toString();
                if (que23.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Whether the ATM entrance steps are clean", Toast.LENGTH_LONG).show();

                    return;
                }
                String que24 = ((Spinner)findViewById(R.id.spinQue24)). getSelectedItem().toString();
                if (que24.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Was the glass doors/ Laminates cleaned with suitable cleaning agent?", Toast.LENGTH_LONG).show();

                    return;
                }
                String que25 = ((Spinner)findViewById(R.id.spinQue25)). getSelectedItem().toString();
                if (que25.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Removal of any grease marks or finger prints from the walls, door and counters?", Toast.LENGTH_LONG).show();

                    return;
                }
                String que26= ((Spinner)findViewById(R.id.spinQue26)). getSelectedItem().toString();
                if (que26.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Deep Cleaning Status", Toast.LENGTH_LONG).show();

                    return;
                }
                String que27= ((Spinner)findViewById(R.id.spinQue27)). getSelectedItem().toString();
                if (que27.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Electricity Bill received and submitted to branch / admin team and acknowledgement received", Toast.LENGTH_LONG).show();

                    return;
                }
                String que28= ((Spinner)findViewById(R.id.spinQue28)). getSelectedItem().toString();
                if (que28.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Porch", Toast.LENGTH_LONG).show();

                    return;
                }
                String que29= ((Spinner)findViewById(R.id.spinQue29)). getSelectedItem().toString();
                if (que29.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Lights below Porch", Toast.LENGTH_LONG).show();

                    return;
                }
                String que30= ((Spinner)findViewById(R.id.spinQue30)). getSelectedItem().toString();
                if (que30.equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Window Glazing", Toast.LENGTH_LONG).show();

                    return;
                }

                // An empty remark is queued as 0 instead of an empty value.
                String l_strRemark = ((EditText)findViewById(R.id.txt_remark)).getText().toString();
                if (l_strRemark.equals("")) {
                    l_strRemark = "0";
                }

                if(m_strLat.equals("")){
                    m_strLat = "0";
                }
                if(m_strLon.equals("")){
                    m_strLon = "0";
                }

                // Same imei source as the direct path; the value is fetched again here, not kept
                // from earlier.
                String l_strIMEI = "" + RandomNumberGeneration.GetRandomNumber(this);

                // The query string is built by hand. Each value passes through Uri.encode, which
                // percent-encodes reserved characters such as & and = and turns a space into %20:
                // Not Ok becomes Not%20Ok and cannot split a parameter. Key names and the fixed
                // action value are written unencoded, in the order written here.
                String l_strParameterString = "imei=" + Uri.encode(l_strIMEI) + "&" + "ver=" + Uri.encode(app_version) + "&"
                        + "action=" + "submit" + "&"
                        + "que1=" + Uri.encode(que1) + "&"
                        + "que2=" + Uri.encode(que2) + "&"
                        + "que3=" + Uri.encode(que3) + "&"
                        + "que4=" + Uri.encode(que4) + "&"
                        + "que5=" + Uri.encode(que5) + "&"
                        + "que6=" + Uri.encode(que6) + "&"
                        + "que7=" + Uri.encode(que7) + "&"
                        + "que8=" + Uri.encode(que8) + "&"
                        + "que9=" + Uri.encode(que9) + "&"
                        + "que10=" + Uri.encode(que10) + "&"
                        + "que11=" + Uri.encode(que11) + "&"
                        + "que12=" + Uri.encode(que12) + "&"
                        + "que13=" + Uri.encode(que13) + "&"
                        + "que14=" + Uri.encode(que14) + "&"
                        + "que15=" + Uri.encode(que15) + "&"
                        + "que16=" + Uri.encode(que16) + "&"
                        + "que17=" + Uri.encode(que17) + "&"
                        + "que18=" + Uri.encode(que18) + "&"
                        + "que19=" + Uri.encode(que19) + "&"
                        + "que20=" + Uri.encode(que20) + "&"
                        + "que21=" + Uri.encode(que21) + "&"
                        + "que22=" + Uri.encode(que22) + "&"
                        + "que23=" + Uri.encode(que23) + "&"
                        + "que24=" + Uri.encode(que24) + "&"
                        + "que25=" + Uri.encode(que25) + "&"
                        + "que26=" + Uri.encode(que26) + "&"
                        + "que27=" + Uri.encode(que27) + "&"
                        + "que28=" + Uri.encode(que28) + "&"
                        + "que29=" + Uri.encode(que29) + "&"
                        + "que30=" + Uri.encode(que30) + "&"
                        + "remark" + "=" + Uri.encode(l_strRemark) + "&"

                        + "role" + "=" + Uri.encode(l_strRole) + "&"
                        + "SiteId" + "=" + Uri.encode(l_strSiteId) + "&"
                        + "lat" + "=" + Uri.encode(m_strLat) + "&"
                        + "lon" + "=" + Uri.encode(m_strLon);

                // The queued record is keyed by the site id under module Checklist, matching the
                // duplicate count above. It keeps the action path MDQuestionSubmit.action, the
                // same path the direct task posts to.
                String l_strRefId = l_strSiteId;
                String l_strModuleName = "Checklist";
                String l_strLinkName = "MDQuestionSubmit.action";

                // SendResponseAsyncTask.doInBackground reads the five arguments by position:
                // module, reference id, link, parameter string and an empty file path.
                SendResponseAsyncTask l_objSendResponseAsyncTask = new SendResponseAsyncTask();
                l_objSendResponseAsyncTask.execute(l_strModuleName, l_strRefId, l_strLinkName, l_strParameterString, "");
            }
        }
    }



    /**
     * Writes one record to offlineupdatemaster_ofum holding the given values plus this screen's
     * site type and cycle name, opening the offline store before the insert and closing it after.
     * The returned value is 0 in every case, and SendResponseAsyncTask does not use it. An
     * exception from the store reaches that caller, which catches it.
     */
    private float addOfflineDatatoDB(String pl_strModuleName, String pl_strRefId, String pl_strLinkName, String pl_strParameterString, String pl_strFilePathName) {
        SQLConOfflineDataView dbMyOfflinedata = new SQLConOfflineDataView(this);
        dbMyOfflinedata.open();
        float l_fltResult=0;

        OfflineDataView ofum = new OfflineDataView(pl_strModuleName, pl_strRefId, pl_strLinkName, pl_strParameterString, pl_strFilePathName,l_strSiteType,l_strCycleName);
        dbMyOfflinedata.addRecord(ofum, "offlineupdatemaster_ofum");
        dbMyOfflinedata.close();

        return l_fltResult;
    }



    /**
     * Reads the automatic-time setting as an int with a default of 0, so a missing setting counts
     * as not automatic and only a stored 1 counts as automatic. From API 17 the setting is in
     * Settings.Global; older releases keep it in Settings.System.
     */
    public static boolean isTimeAutomatic(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        } else {
            return Settings.System.getInt(c.getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
        }
    }

    //********** for network connectivity
    private boolean isNetworkAvailable() {
        // Returns true only when an active network exists and reports itself connected.
        // getActiveNetworkInfo gives null when there is no default network, which counts as no
        // network.
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Builds a readable device label from the build's manufacturer and model. For example,
     * manufacturer samsung with model SM-G930F gives Samsung SM-G930F. A model that already starts
     * with the manufacturer is capitalized on its own, so the name is not repeated.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. Manufacturer motorola with model Motorola G fails this
        // test and gives Motorola Motorola G.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else if (manufacturer.equalsIgnoreCase("HTC")) {
            return "HTC " + model;
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    // Upper-cases the first letter of every whitespace-separated word
    private static String capitalize(String s) {
        // Returns null or empty input unchanged. The flag stays set across characters that are not
        // letters, so the first letter after whitespace is raised even behind digits: 1st floor
        // becomes 1St Floor. Other letters keep their case, so LGE stays LGE.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arrOfStr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arrOfStr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                phrase += c;
            }
        }
        return phrase;
    }

    /**
     * Shows the reply on the lblServerReply label and saves it under ServerReplyStoreETA. commit
     * writes synchronously on the calling thread, which is the main thread when the call comes
     * from a task's onPostExecute.
     */
    public void ServerReplyStore(String pl_strServerReply){

        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, 0).edit();
        TextView l_lblLastReply = (TextView) findViewById(R.id.lblServerReply);

        l_lblLastReply.setText("Last Server Reply: " + pl_strServerReply);
        editor.putString("ServerReplyStoreETA", pl_strServerReply);
        editor.commit();
    }

    /**
     * Turns a task's reply into user feedback and registration state. The label and stored value
     * get the raw argument first; the mapping below then reads and rewrites the field
     * l_strServerReply, not the argument. Both tasks pass that field, so the two match. A reply
     * that matches none of the cases is shown unchanged.
     */
    public void ServerReplyAction(String pl_strServerReply){

        ServerReplyStore(pl_strServerReply);
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, 0).edit();

        // postData leaves an empty reply after a non-200 status, a network exception or an
        // unparsable body, so an empty reply is reported as a connection error. The label, already
        // written, shows the empty raw reply.
        if (l_strServerReply.equals("")) {

            l_strServerReply = "Error Connecting Server, Check internet connection";

        }

        // UpdateApp and Unregister both mark the device UnRegistered. Only UpdateApp replaces the
        // toast text; Unregister is shown as the word itself.
        if (l_strServerReply.equals("UpdateApp")) {
            editor.putString("RegisterStatus", "UnRegistered");
            editor.commit();
            l_strServerReply = "Please Update Application";
        }

        if (l_strServerReply.equals("Unregister")) {
            editor.putString("RegisterStatus", "UnRegistered");
            editor.commit();

        }

        // Saves the current time as a java.sql.Timestamp string (date, time and a
        // fractional-seconds part), sets the status to Registered and replaces the toast text. If
        // any step throws, the exception is printed and the reply keeps its raw text.
        if (l_strServerReply.equals("Registered")) {
            try {
                Date now = new Date();
                Timestamp currentTimestamp = new Timestamp(now.getTime());

                currentTimestamp = new Timestamp(now.getTime());

                editor.putString("DeviceRegistrationTS", currentTimestamp.toString());
                editor.putString("RegisterStatus", "Registered");
                editor.commit();
                l_strServerReply = "Successfully Registered";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // One toast is shown per call, whichever branch ran.
        Toast.makeText(this, l_strServerReply, Toast.LENGTH_LONG).show();

    }


    // ###############################################  Async Task Class ############################
    private class SubmitHKQuestionAsyncTask extends AsyncTask<HashMap<String, String>, Integer,Double>{

        String m_strIMEI = "";
        int myProgress;
        String m_strTicketID = "";
        String m_strFilePathName = "";
        String l_strFileTypeID = "";

        /**
         * Runs the direct submission. Progress is published from 1 to 60 before the request and
         * from 61 to 100 after the reply is parsed, each in a tight loop, so the bar jumps instead
         * of following the transfer.
         */
        @Override
        protected void onPreExecute() {
            myProgress = 0;

        }
        @Override
        protected Double doInBackground(HashMap<String, String>... params) {

            while (myProgress <60) {
                myProgress++;
                publishProgress(myProgress);
            }

            // Only the first map is used, and the caller passes exactly one. postData holds this
            // background thread for the whole network round trip and sets l_strServerReply before
            // null is returned.
            postData(params[0]);
            return null;
        }
        protected void onPostExecute(Double result){
            // An empty reply (failed request) is shown as the connection error by ServerReplyAction.
            ServerReplyAction(l_strServerReply);
        }
        protected void onProgressUpdate(Integer...progress) {
            progressBar.setProgress(progress[0]);
        }

        public void postData(HashMap<String, String>  postDataParams) {

            URL url;
            String response = "";


            String l_strLinkName = "https://" + server_ipname + "/MDQuestionSubmit.action";

            try {
                url = new URL(l_strLinkName);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                // Creates a fresh TLS context. Passing null key and trust managers to init makes
                // it use the platform's default managers. If this setup throws, the exception is
                // printed and the connection keeps its default socket factory.
                try {
                    SSLContext sc = SSLContext.getInstance("TLS");
                    SecureRandom secureRandom = new SecureRandom();
                    sc.init(null, null, secureRandom);
                    conn.setSSLSocketFactory(sc.getSocketFactory());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Connect and read each wait up to 15 seconds before throwing. The outer catch
                // then prints the exception and the response stays empty.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);

                // setDoOutput must be set before getOutputStream below. The body is written and
                // the stream closed before getResponseCode, which completes the request and waits
                // for the status.
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body string comes from CommonUtils.getPostDataString and is written to the
                // connection as UTF-8 text.
                CommonUtils objUtility = new CommonUtils();
                writer.write(objUtility.getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();
                int responseCode=conn.getResponseCode();

                // Only a 200 status has its body read. Any other code leaves the response empty
                // without reading the error stream.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    String line;
                    // Lines are joined with no separators, and the text is decoded with the
                    // platform default charset because InputStreamReader gets no charset here.
                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line=br.readLine()) != null) {
                        response+=line;
                    }
                }
                else {
                    response="";

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONObject jsonObj = null;
            JSONArray results = null;
            String l_strResponse = "";

            // The expected body is an object whose results array holds objects with a Reply
            // string: {"results":[{"Reply":"Registered"}]} yields Registered. With several
            // elements the last Reply wins. An empty body or one without the results array throws
            // JSONException and leaves the reply empty. An element without Reply stops the loop
            // and keeps what earlier elements set.
            try {
                jsonObj = new JSONObject(response);
                results = jsonObj.getJSONArray("results");
                for (int i = 0; i < results.length(); i++) {

                    JSONObject jObj = results.getJSONObject(i);
                    l_strResponse = jObj.getString("Reply");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Written on the background thread; onPostExecute reads it on the main thread after
            // doInBackground returns.
            l_strServerReply = l_strResponse;

            while (myProgress < 100) {
                myProgress++;
                publishProgress(myProgress);
            }


        }
        /**
         * Joins the entries as key=value pairs separated by &. Both sides are URL-encoded as UTF-8
         * form data, where a space becomes a plus sign: remark no issue gives remark=no+issue.
         * Pair order follows the HashMap's iteration.
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for(Map.Entry<String, String> entry : params.entrySet()){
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

    // ###############################################  Async Task Class ############################
    private class SendResponseAsyncTask extends AsyncTask<String, Integer,Double>{

        String m_strModuleName = "";
        int myProgress;
        String m_strReferenceID = "";
        String m_strLinkName = "";
        String m_strParameterString = "";
        String m_strFilePathName = "";

        /**
         * Queues a submission locally and does not contact the server. It uses the same progress
         * pattern, publishing 1 to 40 before the insert and the rest after it.
         */
        @Override
        protected void onPreExecute() {
            myProgress = 0;

        }
        @Override
        protected Double doInBackground(String... params) {
            while (myProgress <40) {
                myProgress++;
                publishProgress(myProgress);
            }
            // Arguments are read in the order onClickSubmitResponseLater passes them. postData
            // builds the queued record from these fields, so they must be assigned before it runs.
            m_strModuleName = params[0];
            m_strReferenceID = params[1];
            m_strLinkName = params[2];
            m_strParameterString = params[3];
            m_strFilePathName = params[4];
            postData(params[0]);
            return null;
        }
        /**
         * postData sets the reply to Success, so this branch calls ServerReplyAction. Success
         * matches none of its cases, so it is stored and shown in the toast unchanged.
         */
        protected void onPostExecute(Double result){
            if (!l_strServerReply.equals("")) {
                ServerReplyAction(l_strServerReply);
            }
        }
        protected void onProgressUpdate(Integer...progress) {
            progressBar.setProgress(progress[0]);
        }

        // Stores the submission in the offline queue instead of sending it now
        public void postData(String valueIWantToSend) {
            // The database write runs on the background thread. An exception is only printed, and
            // the reply below is set to Success either way.
            try {
                addOfflineDatatoDB( m_strModuleName, m_strReferenceID, m_strLinkName, m_strParameterString, "");

            } catch (Exception e) {
                e.printStackTrace();
            }

            l_strServerReply = "Success";
            while (myProgress < 100) {
                myProgress++;
                publishProgress(myProgress);
            }
        }

        /**
         * Reads a stream to its end, joining lines with no separators, and closes the stream in
         * finally even after a read error. An IOException returns whatever was read up to that
         * point.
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
}
