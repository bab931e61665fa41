/*
 * Drives a site checklist screen: questions and their answer lists are read from the local master
 * tables for the site type and role passed in the launching intent, and each becomes a label, a
 * spinner and a pair of picture buttons inside one container. The Take Picture flow records the
 * active question and answer in fields, launches a camera activity, and onActivityResult stores
 * the returned path against that question in the image master table. Submitting online posts the
 * answers as JSON and, only after a "Success" reply, uploads each stored image as multipart and
 * deletes it on success; submitting later queues the answers and image records in the offline
 * table inside the reporting cycle window. Fused location updates, tied to the start/stop and
 * resume/pause callbacks, keep the latitude and longitude that every submission sends. Background
 * tasks hand their reply to the UI thread through the shared l_strServerReply field.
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
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
 * The activity is its own location listener and Play services connection callback, so
 * mGoogleApiClient delivers connection events and location fixes straight to the methods below.
 */
public class DynamicQuestionHKNewActivity extends AppCompatActivity implements  LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Spinner dialog shown while the online submit runs; it is created in onClickSubmitResponse
     * and dismissed in SubmitHKQuestionAsyncTask.onPostExecute, and is not cancelable, so the
     * screen stays blocked until the task returns.
     */
    ProgressDialog progressUpdateOfflineData;
    /**
     * l_strServerReply is shared state: background postData methods write the parsed reply into it
     * and the matching onPostExecute reads it on the UI thread. m_strQuestionIDForImage and
     * m_strSpinnerSelectAnswer are set when Take Picture is tapped and read later in
     * onActivityResult to tie the returned photo to that question and answer.
     */
    String l_strServerReply = "", Browsefilenamefordisplay = "", l_strFileSize = "", m_strQuestionIDForImage = "", m_strSpinnerSelectAnswer = "", l_strCycleName = "";
    /**
     * Filled from the launching intent's extras in onCreate. l_strSitetypeidId and l_strCustId are
     * both read from "p_CustId"; l_strSitetypeidId filters which questions and answers load, and
     * l_strSitetypeidIdForDefaultvalue, read from "p_SiteId", selects each spinner's default
     * answer.
     */
    String l_strRole = "", l_strSiteRole = "", l_strSiteId = "", l_strSitetypeidIdForDefaultvalue = "", l_strSitetypeidId = "", l_strCustId = "", l_strAtmId = "", l_strSiteType = "";
    private static final int FILE_SELECT_CODE = 0;

    /**
     * m_strLat and m_strLon stay empty until updateUI receives the first location fix, and both
     * submit paths send whatever they hold at that moment. l_strFilePathName is the most recent
     * picture path and is also what the image popup measures.
     */
    String display_version = "", m_strLat = "", m_strLon = "", TakePicfilenamefordisplay = "", l_strTakePicFilePath = "",
            server_ipname = "", l_strFilePathName = "", app_version = "";
    /**
     * Horizontal progress bar that the AsyncTasks drive through onProgressUpdate, counting from 0
     * toward 100 in steps they publish themselves.
     */
    ProgressBar progressBar;
    /**
     * The panel's drag view; its visibility is kept in step with the sliding panel's state by the
     * listeners set up in onCreate and by the validation failures, which collapse the panel and
     * hide it.
     */
    private LinearLayout linearLayout;
    private SlidingUpPanelLayout mLayout;
    private Toolbar mToolbar;
    private Activity mActivity;
    private static final int MY_BUTTON = 9000;
    /**
     * Container for the generated question views; submit code reads its Spinner children back in
     * order, so its child order must match the order in which getAllRecords returns questions.
     */
    LinearLayout ll;
    /**
     * Name of the preferences file holding the camera choice (CamerType), the last server reply
     * (ServerReplyStoreRA) and the registration fields written after an offline save.
     */
    public static final String PREFS_NAME = "UnoPointGeoPosition";
    /**
     * Request code for the camera activity started from Take Picture; onActivityResult reads the
     * "File_Path" extra only for this code.
     */
    private static final int GALLERY_INTENT_CALLED = 0;
    /**
     * Request code whose result takes persistable read/write permission on the returned URI and
     * resolves it through FilePickUtils.getSmartFilePath.
     */
    private static final int GALLERY_KITKAT_INTENT_CALLED = 1;
    SharedPreferences settings;
    /**
     * Assigned when the options menu is built; onOptionsItemSelected uses them to uncheck the
     * camera choice that was not picked.
     */
    private MenuItem itemCam1, itemCam2;
    private static final String TAG = "LocationActivity";
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    Location mCurrentLocation;
    String mLastUpdateTime;
    /**
     * Index 0 is the camera permission and index 1 storage; index 0 also serves as the key in the
     * permissionStatus preferences that records a request was already made.
     */
    String[] permissionsRequired = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Preferences named "permissionStatus"; a true value under the camera permission name means
     * the permission was asked for before, which routes the next refusal to the app settings
     * dialog.
     */
    private SharedPreferences permissionStatus;
    /**
     * Set to true just before the app details settings screen is opened from the permission
     * dialog.
     */
    private boolean sentToSettings = false;
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;


    /**
     * Location update interval of 10,000 ms (10 s); FASTEST_INTERVAL caps delivery at one update
     * every 5,000 ms even when other clients request updates more often.
     */
    private static final long INTERVAL = 1000 * 10;
    private static final long FASTEST_INTERVAL = 1000 * 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, since the toolbar, progress bar,
        // container and panel views all come from it.
        setContentView(R.layout.activity_dynamic_question_hkv1);

        // Toolbar setup failures are swallowed so the rest of the screen still builds.
        try {
            mActivity = this;
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            mToolbar.setTitleTextColor(Color.WHITE);

            setSupportActionBar(mToolbar);
        }catch (Exception e){}

        display_version = getString(R.string.display_version);
        server_ipname = getString(R.string.server_ipname);
        app_version =getString(R.string.app_version);

        progressBar= (ProgressBar)findViewById(R.id.progressbar_Horizontal);
        progressBar.setProgress(0);

        // With no extras at all, every field keeps its empty-string default; a bundle without a
        // given key gives null from getString instead.
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            l_strSiteRole = extras.getString("p_Role");
            l_strSiteId = extras.getString("p_SiteName");
            l_strSitetypeidIdForDefaultvalue =extras.getString("p_SiteId");
            l_strSitetypeidId =extras.getString("p_CustId");
            l_strCustId  = extras.getString("p_CustId");
            l_strAtmId =extras.getString("p_AtmId");
            l_strSiteType = extras.getString("p_SiteType");
            l_strCycleName = extras.getString("p_CycleName");
        }

        // When Play services is unavailable, isGooglePlayServicesAvailable shows the error dialog
        // and mGoogleApiClient stays null, so no location updates arrive and the coordinates
        // remain empty.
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
        // Clears every stored picture row before the questions are built, so the image-flag check
        // at submit and the View Picture button only see pictures taken on this screen.
        DeleteFromDB("imagemaster_im");
        // Builds the question views from the local master tables; the argument is not read by the
        // builder.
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
                // The panel state is compared by its enum name; reaching COLLAPSED hides the drag
                // view, matching the visibility change made by the floating button when it expands
                // the panel.
                if(("" + newState).equals("COLLAPSED")){
                    linearLayout.setVisibility(View.GONE);
                }
            }
        });

        // Tapping the faded area over the content collapses the panel, which in turn triggers the
        // listener above to hide the drag view.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanding and making the drag view visible go together; the collapse paths undo
                // both.
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                linearLayout.setVisibility(View.VISIBLE);
            }
        });
        getSharedPreferences(PREFS_NAME, 0);
    }


    /**
     * Override the toolbar click
     *  createOptionsMenu
     *  @param menu
     *  @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater  menuInflater = getMenuInflater();
        // The camera choice preference is read each time the menu is created so the checked item
        // reflects the saved value.
        menuInflater.inflate(R.menu.toolbar_options_menu, menu);
        /* Get the saved Prefrence For Select Camera Type Saved by User*/
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        if (menu != null) {
            itemCam1 = menu.findItem(R.id.Cam1);
            itemCam2 = menu.findItem(R.id.Cam2);
            // An empty value counts as Camera1 and is written back, so later reads in the picture
            // flow get an explicit choice; any value other than Camera1 or Camera2 leaves both
            // items unchecked and the preference untouched.
            String m_strCamType = settings.getString("CamerType","");
            if(m_strCamType .equals("") || m_strCamType.equals("Camera1")){
                itemCam1.setChecked(true);
                editor.putString("CamerType", "Camera1");
                editor.commit();
            }else if(m_strCamType.equals("Camera2")){
                itemCam2.setChecked(true);
                editor.putString("CamerType", "Camera2");
                editor.commit();
            }
        }
        return true;
    }

    /**
     *  Show the option when user select option and set the Preference for select Camera type once user not have change it.
     *
     *  @param item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Each branch unchecks the other camera item by hand, checks the chosen one and persists
        // it under CamerType, which proceedAfterPermission and the pre-23 launch path read to
        // choose the camera activity.
        switch (item.getItemId()) {
            case R.id.Cam1:
                itemCam2.setChecked(false);
                // checking this event
                item.setChecked(true);
                editor.putString("CamerType", "Camera1");
                editor.commit();
                Toast.makeText(getBaseContext(), "you have preferred Camera1 For Taking Picture", Toast.LENGTH_LONG).show();
                return true;
            case R.id.Cam2  :
                itemCam1.setChecked(false);
                // checking this event
                item.setChecked(true);
                editor.putString("CamerType", "Camera2");
                editor.commit();
                Toast.makeText(getBaseContext(), "you have preferred Camera2 For Taking Picture", Toast.LENGTH_LONG).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*Cancle the Button Click*/

    public void onClickCancel(View v){
        // Collapses the panel and hides its drag view together; errors are ignored.
        try {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            linearLayout.setVisibility(View.GONE);
        }catch (Exception e){}
    }
    /**
     * Check Network Connection
     * @return
     */
    public boolean isOnline() {
        // Returns true only when there is an active network that reports itself connected;
        // otherwise it shows the red connection message in lblServerReply and a toast before
        // returning false, so callers need not report the failure themselves.
        ConnectivityManager cm = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        TextView test = (TextView) findViewById(R.id.lblServerReply);

        test.setText("   Your internet connection is not working. Please check your Data Connection");
        test.setTextColor(Color.RED);
        test.setVisibility(View.VISIBLE);

        Toast.makeText(getBaseContext(), "Your internet connection is not working. Please check your Data Connection", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Online submit: checks connectivity, automatic time and a non-empty remark in that order,
     * then validates every answer and picture before posting; each failed gate shows a toast and
     * stops.
     */
    public void onClickSubmitResponse(View v) {

        try {
            if (isOnline()) {
                if (!isTimeAutomatic(DynamicQuestionHKNewActivity.this)) {
                    Toast.makeText(DynamicQuestionHKNewActivity.this, "Please enable Automatic Date & Time in your phone settings to continue.", Toast.LENGTH_LONG).show();
                } else {
                    EditText txtremrk = (EditText) findViewById(R.id.txt_remark);
                    String l_strRemark = txtremrk.getText().toString();
                    if (l_strRemark.equals("")) {
                        Toast.makeText(DynamicQuestionHKNewActivity.this, "Please Enter Remark.", Toast.LENGTH_LONG).show();
                    } else {
                        // Marks the remark field with an error when it exceeds 500 characters.
                        if (l_strRemark.length() > 500) {
                            txtremrk.setError("Remark Should be less than 500 character");
                        }
                        LinearLayout llayout = (LinearLayout) findViewById(R.id.linearLayout10);

                        List<String> answertext = new ArrayList<String>();
                        // Only direct Spinner children are read; the question labels, hidden
                        // question-id fields, button rows and divider lines between them are
                        // skipped, so answertext holds one entry per question in on-screen order.
                        for (int i = 0; i < llayout.getChildCount(); i++) {
                            View v1 = llayout.getChildAt(i);
                            if (v1 instanceof Spinner) {
                                String ans = ((Spinner) v1).getSelectedItem().toString();
                                answertext.add(ans);
                            }
                        }

                        SQLConHkMasters db = new SQLConHkMasters(this);

                        db.open();
                        int l_intQuestionCount = db.getQuestionCount(l_strSitetypeidId, l_strSiteRole);
                        // Validation goes on only when the number of spinners equals the stored
                        // question count for this site type and role, because answers are matched
                        // to questions by position in the list.
                        if (l_intQuestionCount == answertext.size()) {
                            int start = 0;
                            List<SQLHkMasters> questions = db.getAllRecords(l_strSitetypeidId, l_strSiteRole);
                            // First pass: the placeholder "Select" stops the submit for that
                            // question. Otherwise the answer's image flag from the answer master
                            // is compared with the flag found in the image master for the same
                            // question and answer; when they differ, the question is treated as
                            // still needing a picture and the submit stops.
                            for (SQLHkMasters hkquestion : questions) {

                                if (answertext.get(start).equals("Select")) {
                                    Toast.makeText(getApplicationContext(), "Please Select Answer For Question " + hkquestion.getM_strTypeValue(), Toast.LENGTH_LONG).show();
                                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                    linearLayout.setVisibility(View.GONE);
                                    return;
                                } else {
                                    String l_strAnsweridforQuestion = db.getAnswerID(hkquestion.getM_strTypeID(), answertext.get(start));
                                    String l_strImageFlagforAnswer = db.getflagForImageinAnswermaster(hkquestion.getM_strTypeID(), l_strAnsweridforQuestion);
                                    String l_strImageFlagforimage = db.getflagForImageinImagemaster(hkquestion.getM_strTypeID(), l_strAnsweridforQuestion);
                                    if (!l_strImageFlagforAnswer.equals(l_strImageFlagforimage)) {
                                        Toast.makeText(getApplicationContext(), "Please Take Picture For Question " + hkquestion.getM_strTypeValue(), Toast.LENGTH_LONG).show();
                                        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                        linearLayout.setVisibility(View.GONE);
                                        return;
                                    }
                                }
                                start++;
                            }
                            JSONObject jObj;
                            List<JSONObject> list = new ArrayList<JSONObject>();
                            int start2 = 0;
                            // Second pass, after every question passed: builds one object per
                            // question with its type id and the answer id looked up from the
                            // selected text, keeping the same positional pairing with answertext.
                            for (SQLHkMasters hkquestion : questions) {
                                String l_strAnsweridforQuestion = db.getAnswerID(hkquestion.getM_strTypeID(), answertext.get(start2));
                                try {
                                    jObj = new JSONObject();
                                    jObj.put("QuestionTypeID", hkquestion.getM_strTypeID());
                                    jObj.put("AnswerTypeID", l_strAnsweridforQuestion);
                                    list.add(jObj);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                start2++;
                            }
                            String l_strImeiNo = RandomNumberGeneration.GetRandomNumber(this) + "";
                            // The timestamp is local device time in 24-hour "yyyy-MM-dd HH:mm:ss"
                            // form, which is why automatic date and time is required before
                            // submitting.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date d = new Date();
                            String currentTimeStamp = dateFormat.format(d);

                            // These pairs are form-encoded by CommonUtils.getPostDataString in the
                            // task. The Json entry carries a string like
                            // {"results":[{"QuestionTypeID":"7","AnswerTypeID":"21"}]}, one
                            // element per question.
                            HashMap<String, String> postDataParams = new HashMap<String, String>();
                            postDataParams.put("imei", l_strImeiNo);
                            postDataParams.put("ver", app_version);
                            postDataParams.put("action", "submit");
                            postDataParams.put("role", l_strSiteRole);
                            postDataParams.put("siteId",l_strSiteId);
                            postDataParams.put("lat", m_strLat);
                            postDataParams.put("lon", m_strLon);
                            postDataParams.put("timestamp_ts", currentTimeStamp);
                            postDataParams.put("custid", l_strCustId);
                            postDataParams.put("remark", l_strRemark);
                            postDataParams.put("sitetype", l_strSiteType);
                            try {
                                JSONArray results = new JSONArray(list);
                                JSONObject resultsObject = new JSONObject();
                                resultsObject.put("results", results);

                                postDataParams.put("Json", resultsObject.toString());
                            }
                            catch (Exception e){
                                e.printStackTrace();

                            }

                            // The dialog is shown before the task starts and cannot be dismissed
                            // by touch or back, so no second submit can start until
                            // SubmitHKQuestionAsyncTask.onPostExecute dismisses it.
                            progressUpdateOfflineData = new ProgressDialog(this);
                            progressUpdateOfflineData.setMessage("Please wait while updating details");
                            progressUpdateOfflineData.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressUpdateOfflineData.setIndeterminate(true);
                            progressUpdateOfflineData.setProgress(0);
                            progressUpdateOfflineData.setCancelable(false);
                            progressUpdateOfflineData.setCanceledOnTouchOutside(false);
                            progressUpdateOfflineData.show();
                            // The task posts the answers, stores the reply, and on a "Success"
                            // reply starts the picture uploads through
                            // ServerReplyActionForFileSubmit.
                            SubmitHKQuestionAsyncTask submitTask = new SubmitHKQuestionAsyncTask();
                            submitTask.execute(postDataParams);
                        }
                    }

                }
            }
        }
        catch (Exception ex){ex.printStackTrace(); }
    }

    /**
     * return the image path count for send to server to save in db
     */
    private int getImagepathcount(){
        // Opens the helper and returns its count of rows in the image master table.
        SQLConHkMasters db = new SQLConHkMasters(this);
        db.open();
        return  db.getcountinimagemaster();
    }

    /*
         Upload every stored image that still exists on the device, with its question and answer IDs
         @param m_strServerReply
    */
    private void ServerReplyActionForFileSubmit(String m_strServerReply){
        // Each row's value is the file path, its type id the question id and its extra the answer
        // id, the layout written by saveImageWithQuestionID. One upload task starts per row whose
        // file still exists, and all of them share one imei value and one timestamp; rows whose
        // file is gone are skipped and stay in the table.
        try {
            String l_strImeiNo = RandomNumberGeneration.GetRandomNumber(this) + "";
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = new Date();
            String currentTimeStamp = dateFormat.format(d);
            SQLConHkMasters db = new SQLConHkMasters(this);
            db.open();
            List<SQLHkMasters> questions = db.getAllImagepathnamewithquestionID();
            for (SQLHkMasters cn : questions) {
                String m_strImageFileName = cn.getM_strTypeValue();
                String m_strQuestionID = cn.getM_strTypeID();
                String m_strAnswerID = cn.getM_strTypeExtra();

                File imgFile = new File(m_strImageFileName);
                if (imgFile.exists()) {
                    SendResponseAsyncTask uploadTask = new SendResponseAsyncTask();
                    // Argument order must match the reads in SendResponseAsyncTask.doInBackground:
                    // imei, question id, path, answer id, timestamp, site id, customer id.
                    uploadTask.execute(l_strImeiNo, m_strQuestionID, m_strImageFileName, m_strAnswerID,currentTimeStamp,l_strSiteId,l_strCustId);
                }
            }
        }catch (Exception e){}
    }
    /**
     * Remove the image path from the DB after the file is submitted to the server
     * @param filePath
     */
    private void DeleteImagePathFromDB(String filePath) {
        // Deletes the image master row matching this path; called only after the upload reply is
        // exactly "Success" and the file itself was removed.
        try {
            SQLConHkMasters dbcon = new SQLConHkMasters(this);
            dbcon.open();
            dbcon.DeleteFromDBForImage("imagemaster_im", filePath);
            dbcon.close();
        }catch (Exception e){}
    }

    /**
     * Delete File From phone storage after file successfully sumbit to server
     * @param filePath
     */
    private void DeleteImageFromInternallyMemory(String filePath) {
        // A missing file is skipped silently; the outcome of delete() is only printed, and the
        // caller goes on to remove the database row either way.
        try {
            File file = new File(filePath);
            if (file.exists()) {
                if (file.delete()) {
                    System.out.println("file Deleted :" + filePath);
                } else {
                    System.out.println("file not Deleted :" + filePath);
                }
            }
        }catch (Exception e){}
    }

    /**
     * Method for Inserting and Updating Data in the Database for table having 2 Field
     * @return
     *
     * */

    public float addRecordToDB(String m_strTypeID, String m_strTypeValue,String tableName) {
        // Two-field insert into the named table through SQLConHkMasters; the float result is
        // always 0.
        SQLConHkMasters db = new SQLConHkMasters(this);
        db.open();
        db.addRecord(new SQLHkMasters(m_strTypeID, m_strTypeValue), tableName);

        return 0;
    }
    /**
     * Method for Inserting and Updating Data in the Database for table having 3 Field
     * @return
     *
     * */

    public float addRecordToDB(String QuestionID, String AnswerID,String AnswerValue,String tableName) {
        // Three-field insert; used for the question master (id, name, site id) and the cycle time
        // table (id, from, to) when masters are loaded.
        SQLConHkMasters db = new SQLConHkMasters(this);
        db.open();
        db.addRecord(new SQLHkMasters(QuestionID, AnswerID,AnswerValue), tableName);
        db.close();

        return 0;
    }
    /**
     * Method for Inserting and Updating Data in the Database for table having 5 Field
     * @return
     *
     * */

    public float addRecordToDB(String QuestionID, String AnswerID,String AnswerValue,String ImageFlag,String imagepath,String tableName) {
        // Five-field insert used for answer master rows; arguments are placed into the
        // SQLHkMasters constructor purely by position.
        SQLConHkMasters db = new SQLConHkMasters(this);
        db.open();
        db.addRecord(new SQLHkMasters(QuestionID, AnswerID,AnswerValue,ImageFlag,imagepath), tableName);
        db.close();

        return 0;
    }

    /**
     * Method for Deleting All Data from Database of any table
     */
    public float DeleteFromDB(String tableName) {
        // Clears all rows of the named table through SQLConCMDBMasters, a different helper from
        // the SQLConHkMasters used for inserts and reads elsewhere here.
        SQLConCMDBMasters db = new SQLConCMDBMasters(this);
        db.open();
        db.deleteAllRecords(tableName);

        db.close();

        return 0;

    }


    /**
     * Build a question label, answer spinner and picture buttons for every stored question
     * @param l_strServerReply
     */
    private void serverreplyAction(String l_strServerReply){

        // For each stored question it appends, in order, a label, a hidden EditText holding the
        // question id, a spinner of answers, a row with View Picture and Take Picture buttons
        // (both hidden at first) and a 2-pixel divider; the listeners read the question id back
        // from the hidden field.
        try{
            // Finalization and garbage collection are requested before the views are built.
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
            SQLConHkMasters db = new SQLConHkMasters(this);
            db.open();

            // Typeface loaded from the bundled font asset; it is applied only on the Hindi branch.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "MANGAL.TTF");

            getSharedPreferences(PREFS_NAME, 0);
            String l_strLanguage = "English";


            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins for the picture buttons: 20 px left, right and bottom.
            buttonParams.setMargins(20, 0, 20, 20);
            int start2=0,index=0;
            // Question order from getAllRecords fixes the order of spinners in ll, which both
            // submit paths rely on when pairing answers with questions.
            List<SQLHkMasters> questions = db.getAllRecords(l_strSitetypeidId,l_strSiteRole);

            for (SQLHkMasters cn : questions) {
                index++;start2++;
                final int currentIndex = index;
                final String m_strQuestionname = cn.getM_strTypeValue();
                String m_strTypeID = cn.getM_strTypeID();

                LinearLayout.LayoutParams layoutParams;
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // Each question label gets 40 px margins on the left, top and right.
                layoutParams.setMargins(40, 40, 40, 0);
                TextView m_txtQuestion = new TextView(this);
                m_txtQuestion.setText(m_strQuestionname);
                m_txtQuestion.setTextSize(16);
                if (l_strLanguage.equals("Hindi")) {
                    m_txtQuestion.setTypeface(typeface);
                } else {
                    m_txtQuestion.setTypeface(null, Typeface.BOLD);

                }
                m_txtQuestion.setLayoutParams(layoutParams);

                GradientDrawable gdquestion = new GradientDrawable();
                gdquestion.setShape(GradientDrawable.RECTANGLE);
                gdquestion.setColors(new int[]{Color.WHITE, Color.WHITE, Color.WHITE});
                gdquestion.setStroke(2, Color.parseColor("#3F51B5"));
                gdquestion.setCornerRadius(15);

                ll.addView(m_txtQuestion);

                final EditText txtQid= new EditText(this);
                txtQid.setText(m_strTypeID);
                txtQid.setVisibility(View.GONE);
                ll.addView(txtQid);

                LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,100);
                spinnerParams.setMargins(20, 0, 20, 40);

                final Spinner dynamicSpinner = new Spinner(this);
                // Spinner ids count from 1 with the question position.
                dynamicSpinner.setId(start2);
                dynamicSpinner.setLayoutParams(spinnerParams);
                List<String> c = new ArrayList<String>();

                db.open();
                List<String> answers = db.getAllAnswer(cn.getM_strTypeID(), l_strSitetypeidId);
                // A placeholder is inserted at position 0 so a fresh spinner starts on it; the
                // submit checks and the selection listener compare against the English "Select"
                // text.
                if (l_strLanguage.equals("Hindi"))
                    answers.add(0, "\u091a\u0941\u0928\u0924\u0947 \u0939\u0948\u0902");
                else
                    answers.add(0, "Select");
                final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, answers);
                dynamicSpinner.setAdapter(dataAdapter);
                try {
                    // The default answer for this question is looked up with the "p_SiteId" value;
                    // when one exists, its text is found in the adapter and selected. Lookup
                    // errors only skip the default.
                    String c_defaultvalue = db.getDefaultvalue(cn.getM_strTypeID(), l_strSitetypeidIdForDefaultvalue);

                    if (c_defaultvalue != null && !c_defaultvalue.equals("")) {
                        int defaultposition = dataAdapter.getPosition(c_defaultvalue);
                        dynamicSpinner.setSelection(defaultposition);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();}
                ll.addView(dynamicSpinner);
                LinearLayout buttonLayout = new LinearLayout(this);
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
                final Button btnTakePicture1 = new Button(this);
                btnTakePicture1.setId(index+1);
                btnTakePicture1.setText("View Picture");
                btnTakePicture1.setTextColor(Color.WHITE);
                btnTakePicture1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                btnTakePicture1.setBackgroundResource(R.drawable.buttoncall);
                btnTakePicture1.setVisibility(View.GONE);
                btnTakePicture1.setLayoutParams(buttonParams);

                buttonLayout.addView(btnTakePicture1);

                btnTakePicture1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Log.i("TAG","index :"+currentIndex);
                            SQLConHkMasters db = new SQLConHkMasters(getApplicationContext());
                            db.open();
                            // The stored path for this question comes from the image master; an
                            // empty result means no picture yet and produces a toast instead of
                            // the popup.
                            String l_strImagepathagainstquestion = db.getImagePathagainstquestion(txtQid.getText().toString());
                            String l_strQuestion = m_strQuestionname;
                            if (l_strImagepathagainstquestion.equals(""))
                                Toast.makeText(getApplicationContext(), "Please First Take Picture for Question " + l_strQuestion, Toast.LENGTH_LONG).show();
                            else
                                showimageonpopup(l_strImagepathagainstquestion);
                        }catch (Exception ex){ex.printStackTrace();}
                    }
                });

                LinearLayout.LayoutParams cBoxParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                cBoxParams.setMargins(0, 0, 0, 20);
                final Button btnTakePicture = new Button(this);
                btnTakePicture.setId(index+1);
                btnTakePicture.setText("Take Picture");
                btnTakePicture.setTextColor(Color.WHITE);
                btnTakePicture.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                btnTakePicture.setBackgroundResource(R.drawable.buttoncall);
                btnTakePicture.setVisibility(View.GONE);
                btnTakePicture.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.i("TAG","index :"+currentIndex);
                        try {

                            // Records which question and which answer the picture belongs to
                            // before any permission prompt or camera launch, so onActivityResult
                            // can attach the returned path even after the permission round trip.
                            m_strQuestionIDForImage = txtQid.getText().toString();
                            m_strSpinnerSelectAnswer = dynamicSpinner.getSelectedItem().toString();
                            // Runtime permissions apply from API 23; below that the camera
                            // activity is launched directly.
                            if (Build.VERSION.SDK_INT >= 23) {
                                permissionStatus = getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);

                                // Both camera and storage must already be granted to go straight
                                // to the camera; one missing permission triggers the request flow
                                // for both.
                                if (ActivityCompat.checkSelfPermission(DynamicQuestionHKNewActivity.this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(DynamicQuestionHKNewActivity.this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED) {
                                    proceedAfterPermission();
                                } else {
                                    /*Rationale should be shown: explain and request again*/
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(DynamicQuestionHKNewActivity.this, permissionsRequired[0]) || ActivityCompat.shouldShowRequestPermissionRationale(DynamicQuestionHKNewActivity.this, permissionsRequired[1])) {
                                        //Show Information about why you need the permission
                                        AlertDialog.Builder builder = new AlertDialog.Builder(DynamicQuestionHKNewActivity.this);
                                        builder.setTitle("Need Multiple Permissions");
                                        builder.setMessage("This app needs Camera and Storage permissions.");
                                        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                ActivityCompat.requestPermissions(DynamicQuestionHKNewActivity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                                            }
                                        });
                                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                        builder.show();
                                    }

                                    /*Permission was asked before and no rationale is shown: send the user to the app settings*/
                                    else if (permissionStatus.getBoolean(permissionsRequired[0], false)) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(DynamicQuestionHKNewActivity.this);
                                        builder.setTitle("Need Multiple Permissions");
                                        builder.setMessage("This app needs Camera and Storage permissions.");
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
                                    }
                                    /*First request*/
                                    else {
                                        //just request the permission
                                        ActivityCompat.requestPermissions(DynamicQuestionHKNewActivity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                                    }

                                    // Records that permissions were asked for, after every branch
                                    // that did not already have them; this flag drives the
                                    // settings branch on a later tap.
                                    SharedPreferences.Editor editor = permissionStatus.edit();
                                    editor.putBoolean(permissionsRequired[0], true);
                                    editor.commit();
                                }

                            } else {

                                //open image menu
                                SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                                SharedPreferences.Editor editor = settings.edit();
                                Intent i;
                                String m_strCamType = settings.getString("CamerType", "");
                                // Camera2 picks PhotoIntentV4Activity; any other saved value,
                                // including empty, picks PhotoIntentV3Activity. The p_AtmId extra
                                // is passed on to the camera activity.
                                if (m_strCamType.equals("Camera2")) {
                                    i = new Intent(getBaseContext(), PhotoIntentV4Activity.class);
                                } else {
                                    i = new Intent(getBaseContext(), PhotoIntentV3Activity.class);

                                }
                                i.putExtra("p_AtmId", l_strAtmId);
                                startActivityForResult(i, GALLERY_INTENT_CALLED);
                            }
                        }
                        catch (Exception ex){
                            Toast.makeText(getApplicationContext(),"Something went wrong with camera please try again.",Toast.LENGTH_LONG).show();
                            ex.printStackTrace(); }
                    }
                });
                buttonLayout.addView(btnTakePicture);
                ll.addView(buttonLayout);

                ImageView imageViewLine1 = new ImageView(this);
                LinearLayout.LayoutParams hrb1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                hrb1.setMargins(0,0,0,0);

                imageViewLine1.setLayoutParams(hrb1);
                imageViewLine1.setBackgroundColor(Color.parseColor("#cccccc"));
                ll.addView(imageViewLine1);

                dynamicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,int pos, long id) {
                        // Reacts to each selection: an answer whose image flag is "Y" shows both
                        // picture buttons; another real answer deletes any picture already stored
                        // for this question and hides the buttons; the placeholder only hides
                        // them.
                        String l_strSelectedAnswer = dynamicSpinner.getSelectedItem().toString();
                        String l_strQuestionID = txtQid.getText().toString();
                        if (!l_strSelectedAnswer.equals("Select")) {
                            SQLConHkMasters db = new SQLConHkMasters(getApplicationContext());
                            db.open();
                            String m_strFlagForImage = db.getImageFlagwithanswer(l_strQuestionID, l_strSelectedAnswer);
                            if (m_strFlagForImage.equals("Y")) {
                                btnTakePicture1.setVisibility(View.VISIBLE);
                                btnTakePicture.setVisibility(View.VISIBLE);
                            } else {
                                db.open();
                                m_strQuestionIDForImage = txtQid.getText().toString();
                                // Clearing the stored picture when the answer no longer needs one
                                // keeps the image-master flag consistent with the answer chosen at
                                // submit time.
                                if (db.getQuestionflag(m_strQuestionIDForImage) > 0) {
                                    db.DeleteFromDBForQuestion("imagemaster_im", m_strQuestionIDForImage);
                                }
                                btnTakePicture1.setVisibility(View.GONE);
                                btnTakePicture.setVisibility(View.GONE);
                            }
                        }else if(l_strSelectedAnswer.equals("Select")){
                            btnTakePicture1.setVisibility(View.GONE);
                            btnTakePicture.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {


                    }
                });

            }
        }catch(Exception e){e.printStackTrace();}
    }
    /**
     * Launches the chosen camera activity after permissions are in place; the same choice logic as
     * the pre-23 branch of Take Picture: Camera2 maps to PhotoIntentV4Activity, anything else to
     * PhotoIntentV3Activity.
     */
    private void proceedAfterPermission() {
        //We've got the permission, now we can proceed further

        try {
            //open image menu
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            Intent i;
            String m_strCamType = settings.getString("CamerType", "");
            if (m_strCamType.equals("Camera2")) {
                i = new Intent(getBaseContext(), PhotoIntentV4Activity.class);
            } else {
                i = new Intent(getBaseContext(), PhotoIntentV3Activity.class);
            }
            i.putExtra("p_AtmId", l_strAtmId);
            startActivityForResult(i, GALLERY_INTENT_CALLED);
        }catch (Exception e){}
    }

    /**
     * Shows the picture at the given path in a dialog built from the pop_upimage layout with no
     * title; the button labelled "Cancel" is a positive button whose handler does nothing beyond
     * the default dismissal.
     */
    private void showimageonpopup(final String file){

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            final AlertDialog dialog = builder.create();

            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.pop_upimage, null);
            ImageView goProDialogImage = (ImageView) dialogLayout.findViewById(R.id.goProDialogImage);
            goProDialogImage.setImageBitmap(BitmapFactory.decodeFile(file));
            dialog.setView(dialogLayout);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();

            /*When Dialog is show and created manipulate the size of the imageview*/
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    //here you can get the view of the dialog and change width/height etc...
                    ImageView goProDialogImage = (ImageView) dialog.findViewById(R.id.goProDialogImage);

                    //get image from path and get width and height of image
                    Bitmap l_objBitmap= BitmapFactory.decodeFile(l_strFilePathName);
                    float l_fltImageViewWidth = goProDialogImage.getWidth();
                    int l_intImageheight =l_objBitmap.getHeight();
                    int l_intImageWidth =l_objBitmap.getWidth();

                    //get the scale to set image view keeping the ratio
                    float l_fltImageViewHeightNew =l_fltImageViewWidth * l_intImageheight / l_intImageWidth;
                    //Set the Width and height and set to image view
                    goProDialogImage.setLayoutParams(new LinearLayout.LayoutParams(Math.round(l_fltImageViewWidth), Math.round(l_fltImageViewHeightNew)));
                }
            });
        }catch (Exception ex){}
    }

    /**
     * Offline save: after the automatic-time and remark checks, saving is allowed only inside the
     * reporting cycle window, only when no pending offline data for another site blocks it, and
     * only once per site while a pending Checklist entry exists.
     */
    public void onClickSubmitResponseLater(View v) {
        try {

            if(!isTimeAutomatic(DynamicQuestionHKNewActivity.this)){
                Toast.makeText(DynamicQuestionHKNewActivity.this, "Please enable Automatic Date & Time in your phone settings to continue.", Toast.LENGTH_LONG).show();

            } else {
                EditText txtremrk = (EditText) findViewById(R.id.txt_remark);
                final String l_strRemark = txtremrk.getText().toString();
                if (l_strRemark.equals("")) {
                    Toast.makeText(DynamicQuestionHKNewActivity.this, "Please Enter Remark.", Toast.LENGTH_LONG).show();

                } else {
                    //get the current time and Check the cycle time to confirm user
                    Calendar currCal = Calendar.getInstance();

                    String l_strFromHour = "", l_strFromMinute = "", l_strToHour = "", l_strToMinute = "";

                    SQLConHkMasters db = new SQLConHkMasters(this);
                    db.open();
                    List<SQLHkMasters> cycletimes = db.getCycleTime();

                    // With no cycle rows the user is told they are outside cycle time.
                    if (cycletimes.size() <= 0) {
                        Toast.makeText(getApplicationContext(), "You Are Not in Cycle time", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The loop overwrites the four values on each row, so only the last cycle
                    // row's from-hour, from-minute, to-hour and to-minute are used.
                    for (SQLHkMasters cn : cycletimes) {
                        l_strFromHour = cn.getM_strTypeID();
                        l_strFromMinute = cn.getM_strTypeValue();
                        l_strToHour = cn.getM_strTypeExtra();
                        l_strToMinute = cn.getM_strTypeExtra1();
                    }

                    // Start and end are today's date at the cycle hours and minutes. Example: from
                    // 9:00 to 18:30 with the clock at 10:15 passes the check. The comparisons are
                    // strict, and a window whose end is earlier than its start never matches.
                    Calendar CycleStartCalTime = Calendar.getInstance();
                    CycleStartCalTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(l_strFromHour));
                    CycleStartCalTime.set(Calendar.MINUTE, Integer.parseInt(l_strFromMinute));
                    CycleStartCalTime.set(Calendar.SECOND, 00);

                    Calendar CycleEndCalTime = Calendar.getInstance();
                    CycleEndCalTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(l_strToHour));
                    CycleEndCalTime.set(Calendar.MINUTE, Integer.parseInt(l_strToMinute));
                    CycleEndCalTime.set(Calendar.SECOND, 00);
                    if (currCal.after(CycleStartCalTime) && currCal.before(CycleEndCalTime)) {

                        //check the offline data table for all data if data for SiteID then no save
                        //if data for the other SiteID then Please Send the Data For Offline First
                        SQLConOfflineDataView dbOfflineData = new SQLConOfflineDataView(this);
                        dbOfflineData.open();
                        // Reads offline table rows filtered by this site, status "N" and the
                        // current cycle name, through readDistinctEntry.
                        Cursor cursor = dbOfflineData.readDistinctEntry("offlineupdatemaster_ofum", "refid_ofum", l_strSiteId, "status_ofum", "N", "cyclename_ofum", l_strCycleName);
                        String LastCycleName = "";
                        int count = cursor.getCount();
                        int columnCount = cursor.getColumnCount();

                        // After this loop LastCycleName holds column 1 of the last row read.
                        cursor.moveToFirst();
                        // The inner loop reads the same column on each pass, so after both loops
                        // LastCycleName holds column 1 of the last row read.
                        for (int j = 0; j < count; j++) {
                            for (int k = 0; k < columnCount; k++) {
                                LastCycleName = cursor.getString(1);
                            }
                            cursor.moveToNext();
                        }


                        // When rows exist and the last cycle name differs from the current one,
                        // column 0 is compared with this site id; a different site stops the save
                        // until offline data is sent.
                        if (count > 0 && !LastCycleName.equals(l_strCycleName)) {
                            String l_strSiteIDForOtherSite = cursor.getString(0);
                            if (!l_strSiteId.equals(l_strSiteIDForOtherSite)) {
                                Toast.makeText(getApplicationContext(), "Please First Update offline Data", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }

                        DatabaseHandler db2 = new DatabaseHandler(this);
                        // Counts pending rows for this site in the Checklist module; any count
                        // above zero means answers were already queued and refuses a second save.
                        long l_intCount = db2.countforDublicateEntry("offlineupdatemaster_ofum", "refid_ofum", l_strSiteId, "status_ofum", "N", "modulename_ofum","Checklist");

                        if (l_intCount == 0) {

                            saveAnswers();

                        } else {
                            Toast.makeText(getApplicationContext(), "For This SiteID Already Given Answer For Offline Process", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "You Are Not in Cycle time", Toast.LENGTH_LONG).show();
                    }
                }
            }

        }catch (Exception e){}

    }

    /**
     * Reads the automatic-time setting from Settings.Global from API 17 and from Settings.System
     * before that; a missing value defaults to 0, which counts as not automatic.
     */
    public static boolean isTimeAutomatic(Context c) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        } else {
            return Settings.System.getInt(c.getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
        }
    }


    public void saveAnswers() {
        try{
            // Walks the question container for the offline path; any error is swallowed.
            LinearLayout llayout =  (LinearLayout)findViewById(R.id.linearLayout10);
            loopQuestions(llayout);
        }catch (Exception e){}
    }

    private void loopQuestions(ViewGroup parent) {
        try{
            List<String> answertext = new ArrayList<String>();
            // Each Spinner child appends its answer; when the list length reaches the stored
            // question count, the full list goes to addRecordToDBForOffline. Example: with 3
            // questions the call happens on the third spinner.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View v = parent.getChildAt(i);
                if (v instanceof Spinner) {
                    String ans = ((Spinner)v).getSelectedItem().toString();

                    SQLConHkMasters db = new SQLConHkMasters(this);
                    db.open();
                    int l_intQuestionCount = db.getQuestionCount(l_strSitetypeidId,l_strSiteRole);
                    answertext.add(ans);
                    //get the all question count and add it to add record if it is less then answer rest of processing no processing

                    if (l_intQuestionCount == answertext.size())
                        addRecordToDBForOffline(answertext);
                }
            }

        }catch (Exception e){}
    }

    private void addRecordToDBForOffline(List<String> answertext){
        try {
            String l_strImeiNo = RandomNumberGeneration.GetRandomNumber(this) + "";
            EditText txtremrk = (EditText) findViewById(R.id.txt_remark);
            String l_strRemark = txtremrk.getText().toString();


            // Parameters are built here as a query string with each value escaped by Uri.encode,
            // because this string is stored as-is and sent later from the offline table rather
            // than encoded at send time.
            String Param = "imei=" + Uri.encode(l_strImeiNo) + "&ver=" + Uri.encode(app_version) + "&custid=" + Uri.encode(l_strCustId) + "" +
                    "&action=submit&siteId=" + Uri.encode(l_strSiteId) + "&role=" + Uri.encode(l_strSiteRole) + "&lat=" + Uri.encode(m_strLat) + "&lon=" + Uri.encode(m_strLon) +
                    "&remark=" + Uri.encode(l_strRemark) + "&sitetype="+Uri.encode(l_strSiteType);

            SQLConHkMasters db2 = new SQLConHkMasters(this);
            db2.open();
            int start = 0;
            List<SQLHkMasters> questions = db2.getAllRecords(l_strSitetypeidId,l_strSiteRole);
            // Same two checks as the online submit: the "Select" placeholder stops the save, and a
            // mismatch between the answer's image flag and the image master's flag means a
            // required picture is missing.
            for (SQLHkMasters cn : questions) {

                if(answertext.get(start).equals("Select")){
                    Toast.makeText(getApplicationContext(), "Please Select Answer For Question "+cn.getM_strTypeValue(), Toast.LENGTH_LONG).show();
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    linearLayout.setVisibility(View.GONE);

                    return;

                }else {
                    String l_strAnsweridforQuestion = db2.getAnswerID(cn.getM_strTypeID(),answertext.get(start));
                    String l_strImageFlagforAnswer = db2.getflagForImageinAnswermaster(cn.getM_strTypeID(),l_strAnsweridforQuestion);
                    String l_strImageFlagforimage =db2.getflagForImageinImagemaster(cn.getM_strTypeID(),l_strAnsweridforQuestion);

                    if(!l_strImageFlagforAnswer.equals(l_strImageFlagforimage)){
                        Toast.makeText(getApplicationContext(), "Please Take Picture For Question "+cn.getM_strTypeValue(), Toast.LENGTH_LONG).show();
                        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        linearLayout.setVisibility(View.GONE);

                        return;
                    }

                }

                start++;

            }

            JSONObject jObj ;
            List<JSONObject> list = new ArrayList<JSONObject>();
            int start2 = 0;
            // Builds the same per-question objects as the online path, pairing answers with
            // questions by position.
            for (SQLHkMasters cn2 : questions) {

                String l_strAnsweridforQuestion = db2.getAnswerID(cn2.getM_strTypeID(),answertext.get(start2));
                try {

                    jObj = new JSONObject();
                    jObj.put("QuestionTypeID", cn2.getM_strTypeID());
                    jObj.put("AnswerTypeID", l_strAnsweridforQuestion);
                    list.add(jObj);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                start2++;

            }


            try {
                JSONArray results = new JSONArray(list);
                JSONObject resultsObject = new JSONObject();
                resultsObject.put("results", results);

                // The JSON string is escaped and appended as the Json parameter, giving a string
                // of the form ...&sitetype=X&Json=%7B%22results%22...
                Param=Param + "&Json="+Uri.encode(resultsObject.toString());
            }
            catch (Exception e){
                e.printStackTrace();

            }
            // The queued record names module "Checklist" and the online submit endpoint, so a
            // later sender can replay it; the file path is empty because pictures are queued
            // separately after this task completes.
            String m_strSiteId = l_strSiteId,
                    m_strModuleName = "Checklist",
                    m_strSiteType = l_strSiteType,
                    l_strfolderpath = "MDQuestionSubmit2.action",
                    m_strCycleName = l_strCycleName;

            SendResponseAsyncTaskofflineUpdate offlineTask = new SendResponseAsyncTaskofflineUpdate();
            offlineTask.execute(m_strModuleName,m_strSiteId,l_strfolderpath,Param,"",m_strSiteType,m_strCycleName);

        }catch (Exception e){}
    }
    public void
    ServerReplyStore(String l_strServerReply){
        try{
            // An empty reply means the request or its parsing failed, so it is shown as the
            // connection message; either way the text is displayed and saved under
            // ServerReplyStoreRA.
            if (l_strServerReply.equals("")) {
                l_strServerReply = "Your internet connection is not working. Please check your Data Connection.";
            }


            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();

            TextView lblMessage = (TextView) findViewById(R.id.lblServerReply);
            lblMessage.setText("Last Server Reply: " + l_strServerReply);
            editor.putString("ServerReplyStoreRA", l_strServerReply);
            editor.commit();
        }catch (Exception e){}
    }
    public void ServerReplyActionofflineupdate(String m_strServerReply){
        try{

            // Runs on the UI thread after the answers were queued. Each stored picture row becomes
            // its own offline record for MDFileUpload.action in module "FILE/PICTURE", carrying
            // the question and answer ids in an unescaped parameter string and the file path as
            // the file to send.
            ServerReplyStore(m_strServerReply);
            //queue every stored image for offline upload

            String l_strImeiNo = RandomNumberGeneration.GetRandomNumber(this) + "";
            String l_strSiteID =l_strSiteId;
            String Param="";

            SQLConHkMasters db = new SQLConHkMasters(this);
            db.open();
            List<SQLHkMasters> questions = db.getAllImagepathnamewithquestionID();
            for (SQLHkMasters cn : questions) {
                String m_strImageFileName =cn.getM_strTypeValue();
                String m_strQuestionID =cn.getM_strTypeID();
                String m_strAnswerID =cn.getM_strTypeExtra();

                Param = "action=submit&imei=" + l_strImeiNo + "&ver=" + app_version + "&siteId=" +l_strSiteId + "&role=" + l_strSiteRole + "&QuestionID="+m_strQuestionID+"&anserID="+m_strAnswerID+"&custid=" + l_strCustId+"&sitetype="+l_strSiteType;

                try {

                    addOfflineDatatoDB("FILE/PICTURE", l_strSiteID, "MDFileUpload.action",Param ,m_strImageFileName,l_strSiteType,l_strCycleName);


                }catch (Exception e){e.printStackTrace();}
            }

            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();

            // Maps special replies to registration state: "UpdateApp" and "Unregister" mark the
            // device unregistered, "Registered" stores a timestamp and the registered state; the
            // resulting text is then shown in a toast.
            if (l_strServerReply.equals("")) {
                l_strServerReply = "Your internet connection is not working. Please check your Data Connection.";
            }
            if (l_strServerReply.equals("UpdateApp")) {
                editor.putString("RegisterStatus", "UnRegistered");
                editor.commit();
                l_strServerReply = "Please Update Application";
            }
            if (l_strServerReply.equals("Unregister")) {
                editor.putString("RegisterStatus", "UnRegistered");
                editor.commit();
            }
            if (l_strServerReply.equals("Registered")) {
                try {
                    Date datenow = new Date();
                    java.sql.Timestamp tsnow = new java.sql.Timestamp(datenow.getTime());
                    editor.putString("DeviceRegistrationTS", new java.sql.Timestamp(datenow.getTime()).toString());
                    editor.putString("RegisterStatus", "Registered");
                    editor.commit();
                    l_strServerReply = "Successfully Registered";
                }catch (Exception e){e.printStackTrace();}
            }
            Toast.makeText(this, l_strServerReply, Toast.LENGTH_LONG).show();
        }catch (Exception e){}
    }

    /**
     * Inserts one row into offlineupdatemaster_ofum holding module, reference id, endpoint,
     * parameter string, file path, site type and cycle name; always returns 0.
     */
    private float addOfflineDatatoDB(String String_ModuleName, String String_ReferenceID, String String_Linkname, String String_Paramstring, String filepathname,String m_strSiteType,String m_strCycleName) {
        SQLConOfflineDataView dbcon = new SQLConOfflineDataView(this);
        dbcon.open();
        dbcon.addRecord(new OfflineDataView(String_ModuleName,String_ReferenceID, String_Linkname, String_Paramstring,filepathname,m_strSiteType,m_strCycleName), "offlineupdatemaster_ofum");
        return 0;
    }

    /**
     * Logs the pair and shows it in a long toast near the top of the screen, offset 25 px right
     * and 400 px down.
     */
    private void storeAnswer(String strQuestion,String strAnswer){
        try {
            Log.w("ANDROID DYNAMIC VIEWS:", "Question: "+strQuestion+" * Answer: "+strAnswer);
            final Toast toast = Toast.makeText(DynamicQuestionHKNewActivity.this, strQuestion+" * Answer: "+strAnswer, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 25, 400);
            toast.show();
        }catch (Exception e){}
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Make sure the request was successful
        if (resultCode == RESULT_OK) {
            if (null == data) {
                return;
            }

            if (requestCode == GALLERY_INTENT_CALLED ) {
                // picture taken by the camera activity
                Uri originalUri = data.getData();
                // The camera activity returns the saved path in the "File_Path" extra; this sets
                // both the path used for storing and the name that signals a new picture.
                try {
                    l_strTakePicFilePath = data.getStringExtra("File_Path");
                    File img = new File(l_strTakePicFilePath);
                    TakePicfilenamefordisplay = img.getName();
                    l_strFilePathName = l_strTakePicFilePath;

                } catch (Exception e) {
                }

                // A content or file URI in the result, when present and resolvable, overwrites
                // l_strFilePathName; failures, including no URI, are ignored and keep the extra's
                // path.
                try {
                    String MyPath = getPath(this, originalUri);
                    l_strFilePathName = MyPath;
                    File img2 = new File(MyPath);
                    Browsefilenamefordisplay = img2.getName();

                } catch (Exception ex) {
                }

            }else if (requestCode == GALLERY_KITKAT_INTENT_CALLED) {
                // Android access is granted

                try {

                    // Persistable read and write access is taken on the returned URI so the path
                    // stays usable after the activity restarts; a SecurityException just leaves
                    // the previous paths.
                    Uri treeUri = data.getData();
                    getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    String l_strSmartFilePath = FilePickUtils.getSmartFilePath(DynamicQuestionHKNewActivity.this, treeUri);
                    l_strTakePicFilePath = l_strSmartFilePath;
                    l_strFilePathName = l_strSmartFilePath;
                    File img = new File(l_strTakePicFilePath);
                    Browsefilenamefordisplay = img.getName();

                } catch (SecurityException secEx) {
                }

            }
            // A non-empty picture name means a path to store; the question and answer recorded
            // when Take Picture was tapped decide the row.
            if(!TakePicfilenamefordisplay.equals("")){
                try {
                    SQLConHkMasters db = new SQLConHkMasters(this);
                    db.open();
                    String  l_strAnswerID= db.getAnswerID(m_strQuestionIDForImage,m_strSpinnerSelectAnswer);
                    //Check for image if image already exist then update using Questio ID and add new id not then simply save record
                    if(db.getQuestionflag(m_strQuestionIDForImage)==0){
                        //image not availaable
                        saveImageWithQuestionID(m_strQuestionIDForImage, l_strTakePicFilePath,l_strAnswerID);
                    }else{
                        db.DeleteFromDBForQuestion("imagemaster_im",m_strQuestionIDForImage);
                        //then update
                        saveImageWithQuestionID(m_strQuestionIDForImage, l_strTakePicFilePath,l_strAnswerID);
                    }
                    db.close();
                    File file = new File(l_strTakePicFilePath);
                    // Size is reported in kilobytes of 1,000 bytes using integer division:
                    // 2,345,678 bytes gives "2345kb".
                    long megaBytes = file.length();
                    megaBytes = megaBytes/1000;
                    l_strFilePathName = l_strTakePicFilePath;
                    l_strFileSize = String.valueOf(megaBytes)+"kb";

                }catch (Exception ex){ex.printStackTrace();}
            }
        }
    }

    /**
     * Row layout: type id holds the question id, value the file path and extra the answer id,
     * matching what ServerReplyActionForFileSubmit and ServerReplyActionofflineupdate read back.
     */
    private void saveImageWithQuestionID(String m_strQuestionIDForImage, String l_strTakePicFilePath,String l_strAnswerID) {
        try {
            SQLConHkMasters dbcon = new SQLConHkMasters(this);
            dbcon.open();
            dbcon.addRecordwithImage(new SQLHkMasters(m_strQuestionIDForImage, l_strTakePicFilePath,l_strAnswerID), "imagemaster_im");
        }catch (Exception e){}
    }

    /**
     * Resolves a content URI through the "_data" column of its provider, or returns a file URI's
     * path directly; any other scheme, a failed query or an empty cursor gives null.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {

        if("content".equalsIgnoreCase(uri.getScheme()))
        {
            String[] projection = { "_data" };
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if(cursor.moveToFirst()){
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {}
        }
        else if("file".equalsIgnoreCase(uri.getScheme()))
        {
            return uri.getPath();
        }

        return null;
    }

    //Location and Location Listener Class
    private boolean isGooglePlayServicesAvailable() {
        // On any status other than SUCCESS, Play services' own error dialog is shown with request
        // code 0 and false is returned.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS)
            return true;
        else {
            GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
            return false;
        }
    }

    /* Code to initialize the location request */

    protected void createLocationRequest() {
        try {
            // High-accuracy updates every 10 s, never more often than every 5 s.
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }catch (Exception e){}
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            Log.d(TAG, "onStart fired ..............");
            // Connecting here leads to onConnected, which starts updates; onStop disconnects, so
            // updates run only while the activity is visible.
            mGoogleApiClient.connect();
        }catch (Exception e){}
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            Log.d(TAG, "onStop fired ..............");
            mGoogleApiClient.disconnect();
        }catch (Exception e){}
        // Logs whether the client is still connected after the disconnect request.
        Log.d(TAG, "isConnected ...............: " + (mGoogleApiClient != null && mGoogleApiClient.isConnected()));
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected - isConnected ...............: " + mGoogleApiClient.isConnected());
        try {
            // Updates can only be requested once the client is connected, so they start from this
            // callback.
            startLocationUpdates();
        }catch (Exception e){}
    }

    /*method for start location update*/
    protected void startLocationUpdates() {
        try {
            // Without location permission the SecurityException is swallowed and no fixes arrive,
            // leaving the coordinates empty for submissions.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }catch (SecurityException e){}
        Log.d(TAG, "Location update started ..............: ");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "Connection failed: " + connectionResult.toString());
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            Log.d(TAG, "Firing onLocationChanged..............................................");
            // Each fix replaces the stored location and time, then updateUI copies the coordinates
            // into the fields that submissions send.
            mCurrentLocation = location;
            mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
            try {
                updateUI();
            }catch (SecurityException e){}
        }catch (Exception e){}
    }


    /**
     * Treats a location as mocked only from API 18, where isFromMockProvider exists; earlier
     * versions and null locations give false.
     */
    public static boolean isMockLocation(Location location) {
        if (Build.VERSION.SDK_INT >= 18) {
            return location != null && location.isFromMockProvider();
        }
        return false;
    }

    /*method for set location in UI*/
    private void updateUI() {
        try {
            Log.d(TAG, "UI update initiated .............");
            // A null location leaves the previous coordinates in place.
            if (null != mCurrentLocation) {
                String lat = String.valueOf(mCurrentLocation.getLatitude());
                String lng = String.valueOf(mCurrentLocation.getLongitude());
                m_strLat = lat;
                m_strLon = lng;
                TextView m_txtEnterlocation = (TextView) findViewById(R.id.lblcurrentlocation);
                m_txtEnterlocation.setText("Location: " + lat + "," + lng);
            } else {
                Log.d(TAG, "location is null ...............");
            }
        }catch (Exception e){}
    }


    @Override
    protected void onPause() {
        try {
            super.onPause();
            // Updates stop on pause and restart in onResume only when the client is still
            // connected.
            stopLocationUpdates();
        }catch (SecurityException e){}
    }

    /* method for stop location service*/
    protected void stopLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }catch (Exception e){e.printStackTrace();}
        Log.d(TAG, "Location update stopped .......................");
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                startLocationUpdates();
                Log.d(TAG, "Location update resumed .....................");
            }
        }catch (SecurityException e){}
    }

    /*Show the alert When Location Turn off by users*/
    public boolean isLocationEnabled() {

        // Returns true only when both the GPS and network providers are enabled; otherwise it
        // shows a non-dismissable-by-touch dialog whose OK opens location settings, and returns
        // false at once without waiting for the user.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gps_enabled && network_enabled) {
            return true;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("UnoPoint requires Location Services to be Active");
        dialog.setMessage("To continue using this application, Please enable: \n 1) Location Services \n 2) GPS");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(myIntent);
            }
        });
        Dialog noGPS = dialog.create();
        noGPS.setCanceledOnTouchOutside(false);
        noGPS.show();
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            try {
                // allgranted becomes true only if every result is granted; the first denial breaks
                // out with false, and an empty result array, such as from an interrupted request,
                // also leaves it false.
                boolean allgranted = false;
                for (int h = 0; h < grantResults.length; h++) {
                    if (grantResults[h] == PackageManager.PERMISSION_GRANTED) {
                        allgranted = true;
                    } else {
                        allgranted = false;
                        break;
                    }
                }

                if (allgranted) {

                    proceedAfterPermission();

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(DynamicQuestionHKNewActivity.this, permissionsRequired[0]) || ActivityCompat.shouldShowRequestPermissionRationale(DynamicQuestionHKNewActivity.this, permissionsRequired[1])) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DynamicQuestionHKNewActivity.this);
                    builder.setTitle("Need Multiple Permissions");
                    builder.setMessage("This app needs Camera and Storage permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(DynamicQuestionHKNewActivity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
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
                    Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){}
        }
    }

/*Send imag and other data to server*/
    private class SendResponseAsyncTask extends AsyncTask<String, Integer, Double> {
        /**
         * m_strUploadReply is per task, so concurrent uploads each judge their own reply rather
         * than the shared activity field.
         */
        String  m_strIMEI = "" ,m_strQuestionID = "" ,m_strFilePathName = "" ,l_strAnswerID="",currentTimeStamp="",l_strSiteID="",l_strCustID="",m_strUploadReply="";
        protected void onPreExecute(){
            myProgress = 0;
        }
        int myProgress;
        @Override
        protected Double doInBackground(String... param) {
            // Parameter order is fixed by the caller: imei, question id, file path, answer id,
            // timestamp, site id, customer id.
            m_strIMEI = param[0];
            m_strQuestionID = param[1];
            m_strFilePathName = param[2];
            l_strAnswerID = param[3];
            currentTimeStamp = param[4];
            l_strSiteID = param[5];
            l_strCustID = param[6];

            // Empty answer or question ids are sent as "0".
            if(l_strAnswerID.equals(""))
                l_strAnswerID ="0";
            if(m_strQuestionID.equals(""))
                m_strQuestionID ="0";
            postData(param[0]);
            return null;
        }

        protected void onPostExecute(Double result) {
            // m_strUploadReply is this task's own reply, set at the end of postData. Only an
            // exact "Success" deletes the local file and then its image-master row.
            if (!m_strUploadReply.equals("")) {
                if (m_strUploadReply.equals("Success")) {
                    DeleteImageFromInternallyMemory(m_strFilePathName);
                    DeleteImagePathFromDB(m_strFilePathName);
                }
            }
        }
        protected void onProgressUpdate(Integer... progress){
            progressBar.setProgress(progress[0]);
        }
        public void postData(String valueIWantToSend) {

            // The fields are joined into a query-style string only so the loop below can split
            // them into separate text parts.
            String l_strParam = "action=submit&imei="+m_strIMEI+"&ver="+app_version+"&siteId="+l_strSiteID+""
                    + "&role="+l_strSiteRole+"&QuestionID="+m_strQuestionID+"&anserID="+l_strAnswerID+"&timestamp_ts="+currentTimeStamp
                    +"&custid="+l_strCustID+"&sitetype="+l_strSiteType;

            String attachmentName = "m_strFile";
            String crlf = "\r\n";
            String twoHyphens = "--";
            // The boundary is five asterisks around the current time in milliseconds, giving a
            // marker that changes per request.
            String boundary =  "*****"+Long.toString(System.currentTimeMillis())+"*****";

            // The part's filename is the last "/"-separated segment of the path, e.g. "IMG_1.jpg"
            // for "/sdcard/pics/IMG_1.jpg".
            String l_strFileNameSplit []=m_strFilePathName.split("/");
            int l_intFileListCount =l_strFileNameSplit.length;
            try
            {
                int l_intFileListCount1 =  l_intFileListCount - 1;

                File sourceFile = new File(m_strFilePathName);
                FileInputStream fileInputStream = new FileInputStream(sourceFile);
                URL url = new URL("https://" + server_ipname + "/MDFileUpload.action");
                HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
                try {
                    SSLContext sc;

                    // Initialising with null managers makes the context use the platform's default
                    // key and trust managers.
                    sc = SSLContext.getInstance("TLS");
                    sc.init(null, null, new java.security.SecureRandom());
                    c.setSSLSocketFactory(sc.getSocketFactory());
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                // Allow Inputs & Outputs
                c.setDoInput(true);
                c.setDoOutput(true);
                c.setUseCaches(false);

                // Set HTTP method to POST
                c.setRequestMethod("POST");

                c.setRequestProperty("Connection", "Keep-Alive");
                c.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
                // The boundary in the header must be the same string written between parts below.
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                DataOutputStream dataOutputStream = new DataOutputStream(c.getOutputStream());
                dataOutputStream.writeBytes(twoHyphens + boundary + crlf);
                // Append file data to the request payload
                dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName + "\"; filename=\"" + l_strFileNameSplit[l_intFileListCount1] + "\"" + crlf);
                // Set type to "image/jpeg" for .jpg files
                dataOutputStream.writeBytes("Content-Type: image/jpeg" + crlf);
                dataOutputStream.writeBytes("Content-Transfer-Encoding: binary" + crlf);
                dataOutputStream.writeBytes(crlf);
                // Reads in chunks of at most 1 MB sized by available(); when available() reports
                // 0, the zero-length read returns 0 and the loop ends.
                int maxBufferSize = 1024 * 1024;
                int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                int  bytesRead;
                byte[] buffer = new byte[bufferSize];
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0)
                {
                    dataOutputStream.write(buffer, 0, bufferSize);
                    bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                // The blank line closes the file part before the text parts begin.
                dataOutputStream.writeBytes(crlf);
                // Append other parts by splitting with "&"
                String[] stringElements = l_strParam.split("&");
                // Each name=value pair becomes its own text part. A value must not contain "&" or
                // "=", or the split cuts it. An empty value gives an empty part.
                for (String element : stringElements)
                {
                    dataOutputStream.writeBytes(twoHyphens + boundary + crlf);
                    // Split by "=" to add Content-Disposition and write the data payload
                    String[] nameAndValue = element.split("=", -1);
                    dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + nameAndValue[0] + "\"" + crlf);
                    dataOutputStream.writeBytes("Content-Type: text/plain" + crlf);
                    dataOutputStream.writeBytes(crlf);
                    dataOutputStream.writeBytes(nameAndValue[1]);
                    dataOutputStream.writeBytes(crlf);
                }

                // Write final boundary and End multipart/form-data
                dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);

                // Get / Write output to the server
                InputStream responseStream = c.getInputStream();
                String result = this.convertStreamToString(responseStream);



                // End streams
                fileInputStream.close();
                responseStream.close();
                dataOutputStream.flush();
                dataOutputStream.close();

                String m_StrReply = "";
                try {
                    JSONObject jObj = new JSONObject(result);
                    JSONArray jArray = jObj.getJSONArray("results");
                    // The reply is the "Reply" field of the last element in "results"; an
                    // unparsable body leaves it empty, which onPostExecute treats as no result.
                    for (int i = 0; i < jArray.length(); i++) {
                        m_StrReply = jArray.getJSONObject(i).getString("Reply");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                m_strUploadReply = m_StrReply;



            }
            catch (Exception ex)
            {
                Log.e("MultipartRequest", "Multipart Form Upload Error");
                ex.printStackTrace();
                // Any failure in opening, writing or reading stores the connection message, which
                // is not "Success", so the file and its row are kept.
                m_strUploadReply = "Your internet connection is not working. Please check your Data Connection.";
            }}

        /**
         * To convert the InputStream to String we use the BufferedReader.readLine()
         * method. We iterate until the BufferedReader return null which means
         * there's no more data to read. Each line will appended to a StringBuilder
         * and returned as String.
         * */
        private String convertStreamToString(InputStream is) {

            // Lines are concatenated without separators, which JSON parsing tolerates.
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
    @Override
    public void onConnectionSuspended(int arg0) {
    }
    /*send parameter to server*/
    private class SubmitHKQuestionAsyncTask extends AsyncTask<HashMap<String, String>, Integer, Double> {
        String m_strIMEI = "",m_strTicketID = "",m_strFilePathName = "",l_strFileTypeID = "";
        protected void onPreExecute(){
            myProgress = 0;
        }
        int myProgress;
        @Override
        protected Double doInBackground(HashMap<String,String>... param) {
            // Progress moves to 30 before the request, to 60 after the reply is parsed, and to 100
            // in onPostExecute.
            while (myProgress < 30){
                myProgress++;
                publishProgress(myProgress);
            }
            postData(param[0]);
            return null;
        }
        protected void onPostExecute(Double result) {
                // The reply is shown and saved before the dialog closes; an empty reply is shown
                // as the connection message.
                ServerReplyStore(l_strServerReply);
                progressUpdateOfflineData.dismiss();
            while (myProgress < 100) {
                myProgress++;
                publishProgress(myProgress);
            }
            // Only a "Success" reply, in any letter case, starts the picture uploads, so failed
            // submits keep all pictures stored.
            if (l_strServerReply.equalsIgnoreCase("Success")) {
                try {
                    ServerReplyActionForFileSubmit(l_strServerReply);
                } catch (Exception e) {
                }
            }
        }

        protected void onProgressUpdate(Integer... progress){
            progressBar.setProgress(progress[0]);
        }
        public void postData(HashMap<String,String> params) {

            String https_url = "https://" + server_ipname + "/MDQuestionSubmit2.action";
            URL url;
            String response = "";
            try {
                url = new URL(https_url);

                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                //Connecting the server
                try {
                    SSLContext sc;

                    sc = SSLContext.getInstance("TLS");
                    sc.init(null, null, new java.security.SecureRandom());
                    // Default key and trust managers, as in the upload task.
                    conn.setSSLSocketFactory(sc.getSocketFactory());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Now open connection
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();

                //passing the parameter values
                BufferedWriter writer = new BufferedWriter
                        (new OutputStreamWriter(os, "UTF-8"));
                // The map is form-encoded as UTF-8 key=value pairs joined by "&".
                writer.write(new CommonUtils().getPostDataString(params));

                //now flush and close the writer
                writer.flush();
                writer.close();
                os.close();

                //Getting the response Code to get the reply from the server
                int responseCode = conn.getResponseCode();


                // A non-200 status leaves the response empty, which fails JSON parsing and stores
                // an empty reply.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

                    String line;
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                } else {
                    response = "";

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String m_StrReply="";
            try {
                JSONObject jObj = new JSONObject(response);
                JSONArray jArray = jObj.getJSONArray("results");
                // The reply kept is the "Reply" field of the last element in "results".
                for (int i = 0; i < jArray.length(); i++) {
                    m_StrReply=jArray.getJSONObject(i).getString("Reply");
                }
            }catch (JSONException e){
                e.printStackTrace();}
            l_strServerReply = m_StrReply;

            while (myProgress < 60){
                myProgress++;
                publishProgress(myProgress);
            }

        }


        /**
         * Joins entries as URL-encoded key=value pairs with "&" between them; URLEncoder turns a
         * space into "+", so {remark="a b"} becomes "remark=a+b". HashMap iteration order decides
         * the pair order.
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





/*store the answers in the offline table*/
    private class SendResponseAsyncTaskofflineUpdate extends AsyncTask<String, Integer, Double> {
        String m_strModuleName ="", m_strReferenceID ="", m_strLinkName ="", m_strParameterString="",m_strFilePathName = "",m_strSiteType = "",m_strCycleName = "";

        protected void onPreExecute(){
            myProgress = 0;
        }
        int myProgress;
        @Override
        protected Double doInBackground(String... param) {
            while (myProgress < 40){
                myProgress++;
                publishProgress(myProgress);
            }
            // Parameter order: module, reference id, endpoint, parameter string, file path, site
            // type, cycle name.
            m_strModuleName = param[0];
            m_strReferenceID = param[1];
            m_strLinkName = param[2];
            m_strParameterString = param[3];
            m_strFilePathName = param[4];
            m_strSiteType = param[5];
            m_strCycleName = param[6];
            postData(param[0]);
            return null;
        }

        protected void onPostExecute(Double result) {
            ServerReplyActionofflineupdate(l_strServerReply);
        }
        protected void onProgressUpdate(Integer... progress){
            progressBar.setProgress(progress[0]);
        }
        public void postData(String valueIWantToSend) {

            try {
                // The record is stored with an empty file path even when one was passed, since
                // pictures get their own records afterwards.
                addOfflineDatatoDB(m_strModuleName, m_strReferenceID, m_strLinkName, m_strParameterString, "", m_strSiteType, m_strCycleName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The reply is set to "Success" unconditionally once the insert was attempted, and
            // onPostExecute passes it on.
            l_strServerReply = "Success";

            while (myProgress < 100){
                myProgress++;
                publishProgress(myProgress);
            }
        }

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
     * Downloads the checklist masters from MDSiteMaster.action and rewrites the local question,
     * answer, image and cycle time tables, then rebuilds the question views.
     */
    private class GetMastersDataAsyncTask extends AsyncTask<HashMap<String, String>, Integer, Double> {
        String  m_strIMEI = "" ,m_strTableName = "";
        protected void onPreExecute(){
            myProgress = 0;
        }
        int myProgress;
        @Override
        protected Double doInBackground(HashMap<String,String>... param) {
            CommonUtils commonUtils = new CommonUtils();
            postData(param[0]);

            return null;
        }
        protected void onPostExecute(Double result) {

            //Rebuild the question views
            serverreplyAction(l_strServerReply);
        }
        protected void onProgressUpdate(Integer... progress){
            progressBar.setProgress(progress[0]);
        }
        public void postData(HashMap<String,String> params) {
            String https_url = "https://" +server_ipname+"/MDSiteMaster.action";
            URL url;
            String response = "";

            try{
                url = new URL(https_url);

                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                //Connecting the server
                try {
                    SSLContext sc;

                    sc = SSLContext.getInstance("TLS");
                    sc.init(null, null, new java.security.SecureRandom());
                    conn.setSSLSocketFactory(sc.getSocketFactory());
                }
                catch(Exception e){
                    e.printStackTrace();
                }                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();

                //passing the parameter values
                BufferedWriter writer = new BufferedWriter
                        (new OutputStreamWriter(os, "UTF-8"));
                writer.write(new CommonUtils().getPostDataString(params));

                //now flush and close the writer
                writer.flush();
                writer.close();
                os.close();

                //Getting the response Code to get the reply from the server
                int responseCode=conn.getResponseCode();

                if (responseCode == HttpsURLConnection.HTTP_OK){
                    BufferedReader br=new BufferedReader(new InputStreamReader((conn.getInputStream())));

                    String line;
                    while ((line =br.readLine()) != null) {
                        response+= line;
                    }
                }
                else {
                    response="";

                }

            } catch (Exception e) {
                e.printStackTrace();
            }


//Read the questions, answers and cycle times and store them in the master tables
            try {
                // All four tables are cleared before parsing, so an empty or unparsable response
                // leaves them empty, and an error partway leaves only the rows stored before it.
                DynamicQuestionHKNewActivity.this.DeleteFromDB("hkquestionmaster_qm");
                DynamicQuestionHKNewActivity.this.DeleteFromDB("hkanswermaster_am");
                DynamicQuestionHKNewActivity.this.DeleteFromDB("imagemaster_im");
                DynamicQuestionHKNewActivity.this.DeleteFromDB("Reportingcycletime_rctm");

                JSONObject jObj = new JSONObject(response);

                // Each element carries "id", "value" (question text), "SiteId", and "sub", a
                // string that is itself JSON holding a "QuestionsAnswer" array of answer id,
                // answer text and image flag.
                JSONArray jArray = jObj.getJSONArray("QuestionWithAnswer");
                String questionId = "", l_strSiteID="";
                String questionname = "";
                String  subquestionText="";
                for (int i = 0; i < jArray.length(); i++) {

                    questionId = jArray.getJSONObject(i).getString("id");
                    subquestionText=jArray.getJSONObject(i).getString("sub");

                    JSONObject subquestion=new JSONObject(subquestionText);

                    JSONArray questionsAnswers = subquestion.getJSONArray("QuestionsAnswer");
                    List<String>  questionsAnswerTypeidlist  =new ArrayList<String>(),
                            questionsAnswertypevaluelist = new ArrayList<String>(),
                            questionsImageFlaglist = new ArrayList<String>();
                    for (int j = 0; j <questionsAnswers.length(); j++) {
                        questionsAnswerTypeidlist.add(questionsAnswers.getJSONObject(j).getString("QuestionsAnsweretypeid"));
                        questionsAnswertypevaluelist.add(questionsAnswers.getJSONObject(j).getString("QuestionsAnswertypevalue"));
                        questionsImageFlaglist.add(questionsAnswers.getJSONObject(j).getString("QuestionsImageFlag"));
                    }
                    l_strSiteID =jArray.getJSONObject(i).getString("SiteId");
                    questionname=jArray.getJSONObject(i).getString("value");

                    // Question row: question id, question text and site id.
                    DynamicQuestionHKNewActivity.this.addRecordToDB(""+questionId,""+questionname,""+l_strSiteID,"hkquestionmaster_qm");

                    for (int k = 0; k <questionsAnswerTypeidlist.size(); k++) {

                        // Answer row by position: answer type id, answer text, question id, image
                        // flag and site id fill the constructor's five slots in order.
                        DynamicQuestionHKNewActivity.this.addRecordToDB(""+questionsAnswerTypeidlist.get(k),""+questionsAnswertypevaluelist.get(k),questionId,""+questionsImageFlaglist.get(k),""+l_strSiteID,"hkanswermaster_am");
                    }

                }


                // Each cycle time row stores its id with the "from" and "to" strings.
                JSONArray cycletimes = jObj.getJSONArray("CycleTime");
                for (int i = 0; i < cycletimes.length(); i++) {
                    DynamicQuestionHKNewActivity.this.addRecordToDB(""+cycletimes.getJSONObject(i).getString("id"),""+cycletimes.getJSONObject(i).getString("from"),""+cycletimes.getJSONObject(i).getString("to"),"Reportingcycletime_rctm");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The shared reply is reset to empty here, before onPostExecute rebuilds the views.
            if(!"".equals(null))
                l_strServerReply ="";


        }

    }

}
