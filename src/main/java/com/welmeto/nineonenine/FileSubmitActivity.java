/*
 * Lets the user pick a JPEG from the device or capture one through a camera activity, then do one
 * of three things with it. It can send the file to the server as a multipart HTTPS POST, queue it
 * in a local offline table for later sending, or, when launched with CalledForFilePath set to
 * "True", hand the chosen path and size back through shared preferences and finish. onCreate
 * starts GetMastersDataAsyncTask, which fetches the file-type list, rewrites the
 * filetypemaster_ftm table and fills the type spinner from it; the spinner listener then records
 * the chosen type id. onActivityResult sets the path and size fields that the submit handlers
 * read. The background tasks report their outcome through the shared l_strServerReply field, which
 * their onPostExecute hands to ServerReplyAction for the reply label, preferences and a toast.
 */
package com.welmeto.nineonenine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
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
 * TargetApi KITKAT covers the API 19 calls ACTION_OPEN_DOCUMENT and takePersistableUriPermission.
 * onClickFileUpload checks SDK_INT before using them, and the persist step runs only for the
 * request code that branch sends.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class FileSubmitActivity extends AppCompatActivity {

    /**
     * Preferences file used by every method here for the camera choice (CamerType), the hand-back
     * keys TicketLogFilePath and TicketLogFileSize, the last server reply and RegisterStatus.
     */
    public static final String PREFS_NAME = "UnoPointGeoPosition";

    private static final int FILE_SELECT_CODE = 0;


    /**
     * Code 0 is used by both camera activities and the pre-KitKat chooser, so onActivityResult
     * handles them in one branch, trying the camera's File_Path extra first and then the returned
     * URI.
     */
    private static final int GALLERY_INTENT_CALLED = 0;
    private static final int GALLERY_KITKAT_INTENT_CALLED = 1;

    /**
     * Both send tasks drive this bar: 1 to 40 before their work, then up to 100 once it is done.
     */
    ProgressBar progressBar;

    /**
     * Path of the file to submit; an empty string means nothing has been chosen, and both submit
     * handlers stop with a toast in that case.
     */
    String l_strFilePathName = "";
    /**
     * Size text such as "12kb", set by onActivityResult and written to preferences in hand-back
     * mode.
     */
    String l_strFileSize = "";
    /**
     * Path returned by a camera activity; the KitKat picker branch also writes it so both path
     * fields agree.
     */
    String l_strTakePicFilePath = "";
    /**
     * Written by the background tasks and read by their onPostExecute on the main thread; it is
     * the only channel carrying a task's result back to the screen.
     */
    String l_strServerReply = "";
    /**
     * Taken from the p_Role extra and sent as the role parameter.
     */
    String l_strSiteRole = "";


    SharedPreferences settings;

    /**
     * Both values come from string resources in onCreate: the host used for the two HTTPS
     * endpoints, and the version sent as ver.
     */
    String server_ipname = "";
    String app_version = "";

    /**
     * Set by spinnerCommonListner to the chosen type's id and sent as FileCategoryID.
     */
    String l_strFileTypeID = "";

    /**
     * A non-empty camera name tells onActivityResult that the last result came from a camera; a
     * picked file resets it to "".
     */
    String TakePicfilenamefordisplay = "";
    String Browsefilenamefordisplay = "";

    /**
     * "True" switches both submit buttons to hand-back mode, where the path is stored and the
     * screen closes without contacting the server.
     */
    String l_strCalledForFilePath="";

    String l_strTicketID="";  //NOTE: l_strTicketID holds the SiteId
    String l_strRole="";
    String l_strSiteId="";
    /**
     * Filled from the same p_SiteId extra as l_strTicketID.
     */
    String l_strSitetypeidId="";
    String l_strCustId = "";
    /**
     * Passed on to the camera activity as p_AtmId by onClickTakePic.
     */
    String l_strAtmId= "";
    /**
     * Site type and cycle name are stored with each offline row, and the site type is also sent as
     * sitetype in a direct upload.
     */
    String l_strSiteType = "";
    String l_strCycleName = "";

    private Activity mActivity;

    private Toolbar mToolbar;
    /**
     * Kept so that choosing one camera can uncheck the other; both are null until
     * onCreateOptionsMenu has run.
     */
    private MenuItem itemCam1, itemCam2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_submit);
        // A failure while setting up the toolbar is swallowed, and the rest of onCreate still
        // runs.
        try{
            mActivity = this;
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            mToolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(mToolbar);

        }catch(Exception e){
        }



        server_ipname =getString(R.string.server_ipname);
        app_version =getString(R.string.app_version);

        progressBar=(ProgressBar) findViewById(R.id.progressbar_Horizontal);
        // The bar starts empty; the send tasks move it later.
        progressBar.setProgress(0);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);

        Bundle extras = getIntent().getExtras();
        // With no extras, every site field keeps its "" default.
        if (extras !=null) {
            l_strTicketID = extras.getString("p_SiteId");
            l_strSiteRole = extras.getString("p_Role");
            l_strSiteId = extras.getString("p_SiteName");
            l_strSitetypeidId = extras.getString("p_SiteId");
            l_strCustId = extras.getString("p_CustId");
            l_strAtmId = extras.getString("p_AtmId");
            l_strSiteType = extras.getString("p_SiteType");
            l_strCycleName = extras.getString("p_CycleName");

            try {
                // Read with a "" default, so the equals("True") test below has a value when the
                // key is absent.
                l_strCalledForFilePath=extras.getString("CalledForFilePath","");
            }
            catch (Exception e) {

            }

        }

        // The value from RandomNumberGeneration is sent under the imei key here and in both submit
        // paths.
        String m_imie = "" + RandomNumberGeneration.GetRandomNumber(this);
        HashMap<String, String> l_userData = new HashMap<String, String>();

        String l_strCriteria = "filetype";

        l_userData.put("imei", m_imie);
        l_userData.put("ver", app_version);
        l_userData.put("criteria", l_strCriteria);


        // The request (imei, ver, criteria=filetype) runs off the main thread; its onPostExecute
        // fills the type spinner.
        new GetMastersDataAsyncTask().execute(l_userData);

        // The site value sits in a hidden EditText; both submit handlers still read it for the
        // empty check and as the reference value.
        EditText l_settktid = (EditText) findViewById(R.id.tktid);
        l_settktid.setText(l_strSiteId);
        l_settktid.setVisibility(View.GONE);

        TextView l_setTktlabel = (TextView) findViewById(R.id.lbltktid);
        l_setTktlabel.setText("Site ID: " + l_strSiteId);

        // In hand-back mode nothing is sent to the server, so the site label and the file type
        // picker are hidden.
        if(l_strCalledForFilePath.equals("True")){
            TextView l_vwSitetktid = (TextView) findViewById(R.id.lbltktid);
            l_vwSitetktid.setVisibility(View.GONE);

            TextView l_vwSiteFileType= (TextView) findViewById(R.id.lblSpinFileType);
            l_vwSiteFileType.setVisibility(View.GONE);

            Spinner l_vwSpinSiteFileType= (Spinner) findViewById(R.id.spinSelectFileType);
            l_vwSpinSiteFileType.setVisibility(View.GONE);

        }


    }

    /**
     * Ticks the stored camera choice. An empty value defaults to Camera1 and is written back; any
     * other unknown value leaves both items unchecked.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu to add items to action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_options_menu, menu);


        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        if (menu != null) {

            itemCam1 = menu.findItem(R.id.Cam1);
            itemCam2 = menu.findItem(R.id.Cam2);


            String camertype;


            camertype = settings.getString("CamerType", "");
            if (camertype.equals("") || camertype.equals("Camera1")) {
                itemCam1.setChecked(true);
                editor.putString("CamerType", "Camera1");
                editor.commit();

            } else if (camertype.equals("Camera2")) {
                itemCam2.setChecked(true);
                editor.putString("CamerType", "Camera2");
                editor.commit();

            }
        }
        return true;
    }

    /**
     * Ticks the chosen camera, unticks the other, and persists the choice with a synchronous
     * commit so the next take-picture tap reads it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        SharedPreferences settings = getSharedPreferences(PREFS_NAME,
                0);
        SharedPreferences.Editor editor = settings.edit();

        switch (item.getItemId()) {
            case R.id.Cam1:

                itemCam2.setChecked(false);
                item.setChecked(true);
                editor.putString("CamerType", "Camera1");
                editor.commit();
                Toast.makeText(getBaseContext(),"you have preferred Camera1 For Taking Picture" ,Toast.LENGTH_LONG).show();
                return true;
            case R.id.Cam2:

                itemCam1.setChecked(false);
                item.setChecked(true);
                editor.putString("CamerType", "Camera2");
                editor.commit();
                Toast.makeText(getBaseContext(),"you have preferred Camera2 For Taking Picture" ,Toast.LENGTH_LONG).show();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads a File_Path extra from the launching intent and works out its length in thousands of
     * bytes.
     */
    @Override
    public void onResume()
    // After a pause OR at startup
    {
        super.onResume();

        String l_strPath="";
        long l_lngLength;
        //get intent information
        try{
            Bundle extras = getIntent().getExtras();
            l_strPath = "";
            if(extras != null)
            {
                l_strPath= extras.getString("File_Path");
            }

            // When the extra is absent, l_strPath is null and new File throws
            // NullPointerException, which the catch swallows.
            File l_fleObj =new File(l_strPath);

            l_lngLength = l_fleObj.length()/1000;
        }
        catch(Exception e)
        {

        }

    }

    /**
     * Starts PhotoIntentV4Activity when CamerType is "Camera2" and PhotoIntentV3Activity
     * otherwise, including when nothing is stored. The result comes back under code 0 with a
     * File_Path extra.
     */
    public void onClickTakePic(View view) {

        Intent l_intent;

        SharedPreferences settings = getSharedPreferences(PREFS_NAME,
                0);
        SharedPreferences.Editor editor = settings.edit();

        String camertype;

        camertype = settings.getString("CamerType", "");

        if (camertype.equals("Camera2")) {
            l_intent = new  Intent(getBaseContext(),PhotoIntentV4Activity.class);
        } else {
            l_intent = new  Intent(getBaseContext(),PhotoIntentV3Activity.class);
        }

        l_intent.putExtra("p_AtmId",l_strAtmId);

        startActivityForResult(l_intent, GALLERY_INTENT_CALLED);

    }

    /**
     * Same camera launch as onClickTakePic, but without the p_AtmId extra.
     */
    public void onClickTakePicV2(View view) {

        Intent l_intent;

        SharedPreferences settings = getSharedPreferences(PREFS_NAME,
                0);
        SharedPreferences.Editor editor = settings.edit();

        String camertype;

        camertype = settings.getString("CamerType", "");

        if (camertype.equals("Camera2")) {
            l_intent = new Intent(getBaseContext(), PhotoIntentV4Activity.class);
        } else {
            l_intent = new Intent(getBaseContext(), PhotoIntentV3Activity.class);
        }

        startActivityForResult(l_intent, GALLERY_INTENT_CALLED);

    }


    /**
     * Uploads at once. The order of checks is: a file is chosen, then the hand-back mode, then a
     * non-empty site value, then a chosen file type.
     */
    public void onClickSubmitResponse(View view) {

        if(l_strFilePathName.equals("")){
            Toast.makeText(getApplicationContext(), "Please Browse file for Upload", Toast.LENGTH_LONG).show();
        }
        else
        {

            // Hand-back mode stores the path and size and closes the screen; no type or site
            // checks apply.
            if(l_strCalledForFilePath.equals("True")){
                SharedPreferences settings = getSharedPreferences(PREFS_NAME,
                        0);
                SharedPreferences.Editor editor = settings.edit();

                editor.putString("TicketLogFilePath", l_strFilePathName);
                editor.putString("TicketLogFileSize", l_strFileSize);

                editor.commit();

                finish();

            }
            else  {

                //Checking whether tkt entered is proper
                String l_strTktId_et = ((EditText) findViewById(R.id.tktid))
                        .getText().toString(); //Ticket Id
                // getText().toString() does not return null, so the length test is what rejects an
                // empty value.
                if (l_strTktId_et != null && l_strTktId_et.length() == 0) {
                    Toast.makeText(getApplicationContext(),
                            "Please enter proper Site ID", Toast.LENGTH_LONG).show();
                    return;
                }

                //Checking FileType Spinner is Selected
                Spinner spnSelectFileType = (Spinner) findViewById(R.id.spinSelectFileType);
                String l_strSiteFileType = "";
                // getSelectedItem() is null when the spinner has no rows. The resulting exception
                // is caught, the type stays "", and the "Select" check below lets it through.
                try {
                    l_strSiteFileType = spnSelectFileType.getSelectedItem()
                            .toString();
                } catch (Exception e) {

                }
                // The spinner text is MyData.toString(), so a server entry whose value is "Select"
                // acts as the placeholder.
                if (l_strSiteFileType.equals("Select")) {
                    Toast.makeText(getApplicationContext(),
                            "Please select File/Picture Type", Toast.LENGTH_LONG)
                            .show();
                    return;
                }


                // Clears the reply label and the stored reply before the new upload starts.
                ServerReplyStore("");

                String m_strTktId, m_imie, m_strCurrentTime;

                EditText tktid = (EditText) findViewById(R.id.tktid);
                m_strTktId = tktid.getText().toString(); //Ticket Id

                m_imie = "" + RandomNumberGeneration.GetRandomNumber(this);

                //To get the current date time
                SimpleDateFormat l_sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");

                // Formats the current local time as year-month-day and 24-hour time, sent as
                // timestamp_ts.
                Date l_res = new Date(System.currentTimeMillis());

                m_strCurrentTime = l_sdf.format(l_res);

                // The argument order must match the params[0] to params[4] reads in
                // SendResponseAsyncTask.doInBackground.
                new SendResponseAsyncTask().execute(m_imie, m_strTktId, l_strFilePathName,
                        l_strFileTypeID, m_strCurrentTime);
            }
        }

        return;
    }

    /**
     * Both branches limit the choice to JPEG. Below KitKat a chooser for ACTION_GET_CONTENT
     * returns under code 0; otherwise ACTION_OPEN_DOCUMENT returns under code 1, whose grant can
     * be persisted.
     */
    public void onClickFileUpload(View view) {


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){

            Intent l_intent = new Intent();
            l_intent.setType("image/jpeg");
            l_intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(
                    Intent.createChooser(l_intent, "Select File"), GALLERY_INTENT_CALLED);
        }
        else{

            Intent l_intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

            l_intent.addCategory(Intent.CATEGORY_OPENABLE);
            l_intent.setType("image/jpeg");
            startActivityForResult(l_intent, GALLERY_KITKAT_INTENT_CALLED);

        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker, or a result with no Intent, leaves the current selection untouched.
        if (resultCode == Activity.RESULT_OK) {

            if (data == null) {
                return;
            }

            if (requestCode == GALLERY_INTENT_CALLED) {

                Uri selectedfileUri = data.getData();


                try {

                    // A camera result carries its path in File_Path. For a chooser result the
                    // extra is absent, new File(null) throws, and the fields stay as they were.
                    l_strTakePicFilePath=data.getStringExtra("File_Path");

                    File l_fleObj= new File(l_strTakePicFilePath);

                    TakePicfilenamefordisplay =l_fleObj.getName();
                    l_strFilePathName=l_strTakePicFilePath;

                }catch(Exception e){

                }



                try {

                    // A null URI makes getPath throw before the assignment, so a camera result
                    // keeps the path set just above. A resolved URI replaces the path and marks
                    // the selection as a browsed file.
                    l_strFilePathName=getPath(this,selectedfileUri);

                    File l_fleObj= new File(l_strFilePathName);

                    Browsefilenamefordisplay=l_fleObj.getName();
                    TakePicfilenamefordisplay="";

                }catch(Exception e){

                }

            } else if (requestCode == GALLERY_KITKAT_INTENT_CALLED) {
                try {

                    Uri selectedfileUri = data.getData();

                    // Keeps only the read and write grant bits of the result flags, the form
                    // takePersistableUriPermission accepts.
                    final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // Asks to keep the access the picker granted (read, and write where given) to
                    // the picked document beyond this activity. A SecurityException skips the rest
                    // of the block and keeps the previous selection.
                    getContentResolver().takePersistableUriPermission(selectedfileUri, takeFlags);


                    // Both path fields take the path resolved by FilePickUtils.
                    l_strFilePathName=l_strTakePicFilePath = FilePickUtils.getSmartFilePath(this, selectedfileUri);
                    File l_fleObj= new File(l_strFilePathName);

                    Browsefilenamefordisplay=l_fleObj.getName();
                    TakePicfilenamefordisplay="";

                } catch (SecurityException e) {

                }
            }



            TextView fle_namelbl = (TextView) findViewById(R.id.lblfilename);
            TextView fle_sizelbl = (TextView) findViewById(R.id.lblfilesize);

            // A picked file clears TakePicfilenamefordisplay, so this branch is taken only when
            // the last result came from the camera.
            if(!TakePicfilenamefordisplay.equals("")) {
                 fle_namelbl.setText("File/Picture Name: " + TakePicfilenamefordisplay);
                 // Size is in thousands of bytes with integer division, so 2,500 bytes shows as
                 // 2kb and anything under 1,000 bytes shows as 0kb.
                 long l_fleSize = new File(l_strTakePicFilePath).length() / 1000;
                 fle_sizelbl.setText("File/Picture Size: " + String.valueOf(l_fleSize) + "kb");

                l_strFilePathName=l_strTakePicFilePath;
                l_strFileSize= (String.valueOf(l_fleSize) + "kb");

            }
            else
            {
                 fle_namelbl.setText("File/Picture Name: " + Browsefilenamefordisplay);
                 long l_fleSize = new File(l_strFilePathName).length() / 1000;

                 fle_sizelbl.setText("File/Picture Size: " + String.valueOf(l_fleSize) + "kb");
                l_strFileSize=(String.valueOf(l_fleSize) + "kb");

            }


        }
    }

    /**
     * Content URIs are queried for the "_data" column of their first row, and file URIs return
     * their path. Any other scheme, an empty result or an exception (including a null cursor)
     * returns null.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {  "_data"     };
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
     * The parameter shadows the field. The text is shown after "Last Server Reply: " and saved
     * under ServerReplyStoreETA.
     */
    public void ServerReplyStore(String l_strServerReply)
    {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME,
                0);
        SharedPreferences.Editor editor = settings.edit();

        TextView tv=(TextView) findViewById(R.id.lblServerReply);
        tv.setText("Last Server Reply: " + l_strServerReply) ;

        editor.putString("ServerReplyStoreETA", l_strServerReply);
        editor.commit();

    }

    /**
     * Saves the raw reply first. The checks below then read the field l_strServerReply, which
     * every caller in this class passes as the argument, so the toast can show a mapped message
     * while the stored text stays raw.
     */
    public void ServerReplyAction(String strServerReply){

        ServerReplyStore(strServerReply);


        SharedPreferences settings = getSharedPreferences(PREFS_NAME,
                0);
        SharedPreferences.Editor editor = settings.edit();

        // An empty reply, the value a failed parse leaves, becomes a connection error message.
        if(l_strServerReply.equals(""))
        {
            l_strServerReply="Error Connecting Server, Check internet connection";
        }

        // "UpdateApp" marks the device UnRegistered and swaps in an update prompt; "Unregister"
        // also marks it UnRegistered but is shown as sent.
        if(l_strServerReply.equals("UpdateApp"))
        {
            editor.putString("RegisterStatus", "UnRegistered");
            editor.commit();
            l_strServerReply="Please Update Application";

        }




        if(l_strServerReply.equals("Unregister"))
        {
            editor.putString("RegisterStatus", "UnRegistered");
            editor.commit();


        }



        Toast.makeText(FileSubmitActivity.this, l_strServerReply, Toast.LENGTH_LONG).show();


    }

    /**
     * Reads the auto_time setting, from Settings.Global on API 17 and later and from
     * Settings.System before that. A missing value counts as 0, so the answer is false.
     */
    public static boolean isTimeAutomatic(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(context.getContentResolver(), "auto_time", 0) == 1;
        }
        return Settings.System.getInt(context.getContentResolver(), "auto_time", 0) == 1;
    }

    /**
     * Queues the upload instead of sending it. Automatic time must be on before any other check,
     * then the same file, hand-back, site and type checks run as in onClickSubmitResponse.
     */
    public void onClickSubmitResponseLater(View view) {

        if (!isTimeAutomatic(this)) {
            Toast.makeText(this, "Please enable Automatic Date & Time in your phone settings to continue.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        if(l_strFilePathName.equals("")){
            Toast.makeText(getApplicationContext(), "Please Browse file for Upload", Toast.LENGTH_LONG).show();
            return;
        }

        if(l_strCalledForFilePath.equals("True")){
            SharedPreferences settings = getSharedPreferences(PREFS_NAME,
                    0);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString("TicketLogFilePath", l_strFilePathName);
            editor.putString("TicketLogFileSize", l_strFileSize);

            editor.commit();

            finish();
            return;
        }

        //Checking whether tkt entered is proper
        String l_strTktId_et = ((EditText) findViewById(R.id.tktid))
                .getText().toString(); //Ticket Id
        if (l_strTktId_et != null && l_strTktId_et.length() == 0) {
            Toast.makeText(getApplicationContext(),
                    "Please enter proper Site ID", Toast.LENGTH_LONG).show();
            return;
        }

        //Checking FileType Spinner is Selected
        Spinner spnSelectFileType = (Spinner) findViewById(R.id.spinSelectFileType);
        String l_strSiteFileType = "";
        try {
            l_strSiteFileType = spnSelectFileType.getSelectedItem()
                    .toString();
        } catch (Exception e) {

        }
        if (l_strSiteFileType.equals("Select")) {
            Toast.makeText(getApplicationContext(),
                    "Please select File/Picture Type", Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // A spinner entry whose text is "0" forces the type id to "0".
        if (l_strSiteFileType.equals("0")) {
            l_strFileTypeID = "0";
        }

        ServerReplyStore("");

        String m_imie = "" + RandomNumberGeneration.GetRandomNumber(this);

        // Unlike the direct upload, this parameter string has no timestamp_ts or sitetype; it is
        // stored as-is in the offline row with MDFileUpload.action as the link.
        String action_param = "action=submit&imei=" + m_imie + "&ver=" + app_version + "&siteId=" + l_strSiteId
                + "&role=" + l_strSiteRole + "&QuestionID=0&anserID=0&custid=" + l_strCustId
                + "&FileCategoryID=" + l_strFileTypeID + "&subaction=Fileupload2";

        // Store the upload in the offline table to be sent later
        new SendResponseAsyncTaskSubmitLater().execute("FILE/PICTURE", l_strTktId_et, "MDFileUpload.action",
                action_param, l_strFilePathName);
    }

    /**
     * Opens the offline database and adds one row to offlineupdatemaster_ofum with the module,
     * reference, link, parameters, file path, and the current site type and cycle name. It returns
     * 0, and exceptions reach the caller.
     */
    private float addOfflineDatatoDB(String m_strModuleName, String m_strReferenceID, String m_strLinkName,
                                     String m_strParameterString, String m_strFilePathName) {

        SQLConOfflineDataView db;

        db = new SQLConOfflineDataView(this);
        String l_strTableName="offlineupdatemaster_ofum";

        db.open();

        OfflineDataView l_Data=new OfflineDataView(m_strModuleName, m_strReferenceID, m_strLinkName,
                m_strParameterString,m_strFilePathName,  l_strSiteType, l_strCycleName);

        db.addRecord(l_Data, l_strTableName);

        return 0;

    }


    /**
     * Opens the masters database and adds one id/value row to the given table, one call per row.
     */
    public float addRecordToDB(String l_strTypeID, String l_strTypeValue, String l_strTableName) {

        SQLConCMDBMasters db;

        db = new SQLConCMDBMasters(this);

        db.open();
        db.addRecord(new SQLDataMasters(l_strTypeID, l_strTypeValue),
                l_strTableName);

        return 0;

    }

    /**
     * Removes every row from the given masters table; GetMastersDataAsyncTask calls it before
     * refilling.
     */
    public float DeleteFromDB(String l_strTableName) {

        SQLConCMDBMasters db;

        db = new SQLConCMDBMasters(this);

        db.open();
        db.deleteAllRecords(l_strTableName);

        return 0;

    }

    /**
     * Holds one file type row. toString returns the value, so the ArrayAdapter shows it and the
     * submit checks compare against it.
     */
    class MyData {
        String typevalue;
        String typeid;

        public MyData(String typeid, String typevalue) {
            this.typevalue = typevalue;
            this.typeid=typeid;
        }

        public String getTypevalue() {
            return typevalue;
        }

        public void setTypevalue(String typevalue) {
            this.typevalue = typevalue;
        }

        public String getTypeid() {return typeid; }
        public void setTypeid(String typeid) {
            this.typeid = typeid;
        }

        @Override
        public String toString() {
            return typevalue;
        }
    }

    /**
     * Builds spinner rows from the table, using column 0 as the id and column 1 as the value. The
     * loop reads before calling moveToNext, so readEntry must return the cursor on its first row.
     */
    private void PopulateSpinner(final String strTableName) {

        Spinner l_spnSelectFileType = (Spinner) findViewById(R.id.spinSelectFileType);

        SQLConCMDBMasters db;

        db = new SQLConCMDBMasters(this);

        db.open();

        Cursor c = db.readEntry(strTableName);

        int noOfRow = c.getCount();
        // Declared final so the selection listener can map a position back to its row.
        final MyData items[]=new MyData[noOfRow];
        for (int i = 0; i < noOfRow; i++) {

            items[i]=new MyData(c.getString(0), c.getString(1));

            c.moveToNext();
        }

        ArrayAdapter adapter = new ArrayAdapter<MyData>(this,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        l_spnSelectFileType.setAdapter(adapter);

        l_spnSelectFileType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position i indexes items directly, because the adapter was built from the
                // same array in the same order.
                MyData itemval=items[i];
                String l_strSelectedTypeValue;
                String l_strSelectedTypeID;
                l_strSelectedTypeID= itemval.getTypeid();
                l_strSelectedTypeValue=itemval.getTypevalue();

                spinnerCommonListner(l_strSelectedTypeID,l_strSelectedTypeValue,strTableName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



    }


    /**
     * Only the id is kept; the value and table name are not used here.
     */
    private void spinnerCommonListner(String typeid, String typevalue,String strTableName) {

        l_strFileTypeID=typeid;


    }

    /**
     * Sends the chosen file and form fields to MDFileUpload.action, then leaves the server's reply
     * in l_strServerReply for onPostExecute.
     */
    private class SendResponseAsyncTask extends	AsyncTask<String,	Integer,	Double> {
        int	myProgress;

        String m_strIMEI = "";
        String m_strTicketID ="";
        String m_strFilePathName="";
        /**
         * Shadows the activity field of the same name; postData reads this copy.
         */
        String l_strFileTypeID="";
        String currentTimeStamp="";

        @Override
        protected void onPreExecute() {
            myProgress	=	0;
        }

        @Override
        protected	Double doInBackground(String... params) {

            // Moves the bar from 1 to 40 before any network work.
            while(myProgress	<	40) {

                myProgress++;
                publishProgress(myProgress);
            }

            //Parameters Transfer to the Postdata method
            m_strIMEI =params[0];
            m_strTicketID=params[1];
            m_strFilePathName=params[2];
            l_strFileTypeID=params[3];
            currentTimeStamp=params[4];

            // An empty type id is sent as "0".
            if(l_strFileTypeID.equals("")){
                l_strFileTypeID="0";
            }

            postData(params[0]);
            return null;
        }

        /**
         * Runs on the main thread after doInBackground and passes whatever reply or error text
         * postData left.
         */
        protected	void	onPostExecute(Double	result){
            ServerReplyAction(l_strServerReply);
        }

        protected	void	onProgressUpdate(Integer...	progress){

            progressBar.setProgress(progress[0]);
        }

        public void postData(String valueIWantToSend) {

            // Built as key=value pairs joined by &, so the loop below can split it into separate
            // form parts.
            String action_param = "action=submit&imei="+m_strIMEI+"&ver="+app_version+"&siteId="+l_strSiteId+ "&role=" +l_strSiteRole+ "&QuestionID=0&anserID=0&timestamp_ts="+currentTimeStamp
                    +"&custid="+l_strCustId+"&FileCategoryID="+l_strFileTypeID+"&subaction=Fileupload2" + "&sitetype="+l_strSiteType;

            // The boundary combines the current milliseconds with asterisks; every part separator
            // and the closing marker below reuse it.
            String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";

            // The last path segment becomes the uploaded file name, for example "/x/y/photo.jpg"
            // gives "photo.jpg".
            String[] fileNames=m_strFilePathName.split("/");
            int lengthOfFileArray= fileNames.length;

            try
            {
                File sourceFile = new File(m_strFilePathName);
                FileInputStream fileInputStream = new FileInputStream(sourceFile);

                URL url = new	URL("https://"+server_ipname + "/MDFileUpload.action");
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                //open SSL connection
                try {
                    SSLContext sc = SSLContext.getInstance("TLS");
                    sc.init(null, null, new java.security.SecureRandom());
                    conn.setSSLSocketFactory(sc.getSocketFactory());
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Allow Inputs &Outputs
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                // Enable POST method
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
                conn.setRequestProperty("Content-Type","multipart/form-data; boundary=" + boundary);

                DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());

                // Opens the file part named m_strFile, sent as binary image/jpeg.
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"m_strFile\";"
                        + " filename=\""	+ fileNames[lengthOfFileArray-1]	+	"\"" + "\r\n");
                outputStream.writeBytes("Content-Type: image/jpeg" + "\r\n");
                outputStream.writeBytes("Content-Transfer-Encoding: binary" + "\r\n");
                outputStream.writeBytes("\r\n");

                int bytesAvailable = fileInputStream.available();

                // Each chunk holds at most 1 MB, sized from fileInputStream.available().
                int maxBufferSize = 1024 * 1024; // chunk size is 1 mega byte.
                int bufferSize = Math.min(bytesAvailable,	maxBufferSize);
                byte[] buffer = new	byte[bufferSize];

                // Read file
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize	= Math.min(bytesAvailable, maxBufferSize);
                    bytesRead =	fileInputStream.read(buffer, 0, bufferSize);
                }

                // The CRLF ends the file data before the next boundary.
                outputStream.writeBytes("\r\n");

                //loop through parameters and add them
                String[] s=action_param.split("&");
                for(String keyValue : s)
                {
                    outputStream.writeBytes("--" + boundary + "\r\n");

                    // The -1 limit keeps an empty value, so "custid=" splits into "custid" and "",
                    // and k[1] exists.
                    String[] k=keyValue.split("=", -1);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"" + k[0] + "\"" +"\r\n");
                    outputStream.writeBytes("Content-Type: text/plain" + "\r\n");
                    outputStream.writeBytes("\r\n");
                    outputStream.writeBytes(k[1]);
                    outputStream.writeBytes("\r\n");
                }

                // The trailing "--" marks the final boundary.
                outputStream.writeBytes("--" + boundary + "--" + "\r\n");

                // Sends the request and waits for the response; an error status makes
                // getInputStream throw, which the outer catch turns into "Error Connecting
                // Server".
                InputStream	is = conn.getInputStream();

                String replyConnectLine ="";
                String l_strResponse = convertStreamToString(is);

                fileInputStream.close();
                is.close();
                outputStream.flush();
                outputStream.close();

                try {

                    JSONObject obj = new JSONObject(l_strResponse);
                    JSONArray jsonResultsArray = obj.getJSONArray("results");

                    // Each "Reply" overwrites the last, so with two results the second one is
                    // shown; unparsable JSON leaves "".
                    for (int i = 0; i < jsonResultsArray.length(); i++) {
                        replyConnectLine = jsonResultsArray.getJSONObject(i).getString("Reply");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                l_strServerReply=replyConnectLine;

                // Reaches 100 only when the request completed without an exception.
                while(myProgress	<	100) {

                    myProgress++;
                    publishProgress(myProgress);
                }

            } catch (Exception ex) {
                // Exception handling
                Log.e("MultipartRequest", "Multipart Form Upload Error");
                ex.printStackTrace();
                l_strServerReply="Error Connecting Server";

            }

        }

        /**
         * Joins lines without line breaks and closes the stream, even after a read error.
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
     * Fetches the file-type master list and replaces the local filetypemaster_ftm table with it.
     */
    private class GetMastersDataAsyncTask extends AsyncTask<HashMap<String,String>, Integer, Double> {

        int	myProgress;

        String m_strIMEI = "";
        String m_strTicketID ="";
        String m_strFilePathName="";
        String l_strFileTypeID="";


        protected void onPreExecute() {
            myProgress = 0;
        }

        protected Double doInBackground(HashMap<String, String>... params) {

            // Call Postdata method to connect & Get Response
            postData(params[0]);
            return null;
        }

        protected void onPostExecute(Double result) {

            try {

                    // The spinner is filled from the local table whether or not the fetch worked,
                    // so rows from an earlier fetch are still shown.
                    PopulateSpinner("filetypemaster_ftm");

                    if (!l_strServerReply.equals("")) {
                        ServerReplyAction(l_strServerReply);
                    }

            }catch(Exception e){

            }

        }

        protected void onProgressUpdate(Integer... progress) {

        }

        public void postData(HashMap<String, String>	valueIWantToSend)	{

            HttpsURLConnection httpsURLConnection = null;

            String surl ="";

            URL url;
            String response = "";

            // Posts to MDQueryLimitedMasters.action on the configured host.
            surl = "https://"+server_ipname + "//MDQueryLimitedMasters.action";

            try	{
                url = new	URL(surl);

                httpsURLConnection = (HttpsURLConnection) url.openConnection();

                //open SSL connection
                try {
                    SSLContext sc = SSLContext.getInstance("TLS");
                    sc.init(null, null, new java.security.SecureRandom());
                    httpsURLConnection.setSSLSocketFactory(sc.getSocketFactory());
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Reading and connecting each give up after 15 seconds; the exception is caught
                // and the response stays "".
                httpsURLConnection.setReadTimeout(15000);
                httpsURLConnection.setConnectTimeout(15000);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);

                // Method to create & set parameters
                OutputStream os = httpsURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(	new OutputStreamWriter(os, "UTF-8"));
                // The body is form-encoded by CommonUtils.getPostDataString.
                writer.write(new CommonUtils().getPostDataString(valueIWantToSend));
                writer.flush();
                writer.close();
                os.close();
                int responseCode=httpsURLConnection.getResponseCode();

                // Any status other than 200 leaves the response empty.
                if (responseCode == HttpsURLConnection.HTTP_OK) {

                    String line=null;
                    BufferedReader br= new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                    while((line=br.readLine())!=null)
                    {
                        response+=line;
                    }
                }
                else
                {
                    response="";
                }
            } catch (Exception ex) {

                ex.printStackTrace();

            }



            // An empty or non-JSON response throws before DeleteFromDB, so the old table is
            // cleared only once a FileType array has been parsed.
            try {
                JSONObject obj = new JSONObject(response);
                JSONArray jsonResultsArray = obj.getJSONArray("FileType");

                // delete all records in tables
                DeleteFromDB("filetypemaster_ftm");

                for (int i = 0; i < jsonResultsArray.length(); i++) {

                    // The "" + forces a String for the stored id and value.
                    String l_strTypeID = "" + jsonResultsArray.getJSONObject(i).getString("typeid");
                    String l_strTypeValue = "" + jsonResultsArray.getJSONObject(i).getString("typevalue");


                    addRecordToDB(l_strTypeID, l_strTypeValue, "filetypemaster_ftm");

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Clears the shared reply on every path out of this method.
            l_strServerReply="";


        }

        /**
         * Joins URL-encoded UTF-8 pairs with &, for example ver "1 0" becomes "ver=1+0"; the pair
         * order follows HashMap iteration.
         */
        private	String getPostDataString(HashMap<String,	String>	params)
                throws UnsupportedEncodingException {

            StringBuilder result = new StringBuilder();
            boolean	first =	true;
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
     * Saves the upload as an offline row instead of sending it, and reports the outcome through
     * l_strServerReply.
     */
    private class SendResponseAsyncTaskSubmitLater extends	AsyncTask<String,	Integer,	Double> {
        int	myProgress;

        String m_strModuleName = "";
        String m_strReferenceID ="";
        String m_strLinkName="";
        String m_strParameterString="";
        String m_strFilePathName="";



        @Override
        protected void onPreExecute() {
            myProgress	=	0;
        }

        @Override
        protected	Double doInBackground(String... params) {

            // Moves the bar from 1 to 40 before the database write.
            while(myProgress	<	40) {

                myProgress++;
                publishProgress(myProgress);

            }

            //Parameters Transfer to the Postdata method
            m_strModuleName =params[0];
            m_strReferenceID=params[1];
            m_strLinkName=params[2];
            m_strParameterString=params[3];
            m_strFilePathName=params[4];



            postData(params[0]);
            return null;
        }

        protected	void	onPostExecute(Double	result){

            // A failed save keeps the selection, so the user can try again.
            if (!l_strServerReply.equals("File Uploaded Successfully")) {
                ServerReplyAction(l_strServerReply);
                return;
            }

            // After a stored row the selection is cleared, so a second tap asks for a new file
            // instead of queueing the same one again.
            l_strFilePathName="";
            l_strFileSize="";

            TextView fle_namelbl = (TextView) findViewById(R.id.lblfilename);
            // Both labels are reset; l_strFileSize is "" at this point, so only the captions
            // remain.
            fle_namelbl.setText("File/Picture Name:" + l_strFileSize);

            TextView fle_sizelbl = (TextView) findViewById(R.id.lblfilesize);
            fle_sizelbl.setText("File/Picture Size: " + l_strFileSize);

            if (!l_strServerReply.equals("")) {
                try {
                    ServerReplyAction(l_strServerReply);
                } catch (Exception e) {

                }
            }

        }

        protected	void	onProgressUpdate(Integer...	progress){

            progressBar.setProgress(progress[0]);
        }

        public void postData(String valueIWantToSend) {

            try {

                addOfflineDatatoDB(m_strModuleName, m_strReferenceID, m_strLinkName,
                        m_strParameterString, m_strFilePathName);

                // Set only once the row is stored, so onPostExecute clears the selection and shows this text.
                l_strServerReply="File Uploaded Successfully";

            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure while storing shows the text from the lblWrongmsg resource.
                l_strServerReply=getString(R.string.lblWrongmsg);
            }


            // The bar completes whether or not the row was stored.
            while(myProgress	<	100) {

                myProgress++;
                publishProgress(myProgress);
            }
        }


        /**
         * Joins lines without line breaks and closes the stream, even after a read error.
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
