/*
 * Runs a site checklist screen: it builds one row per question from local tables, each with an
 * answer spinner, optional photo buttons and a lock switch. Answers can be sent at once as a
 * multipart upload together with every captured photo, or queued as rows in an offline table with
 * one more row per photo. Photo capture goes through a separate camera activity, and
 * onActivityResult records the returned path against the question whose button was tapped last.
 * Several fields are shared between these paths: the imagemaster_im table, the pending question
 * and answer fields, the last row's photo buttons, l_strServerReply and the latest latitude and
 * longitude. onCreate empties the image table before building the rows, so only photos from this
 * screen count when answers are checked.
 */
package com.welmeto.nineonenine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own fused location listener and Google API client callback target, so
 * connection and location events come back into the methods below.
 */
public class DynamicQuestionHKV1Activity extends AppCompatActivity implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    ImageButton btnviewpic;
    /**
     * These strings are filled from resources in onCreate. server_ipname becomes the host part of
     * the upload URL, and app_version is sent as the ver field.
     */
    String server_ipname = "",display_version = "",app_version = "";
    SharedPreferences settings;
    ImageButton btntakepic;
    /**
     * l_strServerReply is written by both background tasks and read by their completion handlers;
     * the value "Success" triggers image cleanup and the return to the site list.
     * TakePicfilenamefordisplay becomes non-empty after a camera result and decides whether
     * onActivityResult stores an image row.
     */
    String l_strServerReply = "",TakePicfilenamefordisplay="",Browsefilenamefordisplay="",l_strFilePathName="";
    /**
     * m_strQuestionIDForImage and m_strSpinnerSelectAnswer are set by a row's take-picture click
     * before the camera opens. onActivityResult uses them to tie the returned photo to that
     * question and answer, so only one capture can be pending at a time.
     */
    String l_strFileSize="",l_strTakePicFilePath="",m_strQuestionIDForImage="",m_strSpinnerSelectAnswer="";
    /**
     * Request code for both camera activities. It has the same value 0 as GALLERY_INTENT_CALLED,
     * so any result with code 0 goes to the FILE_SELECT_CODE branch.
     */
    private static final int FILE_SELECT_CODE = 0;
    private static final int MY_BUTTON = 9000;
    /**
     * Must match the check in onRequestPermissionsResult, and is reused when the rationale dialog
     * asks for permission again.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private static final String TAG = "LocationActivity";
    /**
     * This preferences file holds CamerType, ServerReplyStoreRA, RegisterStatus and
     * DeviceRegistrationTS.
     */
    public static final String PREFS_NAME = "UnoPointGeoPosition";
    /**
     * The requested location interval is 10,000 ms and the fastest accepted interval is 5,000 ms.
     * Both are applied in createLocationRequest.
     */
    private static final long INTERVAL = 1000 * 10;
    private static final long FASTEST_INTERVAL = 1000 * 5;
    private static final int GALLERY_INTENT_CALLED = 0;
    /**
     * A result with this request code takes a persistable URI grant and resolves the path through
     * FilePickUtils.
     */
    private static final int GALLERY_KITKAT_INTENT_CALLED = 1;
    LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;
    Location mCurrentLocation;
    String mLastUpdateTime;
    ProgressBar progressBar;
    private SlidingUpPanelLayout mLayout;
    private Activity mActivity;
    private Toolbar mToolbar;
    private LinearLayout linearLayout;
    private MenuItem itemCam1, itemCam2;
    private SharedPreferences permissionStatus;
    /**
     * The site context comes from the intent extras. m_strLat and m_strLon stay empty until
     * updateUI receives a first fix, and both submit paths send whatever they hold at that moment.
     */
    String l_strRole = "",l_strSiteRole="",l_strSiteId="",l_strSitetypeidIdForDefaultvalue="",l_strSitetypeidId="",l_strCustId="",l_strAtmId="",l_strSiteType="",m_strLat="",m_strLon="",l_strCycleName="";
    LinearLayout ll;

    /**
     * The dialog is shown by onClickSubmitResponse and dismissed in
     * SendResponseAsyncTask.onPostExecute. Because it cannot be cancelled, the user waits for the
     * upload to finish.
     */
    ProgressDialog progressUpdateOfflineData;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_question_hknew);
        // If the toolbar setup fails, the exception is dropped and the screen carries on without
        // an action bar.
        try
        {
            mActivity = this;
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            mToolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(mToolbar);
        }catch (Exception e){}
        display_version = getString(R.string.display_version);
        server_ipname =  getString(R.string.server_ipname);
        app_version = getString(R.string.app_version);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
        progressBar.setProgress(0);
        // The extras map across under different names: p_SiteName goes into l_strSiteId, p_SiteId
        // into the default-value key, and p_CustId into both l_strSitetypeidId and l_strCustId.
        // Without extras, every field stays an empty string.
        Bundle l_objBundle = getIntent().getExtras();
        if(l_objBundle != null){
            l_strSiteRole = l_objBundle.getString("p_Role");
            l_strSiteId = l_objBundle.getString("p_SiteName");
            l_strSitetypeidIdForDefaultvalue = l_objBundle.getString("p_SiteId");
            l_strSitetypeidId = l_objBundle.getString("p_CustId");
            l_strCustId = l_objBundle.getString("p_CustId");
            l_strAtmId = l_objBundle.getString("p_AtmId");
            l_strSiteType = l_objBundle.getString("p_SiteType");
            l_strCycleName = l_objBundle.getString("p_CycleName");
        }
        // When Play services are missing, mGoogleApiClient stays null. The try blocks in onStart
        // and onStop then absorb the failed connect and disconnect calls, and no location is ever
        // filled in.
        if (!isGooglePlayServicesAvailable()) {
            Log.e("TAG", "unable to connect to google play services.");
        } else {
            createLocationRequest();
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        ll = (LinearLayout) findViewById(R.id.linearLayout10);
        // Clearing imagemaster_im before the rows are built means the photo-flag checks at submit
        // time only see images taken on this screen.
        DeleteFromDB("imagemaster_im");
        // Builds the question rows. The argument is not read by serverreplyAction.
        serverreplyAction("");
        linearLayout = (LinearLayout) findViewById(R.id.dragView);
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i(TAG, "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i(TAG, "onPanelStateChanged " + newState);
                // The panel state is compared through its string form. Only COLLAPSED hides the
                // drag view; other states leave it as it is.
                if((newState+"").equals("COLLAPSED"))
                {
                    linearLayout.setVisibility(View.GONE);


                }

            }
        });
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // The floating button is the only path shown here that expands the panel and makes the
        // drag view visible. The panel's collapse listener and onClickCancel hide it again.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                linearLayout.setVisibility(View.VISIBLE);
            }
        });

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.toolbar_options_menu, menu);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        if ( null != menu )
        {
            itemCam1 = menu.findItem(R.id.Cam1);
            itemCam2 = menu.findItem(R.id.Cam2);
            // An empty or "Camera1" value checks the first item and writes "Camera1" back, so
            // later reads find an explicit value. Any value other than the two names leaves both
            // items unchecked and writes nothing.
            String l_strCam = prefs.getString("CamerType", "");
            if (l_strCam.equals("")  || l_strCam.equals("Camera1")) {
                itemCam1.setChecked(true);
                editor.putString("CamerType", "Camera1");
                editor.commit();
            } else if (l_strCam.equals("Camera2")) {
                itemCam2.setChecked(true);
                editor.putString("CamerType", "Camera2");
                editor.commit();
            }
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();

        // The two items behave as an exclusive pair. The stored CamerType later chooses
        // PhotoIntentV4Activity for "Camera2" and PhotoIntentV3Activity for anything else.
        switch (item.getItemId()) {
            case R.id.Cam1:
                itemCam2.setChecked(false);
                item.setChecked(true);
                editor.putString("CamerType", "Camera1");
                editor.commit();
                Toast.makeText(getBaseContext(), getResources().getString(R.string.lblCameraMode1), Toast.LENGTH_LONG).show();
                return true;
            case R.id.Cam2:
                itemCam1.setChecked(false);
                item.setChecked(true);
                editor.putString("CamerType", "Camera2");
                editor.commit();
                Toast.makeText(getBaseContext(), getResources().getString(R.string.lblCameraMode2), Toast.LENGTH_LONG).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Collapses the sliding panel and hides its content. Any failure, such as a view not yet
     * bound, is ignored.
     */
    public void onClickCancel(View v)
    {
        try{
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            linearLayout.setVisibility(View.GONE);
        }catch (Exception e){}

    }

    /**
     * Returns true only when an active network reports connected. Otherwise it writes the
     * connection-error text in red into lblServerReply and returns false.
     */
    public boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager)getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected())
        {
            return true;
        }
        else
        {
            TextView l_strLblDisplayReply = (TextView)findViewById(R.id.lblServerReply);
            l_strLblDisplayReply.setText(getResources().getString(R.string.lblInternetConnectionError));
            l_strLblDisplayReply.setTextColor(Color.RED);
            l_strLblDisplayReply.setVisibility(View.VISIBLE);
            Toast.makeText(getBaseContext(),getResources().getString(R.string.lblInternetConnectionError), Toast.LENGTH_SHORT);
            return false;
        }
    }
    /**
     * Submits online. It checks in turn the automatic-time setting, a non-empty remark, and for
     * every row an answer and a matching photo. Only when all pass does it show the blocking
     * dialog and start the upload task.
     */
    public void onClickSubmitResponse(View v)
    {
        SQLConHkMasters executetable = new SQLConHkMasters(this);
        executetable.open();
        // Requires the device clock to be network-set, because the timestamp sent with the answers
        // is taken from the local clock.
        if(!isTimeAutomatic(this)){
            Toast.makeText(this, getResources().getString(R.string.lblAutomaticDatetimevalidation), Toast.LENGTH_LONG).show();
            return;
        }
        EditText l_objEditText = (EditText) findViewById(R.id.txt_remark);
        String l_strRemark = l_objEditText.getText().toString();
        if(l_strRemark.equals(""))
        {
            Toast.makeText(this, getResources().getString(R.string.lblValidationRemark),Toast.LENGTH_LONG).show();
            return;
        }
        LinearLayout lm = (LinearLayout) findViewById(R.id.linearLayout10);
        List<String> lst_AnswerList = new ArrayList<>();
        // Rows are checked in display order and the first failure stops the submit. The panel is
        // collapsed so the question list is visible again.
        for (int count = 0; count < lm.getChildCount(); count++) {
            LinearLayout row = (LinearLayout) lm.getChildAt(count);

            Spinner answer = (Spinner) row.findViewById(R.id.SelectAnswer);
            String value = answer.getSelectedItem().toString();
            // Position 0 is the placeholder that serverreplyAction inserts, so any position of 0
            // or less, including -1 for no selection, counts as unanswered.
            if(answer.getSelectedItemPosition()<=0)
            {
                TextView l_stQuestion = (TextView) row.findViewById(R.id.tvQuestion);
                Toast.makeText(this, getResources().getString(R.string.lblValidationSelectAnswer) + l_stQuestion.getText().toString(), Toast.LENGTH_SHORT).show();
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                linearLayout.setVisibility(View.GONE);
                return;
            }
            TextView lblQuestionID = (TextView) row.findViewById(R.id.tvQuestionID);
            String l_strQuestionID = lblQuestionID.getText().toString();
            String l_stQuestion = ((TextView) row.findViewById(R.id.tvQuestion)).getText().toString();
            // The answer id is looked up from the question id and the displayed answer text, so
            // the text must match the stored answer exactly.
            String getAnswerID = executetable.getAnswerID(l_strQuestionID, value);
            String flagImageinAnswermaster = executetable.getflagForImageinAnswermaster(l_strQuestionID, getAnswerID);
            String flagImageinImagemaster = executetable.getflagForImageinImagemaster(l_strQuestionID, getAnswerID);
            // The answer master says whether this answer needs an image, and the image master
            // reflects what was stored for the question. When the two flags differ, the user is
            // told to take a picture for that question.
            if (!flagImageinAnswermaster.equals(flagImageinImagemaster)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.lblTakePicturemsg) + l_stQuestion, Toast.LENGTH_LONG).show();
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                linearLayout.setVisibility(View.GONE);
                return;
            }
        }
        progressUpdateOfflineData = new ProgressDialog(this);
        progressUpdateOfflineData.setMessage(getResources().getString(R.string.lblUpdateProgress));
        progressUpdateOfflineData.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressUpdateOfflineData.setIndeterminate(true);
        progressUpdateOfflineData.setProgress(0);
        progressUpdateOfflineData.setCancelable(false);
        progressUpdateOfflineData.setCanceledOnTouchOutside(false);
        progressUpdateOfflineData.show();
        // The number returned by RandomNumberGeneration is sent in the imei field.
        String l_strIMEI = RandomNumberGeneration.GetRandomNumber(this) + "";
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The parameters go in order: imei, question id, file path, answer id, timestamp, site id,
        // customer id, remark, latitude, longitude. The empty question and answer ids become "0"
        // in doInBackground.
        new SendResponseAsyncTask()
                .execute(l_strIMEI, "", "", "", currentDateandTime, l_strSiteId, l_strCustId, l_strRemark, m_strLat,m_strLon);
    }



    /**
     * Serialises the current answers as {"results":[{"QuestionTypeID":q,"AnswerTypeID":a},...]},
     * one object per row in display order. For example, rows for questions 5 and 7 give a
     * two-element array. The method runs from SendResponseAsyncTask.postData.
     */
    private JSONObject getJsonFormat() throws Exception {

        SQLConHkMasters executetable = new SQLConHkMasters(this);
        executetable.open();
        LinearLayout lm = (LinearLayout) findViewById(R.id.linearLayout10);
        List<JSONObject> lst_AnswerList = new ArrayList<JSONObject>();
        for (int count = 0; count < lm.getChildCount(); count++) {
            LinearLayout row = (LinearLayout) lm.getChildAt(count);
            TextView lblQuestionID = (TextView) row.findViewById(R.id.tvQuestionID);
            String l_strQuestionID = lblQuestionID.getText().toString();
            Spinner answer = (Spinner) row.findViewById(R.id.SelectAnswer);
            String value = answer.getSelectedItem().toString();

            String getAnswerID = executetable.getAnswerID(l_strQuestionID, value);



            try {
                JSONObject l_objAnswer = new JSONObject();
                l_objAnswer.put("QuestionTypeID", l_strQuestionID);
                l_objAnswer.put("AnswerTypeID", getAnswerID);

                lst_AnswerList.add(l_objAnswer);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If building the wrapper throws, null is returned. The caller then fails on toString, and
        // its outer catch ends the upload.
        JSONObject l_objResults=null;
        try {
            JSONArray l_arrAnswers = new JSONArray(lst_AnswerList);
            l_objResults = new JSONObject();
            l_objResults.put("results", l_arrAnswers);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return l_objResults;

    }

    /**
     * Removes the imagemaster_im row that holds this path. Errors are swallowed, so a failed
     * delete leaves the row in place silently.
     */
    private void  DeleteImagePathFromDB(String mstrImagePathName)
    {
        try{
            SQLConHkMasters executetable = new SQLConHkMasters(DynamicQuestionHKV1Activity.this);
            executetable.open();
            String tablename = "imagemaster_im";
            executetable.DeleteFromDBForImage(tablename, mstrImagePathName);
            executetable.close();
        } catch (Exception e) {



        }
    }
    /**
     * Deletes the photo file only if it exists and logs whether the delete succeeded. A missing
     * file is skipped without a log line.
     */
    private void  DeleteImageFromInternallyMemory(String mstrImagePathName)
    {
        try{

            File imgFile = new File(mstrImagePathName);
            if (imgFile.exists()) {
                if (imgFile.delete()) {
                    System.out.println("file Deleted :" + mstrImagePathName);
                } else {
                    System.out.println("file not Deleted :" + mstrImagePathName);
                }
            }
        } catch (Exception e) {



        }
    }

    /**
     * The overloads differ only in how many column values go into SQLHkMasters before the insert
     * into tableName. The 0.0f return is constant and carries no result.
     */
    public float addRecordToDB(String l_strType, String l_strTypeValue, String tableName ) {
        SQLConHkMasters executetable = new SQLConHkMasters(this);
        executetable.open();
        executetable.addRecord(new SQLHkMasters(l_strType, l_strTypeValue ), tableName);
        return 0.0f;
    }
    public float addRecordToDB(String M_strTypeID, String m_strQuestionType, String m_strQuestionTypeExtra,String tableName) {
        SQLConHkMasters executetable = new SQLConHkMasters(this);
        executetable.open();
        executetable.addRecord(new SQLHkMasters(M_strTypeID, m_strQuestionType, m_strQuestionTypeExtra ), tableName);
        executetable.close();
        return 0.0f;
    }
    public float addRecordToDB(String M_strTypeID, String m_strQuestionType, String m_strQuestionTypeExtra,String m_strQuestionTypeExtra1,String m_strQuestionTypeExtra2,String tableName) {
        SQLConHkMasters executetable = new SQLConHkMasters(this);
        executetable.open();
        executetable.addRecord(new SQLHkMasters(M_strTypeID, m_strQuestionType, m_strQuestionTypeExtra,m_strQuestionTypeExtra1,m_strQuestionTypeExtra2 ), tableName);
        executetable.close();
        return 0.0f;
    }
    /**
     * Empties the whole named table through SQLConCMDBMasters. onCreate uses it to clear
     * imagemaster_im.
     */
    public float DeleteFromDB(String tablename) {
        SQLConCMDBMasters executetable = new SQLConCMDBMasters(this);
        executetable.open();
        executetable.deleteAllRecords(tablename);
        executetable.close();
        return 0.0f;
    }

    /**
     * Builds one inflated row per question returned for the site type and role. For each row it
     * loads the answers, a placeholder, an optional locked default, and the switch, photo and
     * spinner listeners. It then appends the row to linearLayout10.
     */
    private void serverreplyAction(String l_strServerReply)
    {
        String l_strSelectedLanguage = getResources().getString(R.string.Selectedlanguage);
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();


        SQLConHkMasters executetable = new SQLConHkMasters(this);
        executetable.open();
        // Questions are filtered by l_strSitetypeidId, which holds the p_CustId extra, and by the
        // p_Role extra.
        List<SQLHkMasters> table = executetable.getAllRecords(l_strSitetypeidId,l_strSiteRole);
        for (SQLHkMasters tbl : table)
        {

            LinearLayout lm = (LinearLayout) findViewById(R.id.linearLayout10);
            final LinearLayout l_objNewView = (LinearLayout) getLayoutInflater().inflate(R.layout.rowdetail, null);
            TextView lblQuestionID = (TextView) l_objNewView.findViewById(R.id.tvQuestionID);
            lblQuestionID.setText(tbl.getM_strTypeID() + "");

            TextView lblQuestion = (TextView) l_objNewView.findViewById(R.id.tvQuestion);
            lblQuestion.setText(tbl.getM_strTypeValue() + "");
            lblQuestion.setTextSize(16);
            lblQuestion.setTypeface(null, Typeface.BOLD);
            final Spinner spinner = (Spinner) l_objNewView.findViewById(R.id.SelectAnswer);

            // The placeholder goes in at index 0, so real answers start at position 1. Both
            // validation loops rely on this, and the spinner listener compares against
            // table1.get(0).
            List<String> table1 = executetable.getAllAnswer(tbl.getM_strTypeID(),l_strSitetypeidId);
            // The Selectedlanguage resource picks the placeholder: a fixed Hindi or Tamil literal
            // for those two languages, and "Select" for every other value.
            if(l_strSelectedLanguage.equals("Hindi")){
                table1.add(0, "\u0935\u093f\u0915\u0932\u094d\u092a \u091a\u0941\u0928\u0947\u0902");
            }else
            if(l_strSelectedLanguage.equals("Tamil")){
                table1.add(0, "\u0ba4\u0bc7\u0bb0\u0bcd\u0ba8\u0bcd\u0ba4\u0bc6\u0b9f\u0bc1");
            }else{
                table1.add(0, "Select");
            }
            final Switch switch1 = (Switch) l_objNewView.findViewById(R.id.switch1);

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, table1);
            spinner.setAdapter(dataAdapter);
            try {
                // The default is looked up with the p_SiteId extra. A non-empty default is
                // preselected and the spinner locked, and the switch is shown so the user can
                // unlock it after confirming.
                String l_strDefaultValue = executetable.getDefaultvalue(tbl.getM_strTypeID(), l_strSitetypeidIdForDefaultvalue);
                if (l_strDefaultValue != null) {
                    if (!l_strDefaultValue.equals("")) {
                        int selectionPosition = dataAdapter.getPosition(l_strDefaultValue);
                        spinner.setSelection(selectionPosition);
                        spinner.setEnabled(false);
                        switch1.setVisibility(View.VISIBLE);
                    }

                }

            }catch (Exception e){e.printStackTrace();}
            // Toggling the switch opens a confirmation. OK applies the new checked state to both
            // the switch and the spinner's enabled state. Cancel dismisses the dialog, leaving the
            // switch toggled and the spinner as it was.
            switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    String myMessage = getResources().getString(R.string.alerttitleEnable);
                    if (!isChecked) {
                        myMessage = getResources().getString(R.string.alerttitleEnable);
                    }
                    new AlertDialog.Builder(DynamicQuestionHKV1Activity.this)
                            .setMessage(myMessage)
                            .setPositiveButton(getResources().getString(R.string.lblAlertOk), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Spinner spinner = (Spinner) l_objNewView.findViewById(R.id.SelectAnswer);
                                    Switch switch1 = (Switch) l_objNewView.findViewById(R.id.switch1);
                                    if (isChecked) {
                                        switch1.setChecked(true);
                                        spinner.setEnabled(true);
                                    } else {
                                        switch1.setChecked(false);
                                        spinner.setEnabled(false);

                                    }
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.lblAlertCancel), null)
                            .show();
                }
            });
            // The shared btntakepic and btnviewpic fields end up pointing at the last row built.
            // The click handler below re-points them at its own row.
            btntakepic = (ImageButton) l_objNewView.findViewById(R.id.btntakepic);
            btntakepic.setOnClickListener(new ImageButton.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Re-pointing the shared button fields at this row lets onActivityResult
                        // turn the correct row's icons green after the capture.
                        btntakepic = (ImageButton) l_objNewView.findViewById(R.id.btntakepic);
                        btnviewpic = (ImageButton) l_objNewView.findViewById(R.id.btnviewpic);

                        TextView lblQuestionID = (TextView) l_objNewView.findViewById(R.id.tvQuestionID);
                        m_strQuestionIDForImage = lblQuestionID.getText().toString();
                        Spinner answer = (Spinner) l_objNewView.findViewById(R.id.SelectAnswer);
                        m_strSpinnerSelectAnswer = answer.getSelectedItem().toString();
            // On API 23 and above, CAMERA and WRITE_EXTERNAL_STORAGE must both be granted. If
            // either is missing there are three outcomes: a rationale dialog, a dialog leading to
            // app settings when a request was made before, or a direct request. When both are
            // granted, the camera opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionStatus = getSharedPreferences("permissionStatus",MODE_PRIVATE);
                if (ActivityCompat.checkSelfPermission(DynamicQuestionHKV1Activity.this, permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(DynamicQuestionHKV1Activity.this, permissionsRequired[1]) != PackageManager.PERMISSION_GRANTED){
                    if (ActivityCompat.shouldShowRequestPermissionRationale(DynamicQuestionHKV1Activity.this, permissionsRequired[0]) || ActivityCompat.shouldShowRequestPermissionRationale(DynamicQuestionHKV1Activity.this, permissionsRequired[1])){
                        AlertDialog.Builder builder = new AlertDialog.Builder(DynamicQuestionHKV1Activity.this);
                        builder.setTitle(getResources().getString(R.string.lblAlertTitle));
                        builder.setMessage(getResources().getString(R.string.lblAlertMessage));
                        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ActivityCompat.requestPermissions(DynamicQuestionHKV1Activity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    } else if (permissionStatus.getBoolean(permissionsRequired[0],false)) {
                        //Previously Permission Request was cancelled with 'Dont Ask Again',
                        // Redirect to Settings after showing Information about why you need the permission
                        AlertDialog.Builder builder = new AlertDialog.Builder(DynamicQuestionHKV1Activity.this);
                        builder.setTitle(getResources().getString(R.string.lblAlertTitle));
                        builder.setMessage(getResources().getString(R.string.lblAlertMessage));
                        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                sentToSettings = true;
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    } else {
                        //just request the permission
                        ActivityCompat.requestPermissions(DynamicQuestionHKV1Activity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                    }
                    // The flag is written after each of the three request paths. A later attempt
                    // without a rationale will therefore take the settings-dialog branch.
                    SharedPreferences.Editor editor = permissionStatus.edit();
                    editor.putBoolean(permissionsRequired[0],true);
                    editor.commit();
                } else {
                    //You already have the permission, just go ahead.
                    proceedAfterPermission();
                }
            } else {
                // Below API 23 the permissions are granted at install time, so the camera activity
                // is chosen from CamerType and opened straight away, as in proceedAfterPermission.
                SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                Editor editor = prefs.edit();
                Intent integrator = null;
                String l_strCam = prefs.getString("CamerType", "");
                if ( l_strCam.equals("Camera2") ) {
                    integrator = new Intent(getBaseContext(), PhotoIntentV4Activity.class);
                } else {
                   integrator = new Intent(getBaseContext(), PhotoIntentV3Activity.class);
                }
                integrator.putExtra( "p_AtmId", l_strAtmId );
                startActivityForResult(integrator, FILE_SELECT_CODE);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.lblWrongmsg),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

                }
            });
            // The view button looks up the stored image path for the row's question. An empty path
            // means nothing has been captured, so a prompt is shown instead of the popup.
            btnviewpic = (ImageButton) l_objNewView.findViewById(R.id.btnviewpic);
            btnviewpic.setOnClickListener(new ImageButton.OnClickListener() {
                public void onClick(View v) {
                    try {

                        SQLConHkMasters executetable = new SQLConHkMasters(getApplicationContext());
                        executetable.open();
                        TextView lblQuestionID = (TextView) l_objNewView.findViewById(R.id.tvQuestionID);
                        String l_strQuestionID = lblQuestionID.getText().toString();
                        TextView lblQuestion = (TextView) l_objNewView.findViewById(R.id.tvQuestion);
                        String lblQuestionstrforalert = lblQuestion.getText().toString();
                        String l_strImagePathName = executetable.getImagePathagainstquestion(l_strQuestionID);
                        if (l_strImagePathName.equals("")) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.lblTakePicturemsg) + lblQuestionstrforalert, Toast.LENGTH_LONG).show();
                        } else {
                            showimageonpopup(l_strImagePathName);

                        }
                    }catch (Exception e){e.printStackTrace();}
                }
            });
            // Android also calls this listener for the initial selection, so the photo buttons
            // start hidden while the placeholder is selected.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0,
                                           View arg1, int arg2, long arg3) {

                    String l_strSelectedAnswer = spinner.getSelectedItem().toString();
                    TextView lblQuestionID = (TextView) l_objNewView.findViewById(R.id.tvQuestionID);
                    String l_strQuestionID = lblQuestionID.getText().toString();
                    btntakepic = (ImageButton) l_objNewView.findViewById(R.id.btntakepic);
                    btnviewpic = (ImageButton) l_objNewView.findViewById(R.id.btnviewpic);
                    // For a real answer, a "Y" image flag shows both photo buttons. Any other flag
                    // removes the question's stored image row and hides them, so a photo taken for
                    // an earlier answer does not travel with the new one.
                    if(!l_strSelectedAnswer.equals(table1.get(0)))
                    {
                    SQLConHkMasters executetable = new SQLConHkMasters(getApplicationContext());
                    executetable.open();

                    String l_strFlagYorN = executetable.getImageFlagwithanswer(l_strQuestionID,l_strSelectedAnswer);
                    if (l_strFlagYorN.equals("Y")){
                        btntakepic.setVisibility(View.VISIBLE);
                        btnviewpic.setVisibility(View.VISIBLE);
                    }else{
                        executetable.open();
                        TextView lblQuestionID1 = (TextView) l_objNewView.findViewById(R.id.tvQuestionID);
                        m_strQuestionIDForImage = lblQuestionID1.getText().toString();
                        // The delete runs only when the image table already has a row for this
                        // question.
                        int l_intQuestionCount = executetable.getQuestionflag(m_strQuestionIDForImage);
                        if(l_intQuestionCount>0)
                        {
                            String tablename = "imagemaster_im";
                            executetable.DeleteFromDBForQuestion(tablename, m_strQuestionIDForImage);
                        }
                        btntakepic.setVisibility(View.GONE);
                        btnviewpic.setVisibility(View.GONE);
                    }

                }else
                    if(l_strSelectedAnswer.equals(table1.get(0)))
                    {
                        btntakepic.setVisibility(View.GONE);
                        btnviewpic.setVisibility(View.GONE);
                        return;
                    }






                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            lm.addView(l_objNewView);

        }
    }



    private boolean sentToSettings = false;
    /**
     * Index 0 is CAMERA and index 1 is WRITE_EXTERNAL_STORAGE. The index-0 name also serves as the
     * key in the permissionStatus preferences.
     */
    String[] permissionsRequired = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Opens the camera activity chosen by CamerType and passes the p_AtmId extra. The result comes
     * back to onActivityResult under FILE_SELECT_CODE. Failures are ignored.
     */
    private void proceedAfterPermission()
    {

 try{
     SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
     Editor editor = prefs.edit();
     Intent integrator = null;
     String l_strCam = prefs.getString("CamerType", "");
     if ( l_strCam.equals("Camera2") ) {
         integrator = new Intent(getBaseContext(), PhotoIntentV4Activity.class);
     } else {
         integrator = new Intent(getBaseContext(), PhotoIntentV3Activity.class);
     }
     integrator.putExtra( "p_AtmId", l_strAtmId );
     startActivityForResult(integrator, FILE_SELECT_CODE);
 }catch (Exception e){}


    }
    /**
     * Decodes the file at the given path into the popup's ImageView and shows the dialog. Any
     * exception, including a decode failure, is swallowed.
     */
    private  void showimageonpopup(String imagepathname)
    {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            final AlertDialog alertDialog = alert.create();
            View dialogView = getLayoutInflater().inflate(R.layout.pop_upimage, null);
            ImageView imgD =(ImageView)dialogView.findViewById(R.id.goProDialogImage);
            Bitmap bitmapValues =BitmapFactory.decodeFile(imagepathname);
            imgD.setImageBitmap(bitmapValues);

            alertDialog.setView(dialogView);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.show();

            // Sets the image height to keep the bitmap's aspect ratio at the view's width. For
            // example, a 600-pixel view with a 1200×900 bitmap gets a height of 600·900/1200 =
            // 450.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ImageView img = (ImageView) alertDialog.findViewById(R.id.goProDialogImage);
                    Bitmap bit = BitmapFactory.decodeFile(l_strFilePathName);
                    float imgwidth = img.getWidth();
                    int newheight = Math.round(imgwidth * bit.getHeight() / bit.getWidth());
                    img.setLayoutParams(new LinearLayout.LayoutParams(Math.round(imgwidth), Math.round(newheight)));
                }
            });
        }catch (Exception e){}


    }

    /**
     * Queues the answers for later instead of sending them. It checks automatic time, a non-empty
     * remark, the cycle time window, pending rows for the cycle, and duplicate pending checklists,
     * then saves. Any exception ends it silently.
     */
    public void onClickSubmitResponseLater(View view) {
        try {
            if(!isTimeAutomatic(this)){
                Toast.makeText(this, getResources().getString(R.string.lblAutomaticDatetimevalidation), Toast.LENGTH_LONG).show();
                return;
            }

            EditText l_objEditText = (EditText) findViewById(R.id.txt_remark);
            String l_strRemark = l_objEditText.getText().toString();
            if(l_strRemark.equals("")){
            Toast.makeText(this,getResources().getString(R.string.lblValidationRemark),Toast.LENGTH_LONG).show();
                return;
            }
            final Calendar currentTimes = Calendar.getInstance();
            SQLConHkMasters executetable = new SQLConHkMasters(this);
            executetable.open();
            // When several cycle-time rows are returned, the loop keeps the values of the last
            // row.
            List<SQLHkMasters> table = executetable.getCycleTime();
            if(table.size()<=0){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.lblcycletimevalidation), Toast.LENGTH_LONG).show();
                return;
            }
            String m_strNextCycleStartTime1="",m_strNextCycleStartTime2="",m_strNextCycleEndTime1="",m_strNextCycleEndTime2="";
            for (SQLHkMasters tbl : table)
            {
                m_strNextCycleStartTime1 = tbl.getM_strTypeID() ;
                m_strNextCycleStartTime2 = tbl.getM_strTypeValue() ;
                m_strNextCycleEndTime1 = tbl.getM_strTypeExtra();
                m_strNextCycleEndTime2 = tbl.getM_strTypeExtra1();

            }
            // TypeID and TypeValue give the start hour and minute, and Extra and Extra1 give the
            // end hour and minute, all applied to today's date. A non-numeric value throws and is
            // swallowed by the outer catch.
            final Calendar cycleTimeBefore = Calendar.getInstance();
            cycleTimeBefore.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m_strNextCycleStartTime1));
            cycleTimeBefore.set(Calendar.MINUTE, Integer.parseInt(m_strNextCycleStartTime2));
            cycleTimeBefore.set(Calendar.SECOND, 00);

            final Calendar cycleTimeAfter = Calendar.getInstance();
            cycleTimeAfter.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m_strNextCycleEndTime1));
            cycleTimeAfter.set(Calendar.MINUTE, Integer.parseInt(m_strNextCycleEndTime2));
            cycleTimeAfter.set(Calendar.SECOND, 00);

                    // Both bounds are strict. With a start of 9:00 and an end of 17:30, a save at
                    // 09:00:00.000 or at 17:30:00.000 is rejected, while 12:00 is accepted.
                    if (!currentTimes.after(cycleTimeBefore) || !currentTimes.before(cycleTimeAfter)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.lblcycletimevalidation), Toast.LENGTH_LONG).show();
                        return;
                    }
            SQLConOfflineDataView dbDataview_OU = new SQLConOfflineDataView(this);
            dbDataview_OU.open();
            // Reads the distinct pending ("N") offline rows for this site and cycle. The loop
            // keeps column 1 of the last row in mstrCyleOUname.
            Cursor dbCursorCV_OU = dbDataview_OU.readDistinctEntry("offlineupdatemaster_ofum", "refid_ofum",l_strSiteId,"status_ofum","N","cyclename_ofum",l_strCycleName);
            int intCRows1 = dbCursorCV_OU.getCount();
            int intCCols1 = dbCursorCV_OU.getColumnCount();
            dbCursorCV_OU.moveToFirst();
            String mstrCyleOUname = "";
            for (int j = 0; j < intCRows1; j++) {
                for (int k = 0; k < intCCols1; k++) {
                    mstrCyleOUname = dbCursorCV_OU.getString(1);
                }
                dbCursorCV_OU.moveToNext();
            }
            // When pending rows exist, their cycle name is compared with the current one before
            // the site id is checked.
            if (intCRows1>0)
            {
                if(!mstrCyleOUname.equals(l_strCycleName)){
                    String mstrsiteId = dbCursorCV_OU.getString(0);
                    if(!l_strSiteId.equals(mstrsiteId)){
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.lblOfflieUpdateDatavalidation),Toast.LENGTH_LONG).show();
                        return;
                    }

                }
            }

            DatabaseHandler db = new DatabaseHandler(this);
            // Only one pending Checklist row per site may exist in the offline table. A second
            // save for the same site is refused until the first one is processed.
            long m_lonCount = db.countforDublicateEntry("offlineupdatemaster_ofum", "refid_ofum",l_strSiteId,"status_ofum","N","modulename_ofum","Checklist");
            if (m_lonCount == 0 ) {
                // not a dublicate - OK to add_ofum
            } else{
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.lblSiteIDOfflieUpdateDatavalidation),Toast.LENGTH_LONG).show();
                return;
            }
            saveAnswers();
        } catch (Exception e){}
    }
    /**
     * Reads AUTO_TIME from Settings.Global on API 17 and above, and from Settings.System below
     * that. A missing setting defaults to 0 and counts as not automatic.
     */
    public static boolean isTimeAutomatic(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            return android.provider.Settings.Global.getInt(c.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 0) == 1;
        } else
        {
            return android.provider.Settings.System.getInt(c.getContentResolver(), android.provider.Settings.System.AUTO_TIME, 0) == 1;
        }
    }
    /**
     * Wraps addRecordToDBForOffline so that any exception from it is dropped.
     */
    public void saveAnswers() {
        try {

            addRecordToDBForOffline();


        } catch (Exception e){}
    }
    /**
     * Repeats the per-row answer and photo checks from the online path. It then builds a
     * form-encoded parameter string that embeds the answers JSON and hands it to the offline task
     * for storage.
     */
    private void addRecordToDBForOffline() {
        SQLConHkMasters executetable = new SQLConHkMasters(this);
        executetable.open();
        LinearLayout lm = (LinearLayout) findViewById(R.id.linearLayout10);
        List<String> lst_AnswerList = new ArrayList<>();
        for (int count = 0; count < lm.getChildCount(); count++) {
            LinearLayout row = (LinearLayout) lm.getChildAt(count);

            Spinner answer = (Spinner) row.findViewById(R.id.SelectAnswer);
            String value = answer.getSelectedItem().toString();
            if(answer.getSelectedItemPosition()<=0)
            {
                TextView l_stQuestion = (TextView) row.findViewById(R.id.tvQuestion);
                Toast.makeText(this, getResources().getString(R.string.lblValidationSelectAnswer) + l_stQuestion.getText().toString(), Toast.LENGTH_SHORT).show();
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                linearLayout.setVisibility(View.GONE);
                return;
            }
            TextView lblQuestionID = (TextView) row.findViewById(R.id.tvQuestionID);
            String l_strQuestionID = lblQuestionID.getText().toString();
            String l_stQuestion = ((TextView) row.findViewById(R.id.tvQuestion)).getText().toString();
            String getAnswerID = executetable.getAnswerID(l_strQuestionID, value);
            String flagImageinAnswermaster = executetable.getflagForImageinAnswermaster(l_strQuestionID, getAnswerID);
            String flagImageinImagemaster = executetable.getflagForImageinImagemaster(l_strQuestionID, getAnswerID);
        if (!flagImageinAnswermaster.equals(flagImageinImagemaster)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.lblTakePicturemsg) + l_stQuestion, Toast.LENGTH_LONG).show();
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            linearLayout.setVisibility(View.GONE);
            return;
        }

        }

        List<JSONObject> lst_AnswerListJSON = new ArrayList<JSONObject>();
        for (int count = 0; count < lm.getChildCount(); count++) {
            LinearLayout row = (LinearLayout) lm.getChildAt(count);
            TextView lblQuestionID = (TextView) row.findViewById(R.id.tvQuestionID);
            String l_strQuestionID = lblQuestionID.getText().toString();
            Spinner answer = (Spinner) row.findViewById(R.id.SelectAnswer);
            String value = answer.getSelectedItem().toString();

            String getAnswerID = executetable.getAnswerID(l_strQuestionID, value);



            try {
                JSONObject l_objAnswer = new JSONObject();
                l_objAnswer.put("QuestionTypeID", l_strQuestionID);
                l_objAnswer.put("AnswerTypeID", getAnswerID);

                lst_AnswerListJSON.add(l_objAnswer);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        String l_strIMEI = RandomNumberGeneration.GetRandomNumber(this) + "";
        EditText l_objEditText = (EditText) findViewById(R.id.txt_remark);
    final    String l_strRemark = l_objEditText.getText().toString();


        // Each value is passed through Uri.encode, so a remark of "a b&c" becomes "a%20b%26c" and
        // cannot break the string into extra fields.
        String imei = "imei" + "=" + Uri.encode(l_strIMEI);
        String ver = "&" + "ver" + "=" + Uri.encode(app_version);
        String custid = "&" + "custid" + "=" + Uri.encode(l_strCustId);
        String action = "&" + "action" + "=" + "submit";
        String l_strJsn = "";
        String strSiteCode = "&" + "siteId" + "=" + Uri.encode(l_strSiteId);
        String role = "&" + "role" + "=" + Uri.encode(l_strSiteRole);
        String strLatitude = "&" + "lat" + "=" + Uri.encode(m_strLat);
        String strLongitude = "&" + "lon" + "=" + Uri.encode(m_strLon);
        String strRemark = "&" + "remark" + "=" + Uri.encode(l_strRemark);
        String l_strSitetype = "&" + "sitetype" + "=" + Uri.encode(l_strSiteType);

        String parameterString = imei + ver  + custid  + action  + strSiteCode + role + strLatitude + strLongitude + strRemark + l_strSitetype;
        try {

            JSONArray l_arrAnswers = new JSONArray(lst_AnswerListJSON);
            JSONObject l_objResults = new JSONObject();
            l_objResults.put("results", l_arrAnswers);
            l_strJsn =  l_objResults.toString();
            // The answers JSON is appended as the last field. If building it throws, the string is
            // queued without a Json field.
            String result_jData = "&" + "Json" + "=" + Uri.encode(l_strJsn);
            parameterString = parameterString + result_jData;
        } catch (Exception e) {
            e.printStackTrace();
        }
            // The parameters are module "Checklist", the site id as reference, the link name, the
            // parameter string, an empty file path, the site type and the cycle name.
            new SendResponseAsyncTaskofflineUpdate()
                .execute("Checklist", l_strSiteId, "MDQuestionSubmit2.action", parameterString, "", l_strSiteType, l_strCycleName);
    }

/**
 * Stores the answer row in the offline table on a background thread, with no network call, and
 * sets the reply to "Success". Its completion handler then queues one row for each stored photo.
 */
private class SendResponseAsyncTaskofflineUpdate extends AsyncTask<String, Integer, Double> {

    String m_strModuleName = "";
    String m_strReferenceID = "";
    String m_strLinkName = "";
    String m_strParameterString = "";
     String m_strFilePathName = "";
    String m_strSiteType = "";
    String m_strCycleName = "";
    int myProgress;
    @Override
    protected void onPreExecute() {
        myProgress = 0;
    }

    @Override
    protected Double doInBackground(String... params) {
        // Progress jumps to 40 before any work and to 100 after the insert. The bar shows these
        // two stages, not actual progress.
        while (myProgress < 40) {
            myProgress++;
            publishProgress(myProgress);
        }
        m_strModuleName = params[0];
        m_strReferenceID = params[1];
        m_strLinkName = params[2];
        m_strParameterString = params[3];
        m_strFilePathName = params[4];
        m_strSiteType = params[5];
        m_strCycleName = params[6];
        postData(params[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Double result) {

        ServerReplyActionofflineupdate(l_strServerReply);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressBar.setProgress(values[0]);
    }


    public void postData(String valueIWantToSend) {


        try {

            // The answer row is stored without a file path, question id or answer id. Those three
            // fields are filled only on the photo rows queued by ServerReplyActionofflineupdate.
            addOfflineDatatoDB(m_strModuleName, m_strReferenceID, m_strLinkName,
                    m_strParameterString, "", m_strSiteType, m_strCycleName, "", "");
        } catch (Exception e){e.printStackTrace();}

        // The queued path always reports "Success". ServerReplyActionofflineupdate uses that value
        // to return to the site list.
        l_strServerReply = "Success";

        while (myProgress < 100) {
            myProgress++;
            publishProgress(myProgress);
        }
    }

    /**
     * Joins the stream's lines without separators, so "a\nb" becomes "ab". The stream is closed in
     * the finally block even when reading fails.
     */
    private String convertStreamToString(InputStream st)
    {
        BufferedReader rd1 = new BufferedReader(new InputStreamReader(st));
        String str = "";
        StringBuilder total = new StringBuilder();
        try
        {
            String line;
            try
            {
                while ((line = rd1.readLine()) != null)
                {
                    total.append(line);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        finally
        {
            try
            {
                st.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        str = total.toString();
        return str;
    }
}
    /**
     * Finishes the online submit. An empty reply is shown as the connection error. On "Success" it
     * deletes every captured file and its table row. It then shows and stores the reply, and on
     * "Success" reopens the site list with role "Roaming Attendant" and finishes this screen.
     */
    public void ServerReplyStore(String l_strReply)
    {
        try{

            if (l_strReply.equals(""))
            {
                l_strReply = getResources().getString(R.string.lblInternetConnectionError);
            }
            // The field is checked rather than the parameter. They hold the same value when called
            // from onPostExecute, but the parameter may already have been replaced with the error
            // text.
            if (l_strServerReply.equals("Success"))
            {
                SQLConHkMasters executetable = new SQLConHkMasters(this);
                executetable.open();
                List<SQLHkMasters> table = executetable.getAllImagepathnamewithquestionID();
                for (SQLHkMasters tbl : table)
                {
                    String mstrImagePathName = tbl.getM_strTypeValue();
                    DeleteImageFromInternallyMemory(mstrImagePathName);
                    DeleteImagePathFromDB(mstrImagePathName);
                }
            }
            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            Editor editor = prefs.edit();

            TextView l_strLblDisplayReply = (TextView) findViewById(R.id.lblServerReply);
            l_strLblDisplayReply.setText(getResources().getString( R.string.lblLastServerReply) + l_strReply);
            editor.putString("ServerReplyStoreRA", l_strReply);
            editor.commit();
            if (l_strServerReply.equals("Success"))
            {
                Intent intent = new Intent(getBaseContext(), ViewSiteActivity.class);
                intent.putExtra("p_Role", "Roaming Attendant");
                // FLAG_ACTIVITY_CLEAR_TOP together with finish() removes this checklist screen
                // from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
        } catch (Exception e)  {


        }
    }

    /**
     * Shows and stores the reply like ServerReplyStore, but never deletes images and never
     * navigates. The offline path uses it because the queued rows still point at the photo files.
     */
    public void ServerReplyStoreForOfflineUpdate(String l_strReply)
    {
        try{

            if (l_strReply.equals(""))
            {
                l_strReply = getResources().getString(R.string.lblInternetConnectionError);
            }
            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            Editor editor = prefs.edit();

            TextView l_strLblDisplayReply = (TextView) findViewById(R.id.lblServerReply);
            l_strLblDisplayReply.setText(getResources().getString( R.string.lblLastServerReply) + l_strReply);
            editor.putString("ServerReplyStoreRA", l_strReply);
            editor.commit();
        } catch (Exception e)  {


        }
    }
    /**
     * Queues one "FILE/PICTURE" row per stored image, keyed by the site id and carrying the file
     * path, question id and answer id. It then shows the reply, maps the registration replies into
     * preferences, and on "Success" returns to the site list.
     */
    public void ServerReplyActionofflineupdate(String l_strReply )
    {
        try{
            String l_strIMEI = RandomNumberGeneration.GetRandomNumber(this) + "";
            String l_strModuleName = "FILE/PICTURE";
            String l_strReferenceID = l_strSiteId;

            SQLConHkMasters executetable = new SQLConHkMasters(this);
            executetable.open();
            List<SQLHkMasters> table = executetable.getAllImagepathnamewithquestionID();
            for (SQLHkMasters tbl : table)
            {

                String fileSourceLocation = tbl.getM_strTypeValue();
                String questionId = tbl.getM_strTypeID();
                String answerId = tbl.getM_strTypeExtra();


            // These values are concatenated without encoding, unlike the answer row's string. For
            // example, imei 123 gives "action=submit&imei=123&ver=...".
            String ver = "&" + "ver" + "=" + app_version;
            String strSiteCode = "&" + "siteId" + "=" + l_strSiteId;
            String role = "&" + "role" + "=" + l_strSiteRole;
            String custid = "&" + "custid" + "=" + l_strCustId;
            String l_strSitetype = "&" + "sitetype" + "=" + l_strSiteType;
            String parameterString = "action=submit&imei=" + l_strIMEI + ver + strSiteCode + role + custid+ l_strSitetype;
                try {

                    addOfflineDatatoDB(l_strModuleName, l_strReferenceID, "MDFileUpload.action",
                            parameterString, fileSourceLocation, l_strSiteType, l_strCycleName, questionId, answerId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ServerReplyStoreForOfflineUpdate(l_strReply );

            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            // The replies "UpdateApp" and "Unregister" both mark the device UnRegistered.
            // "UpdateApp" and "Registered" are then replaced by message text, so the toast at the
            // end shows readable wording.
            if(l_strServerReply.equals(""))
            {
                l_strServerReply = getResources().getString(R.string.lblInternetConnectionError);
            }
            if(l_strServerReply.equals("UpdateApp"))
            {
                editor.putString("RegisterStatus","UnRegistered" );
                editor.commit();
                l_strServerReply = getResources().getString(R.string.lblUpdateAppvalidation);
            }
            if(l_strServerReply.equals("Unregister"))
            {
                editor.putString("RegisterStatus","UnRegistered" );
                editor.commit();
            }

             if(l_strServerReply.equals("Registered"))
             {
                 try {
                     Date javaDate = new java.util.Date();
                     // java.sql.Timestamp.toString gives a yyyy-mm-dd hh:mm:ss.fffffffff text,
                     // which is stored as DeviceRegistrationTS.
                     java.sql.Timestamp DeviceRegstSQLTS = new java.sql.Timestamp(javaDate.getTime());
                     editor.putString("DeviceRegistrationTS", DeviceRegstSQLTS.toString());
                     editor.putString("RegisterStatus","Registered" );
                     editor.commit();
                     l_strServerReply =  getResources().getString(R.string.lblSucessRegister);

                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }

            if(l_strServerReply.equals("Success"))
             {
                 Intent intent = new Intent(getBaseContext(), ViewSiteActivity.class);
                 intent.putExtra("p_Role", "Roaming Attendant");
                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 startActivity(intent);
                 finish();
             }
            Toast.makeText(this, l_strServerReply, Toast.LENGTH_LONG).show();
        } catch (Exception e) {


        }
    }

    /**
     * Inserts one row into offlineupdatemaster_ofum with all nine values. The 0.0f return is
     * constant and carries no result.
     */
    private float addOfflineDatatoDB(String m_strModuleName, String m_strReferenceID, String m_strLinkName,
                                     String m_strParameterString, String m_strFilePathName, String m_strSiteType, String m_strCycleName, String typeId, String typeExtra) {
        SQLConOfflineDataView executetable = new SQLConOfflineDataView(this);
        executetable.open();
        executetable.addRecord(new OfflineDataView( m_strModuleName, m_strReferenceID, m_strLinkName,
                m_strParameterString, m_strFilePathName, m_strSiteType, m_strCycleName, typeId, typeExtra), "offlineupdatemaster_ofum");
        return 0.0f;
    }
    /**
     * Sends the answers and every stored photo in one multipart POST on a background thread. It
     * stores the parsed reply in l_strServerReply, and the main thread then runs ServerReplyStore.
     */
    private class SendResponseAsyncTask extends AsyncTask<String, Integer, Double> {

        String m_strIMEI = "";
        String m_strQuestionID = "";
        String m_strFilePathName = "";
        String l_strAnswerID = "";
        String currentTimeStamp = "";
        String l_strSiteID = "";
        String l_strCustID = "";
        String l_strRemark = "";
        String m_strjobid = "";
        int myProgress;

        @Override
        protected void onPreExecute() {
            myProgress = 0;
        }

        @Override
        protected Double doInBackground(String... params) {
            while (myProgress < 60) {
                myProgress++;
                publishProgress(myProgress);
            }

            m_strIMEI = params[0];
            m_strQuestionID = params[1];
            m_strFilePathName = params[2];
            l_strAnswerID = params[3];
            currentTimeStamp = params[4];
            l_strSiteID = params[5];
            l_strCustID = params[6];
            l_strRemark = params[7];
            // Writes the activity's own latitude and longitude fields from the parameters. These
            // are the same values that onClickSubmitResponse passed in.
            m_strLat = params[8];
            m_strLon = params[9];
            // An empty answer or question id is sent as "0", so the form never carries an empty
            // value for either.
            if (l_strAnswerID.equals("")) {l_strAnswerID = "0";}
            if (m_strQuestionID.equals("")) {m_strQuestionID = "0";}
            postData(params[0]);
            return null;

        }

        @Override
        protected void onPostExecute(Double result) {

            // Runs on the main thread after postData. The dialog is dismissed only after
            // ServerReplyStore, which may already have finished the activity.
            ServerReplyStore(l_strServerReply);
            progressUpdateOfflineData.dismiss();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
        }


        public void postData(String valueIWantToSend) {


            // The upload goes over HTTPS to the UploadServlet path on the configured host.
            String urlString = "https://" + server_ipname + "/UploadServlet";
            try {
                FileUploader multipart = new FileUploader(urlString, "UTF-8");
                multipart.addHeaderField("User-Agent", "CodeJava");
                multipart.addHeaderField("Test-Header", "Header-Value");
                multipart.addFormField("ver", app_version);
                multipart.addFormField("imei", this.m_strIMEI);
                multipart.addFormField("siteId", this.l_strSiteID);
                multipart.addFormField("role", l_strSiteRole);
                multipart.addFormField("timestamp_ts", this.currentTimeStamp);
                multipart.addFormField("custid", this.l_strCustID);
                multipart.addFormField("sitetype", l_strSiteType);
                multipart.addFormField("Json", getJsonFormat().toString());
                multipart.addFormField("remark", this.l_strRemark);
                multipart.addFormField("lat", m_strLat);
                multipart.addFormField("lon", m_strLon);
                SQLConHkMasters executetable = new SQLConHkMasters(DynamicQuestionHKV1Activity.this);
                executetable.open();
                // For each stored image, the QuestionID, anserID and filename parts are added in
                // table order. The same three names repeat once per photo.
                List<SQLHkMasters> table = executetable.getAllImagepathnamewithquestionID();
                for (SQLHkMasters tbl : table)
                {

                    m_strFilePathName = tbl.getM_strTypeValue();
                    File uploadFile2 = new File(m_strFilePathName);
                    multipart.addFormField("QuestionID",tbl .getM_strTypeID());
                    multipart.addFormField("anserID",tbl .getM_strTypeExtra());
                    multipart.addFilePart("filename", uploadFile2);
                }


                String response = multipart.finish();

                String l_strReply = "";
                try {
                    // The reply is expected as {"results":[...],"Reply":...}. An item containing
                    // "jobid" takes its jobid and the top-level Reply; any other item supplies its
                    // own Reply. The last item wins, so [{"Reply":"Success"}] gives "Success".
                    JSONObject responseObj = new JSONObject(response);
                    JSONArray arr = responseObj.getJSONArray("results");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject listItem = arr.getJSONObject(i);
                        if (listItem.toString().contains("jobid")) {
                            m_strjobid = arr.getJSONObject(i).getString("jobid");

                            l_strReply = responseObj.getString("Reply");
                        } else {
                            l_strReply = listItem.getString("Reply");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A reply that is not valid JSON leaves l_strReply empty, and ServerReplyStore
                // shows that as the connection error. If the request itself throws, this line is
                // skipped and the earlier value remains.
                l_strServerReply = l_strReply;
                while (myProgress < 100) {
                    myProgress++;
                    publishProgress(myProgress);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }

        private String convertStreamToString(InputStream st) {
            BufferedReader rd1 = new BufferedReader(new InputStreamReader(st));
            String str = "";
            StringBuilder total = new StringBuilder();
            try {
                String line;
                try {
                    while ((line = rd1.readLine()) != null) {
                        total.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    st.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            str = total.toString();
            return str;
        }

    }
    private void storeAnswer(String question, String answer) {
        try {
            Log.w(
                    "ANDROID DYNAMIC VIEWS:", "Question: " + question + " * Answer: " + answer
            );
            Toast toast = Toast.makeText(
                    DynamicQuestionHKV1Activity.this, question + " * Answer: " + answer, Toast.LENGTH_LONG
            );
            toast.setGravity(Gravity.TOP, 25, 400);
            toast.show();
        } catch (Exception e){}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, and results with no data intent, are ignored. The row's
        // buttons and the image table then stay unchanged.
        switch (resultCode)
        {
            case Activity.RESULT_OK:
                break;
            default:
                return;
        }
        if (data == null) {
            return;
        }
        try {
        if ( requestCode == FILE_SELECT_CODE ) {
            Uri pUri = data.getData();
            try {
                // The camera activities return the saved file in the "File_Path" extra. The
                // getPath attempt below overwrites l_strFilePathName only when the result also
                // carries a resolvable URI.
                l_strTakePicFilePath = data.getStringExtra("File_Path");
                TakePicfilenamefordisplay = new File(l_strTakePicFilePath).getName();
                l_strFilePathName = l_strTakePicFilePath;
            } catch (Exception e) {
            }
            try {
                l_strFilePathName = getPath(this, pUri);
                Browsefilenamefordisplay = new File(l_strFilePathName).getName();
            } catch(Exception e) {
            }
        } else if ( requestCode == GALLERY_KITKAT_INTENT_CALLED ) {
            try {
                Uri pUri = data.getData();
                final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                // Taking a persistable grant keeps read and write access to the picked URI after
                // the activity restarts. A SecurityException skips this branch's assignments.
                getContentResolver().takePersistableUriPermission(pUri, takeFlags);
                l_strTakePicFilePath = FilePickUtils.getSmartFilePath(this, pUri);
                l_strFilePathName = l_strTakePicFilePath;
                Browsefilenamefordisplay = new File(l_strFilePathName).getName();
            } catch(SecurityException e) {
            }
        }
            // The image row is written only after a camera result has set the display name. The
            // green icons go onto whichever row's buttons were assigned last.
            if (!TakePicfilenamefordisplay.equals("") ){
                try {
                    btntakepic.setImageResource(R.drawable.cameragreen);
                    btnviewpic.setImageResource(R.drawable.viewgreen);
                    SQLConHkMasters executetable = new SQLConHkMasters(this);
                    executetable.open();
                    String getAnswerID = executetable.getAnswerID(m_strQuestionIDForImage, m_strSpinnerSelectAnswer);
                    int l_intQuestionCount = executetable.getQuestionflag(m_strQuestionIDForImage);
                    // Any existing row for the question is deleted before the insert, so on this
                    // path each question holds at most one stored image.
                    if(l_intQuestionCount==0)
                    {
                        saveImageWithQuestionID(m_strQuestionIDForImage, l_strTakePicFilePath, getAnswerID);

                    }else{
                        String tablename = "imagemaster_im";
                        executetable.DeleteFromDBForQuestion(tablename, m_strQuestionIDForImage);
                        saveImageWithQuestionID(m_strQuestionIDForImage, l_strTakePicFilePath, getAnswerID);
                    }

                    executetable.close();
                    long file_size = new File(l_strTakePicFilePath).length();
                    // Dividing by 1000 gives a whole kilobyte count, so 2,345,678 bytes becomes
                    // "2345kb".
                    file_size = file_size/1000;
                    l_strFilePathName = l_strTakePicFilePath;
                    l_strFileSize = String.valueOf(file_size) + "kb";}catch (Exception e){e.printStackTrace();}

            }
        } catch(Exception e) {
        }
    }
    /**
     * A content URI is resolved by querying its "_data" column, and a file URI by its path. Any
     * other scheme, an empty cursor or a failed query returns null.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { "_data" };
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                // Eat it
            }
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }
    /**
     * The question id goes in TypeID, the path in TypeValue and the answer id in TypeExtra. These
     * are the getters that the upload and the offline queue read back.
     */
    private void saveImageWithQuestionID(String QuestionID, String ImagePathName,String AnswerID) {
        try {
            SQLConHkMasters executetable = new SQLConHkMasters(this);
            executetable.open();
            executetable.addRecordwithImage(new SQLHkMasters(QuestionID, ImagePathName,AnswerID), "imagemaster_im");
        }catch (Exception e){}
    }

    /**
     * When Play services are not ready, the system error dialog is shown and false is returned.
     * onCreate then skips creating the location client.
     */
    private boolean isGooglePlayServicesAvailable() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Asks for high-accuracy fixes at the intervals set in INTERVAL and FASTEST_INTERVAL.
     */
    protected void createLocationRequest() {
        try{
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        } catch(Exception e) {
        }
    }

    /**
     * Connecting here leads to onConnected, which starts the updates. With no client built, the
     * connect failure is swallowed.
     */
    @Override
    public void onStart() {
        try{
            super.onStart();
            Log.d(TAG, "onStart fired ..............");
            mGoogleApiClient.connect();
        } catch(Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try{

            Log.d(TAG, "onStop fired ..............");
            mGoogleApiClient.disconnect();
        } catch(Exception e) {
        }
        Log.d(TAG, "isConnected ...............: " + (mGoogleApiClient != null && mGoogleApiClient.isConnected()));
    }

    /**
     * Location updates can only start once the client is connected, so they are requested from
     * this callback rather than from onCreate.
     */
    @Override
    public void onConnected(Bundle arg0) {

        // Once connected with google api, get the location
        Log.d(TAG, "onConnected - isConnected ...............: " + mGoogleApiClient.isConnected());
        try{
                startLocationUpdates();
        } catch(Exception e) {
        }
    }

    /**
     * Without location permission, the request throws a SecurityException, which is caught. No
     * updates arrive, but the "started" line is still logged.
     */
    protected void startLocationUpdates() {
        try{
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch(SecurityException se) {

        }
        Log.d(TAG, "Location update started ..............: ");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Log.d(TAG, "Connection failed: " + result.toString());
    }

    /**
     * Records the fix and its local time, then copies the coordinates into the submit fields
     * through updateUI.
     */
    @Override
    public void onLocationChanged(Location location) {
        try{
            Log.d(TAG, "Firing onLocationChanged..............................................");
            mCurrentLocation = location;
            mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
            try {
                updateUI();
            } catch(SecurityException se) {

            }
        } catch(Exception e) {
        }
    }


    /**
     * Returns true only on API 18 and above, for a non-null location that reports a mock provider.
     */
    public static boolean isMockLocation(Location location) {
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) && location!=null && location.isFromMockProvider();
    }

    /**
     * Stores the coordinates as plain decimal strings, so a latitude of 12.5 becomes "12.5". It
     * also shows them in lblcurrentlocation. A null location leaves the previous values in place.
     */
    private void updateUI() {
        try{
            Log.d(TAG, "UI update initiated .............");
            if (null != mCurrentLocation) {

                m_strLat =  String.valueOf(mCurrentLocation.getLatitude());
                m_strLon = String.valueOf(mCurrentLocation.getLongitude());
                TextView sourceAddress = (TextView) findViewById(R.id.lblcurrentlocation);
                sourceAddress.setText("Location: " + m_strLat + "," + m_strLon );

            } else {
                Log.d(TAG, "location is null ...............");
            }
        } catch(Exception e) {
        }
    }


    /**
     * Updates stop on pause and restart in onResume when the client is still connected. This keeps
     * the listener from running while the screen is hidden.
     */
    @Override
    protected void onPause() {
        try{
            super.onPause();
            stopLocationUpdates();
        } catch(SecurityException se) {
        }
    }

    protected void stopLocationUpdates() {
        try{
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d(TAG, "Location update stopped .......................");
    }

    @Override
    public void onResume() {
        try{
        super.onResume();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                startLocationUpdates();
            Log.d(TAG, "Location update resumed .....................");
        }
        } catch(SecurityException se) {
        }
    }


    @Override
    public void onConnectionSuspended(int arg0) {
    }


    /**
     * Both the GPS and the network provider must be on. Otherwise a dialog that cannot be
     * dismissed by an outside tap offers the location settings, and false is returned at once,
     * without waiting for the user.
     */
    public boolean isLocationEnabled() {

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        // both GPS and network location are required
        if (!gps_enabled || !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ExampleApp requires Location Services to be Active");
            builder.setMessage("To continue using this application, Please enable: \n 1) Location Services \n 2) GPS");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(settingsIntent);
                }
            });
            Dialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            return false;
        }
        return true;
    }
    /**
     * allgranted becomes true only if every result is granted; an empty result array leaves it
     * false. After a denial, a rationale dialog is offered again when the system allows one;
     * otherwise a permission-error toast is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            try
            {
            //check if all permissions are granted
            boolean allgranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }
            if (allgranted) {
                proceedAfterPermission();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[1])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DynamicQuestionHKV1Activity.this);
                builder.setTitle(getResources().getString(R.string.lblAlertTitle));
                builder.setMessage(getResources().getString(R.string.lblAlertMessage));
                builder.setPositiveButton(getResources().getString(R.string.lblAlertGrant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(DynamicQuestionHKV1Activity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.lblAlertCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                Toast.makeText(getBaseContext(),getResources().getString(R.string.lblPermissionError),Toast.LENGTH_LONG).show();
            } }catch (Exception e){}
        }
    }

}
