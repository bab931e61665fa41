/*
 * Decides where the app goes at launch, using the stored "Agree" flag and, on Android 6.0 (API 23)
 * and up, four runtime permissions. If every permission is granted, or the device is older, it
 * opens MainActivity when the flag is "Yes" and PrivacyPolicyAndTermsActivity otherwise, then
 * finishes itself. If a permission is missing, it shows the info message and stays on screen. The
 * buttons then either run the same check again or open the app's system settings page. Each check
 * run asks for at most one missing permission, so several rounds may be needed.
 */
package com.welmeto.nineonenine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MainLauncherActivity extends AppCompatActivity {

    private Activity activity;
    private Context context;
    /**
     * Result of the last checkPermission run; a denied request also sets it back to false.
     */
    boolean blnpermissionflag = false;
    /**
     * Only the exact string "Yes" counts as agreement; the empty default means the user has not
     * agreed yet.
     */
    String l_strflagAgree = "";
    public static final String PREFS_NAME = "UnoPointGeoPosition";

    private static final int REQUEST_PERMISSION = 225;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_launcher);

        context = getApplicationContext();
        activity = MainLauncherActivity.this;


        SharedPreferences settings;
        // Mode 0 is private mode, so only this app can read the file.
        settings = getSharedPreferences(PREFS_NAME, 0);
        l_strflagAgree = settings.getString("Agree", "");

         TextView l_lblinfomsg = (TextView)findViewById(R.id.lblinfomsg);
        // Hidden at first; goHomeScreen shows it only when a permission is still missing on API 23
        // and up.
        l_lblinfomsg.setVisibility(View.GONE);


        goHomeScreen();

    }

    private void goHomeScreen()
    {
        // Runtime permissions exist only from API 23; older versions grant them at install, so
        // there only the agreement flag decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // ========================Start of  step for Checking Permission ===================
            if (checkPermission()) {
                if (l_strflagAgree.equals("Yes")) {
                    Intent myIntent = new Intent(getBaseContext(), MainActivity.class);
                    startActivity(myIntent);
                    // Finishing removes the launcher from the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                } else {
                    startActivity(new Intent(getApplicationContext(), PrivacyPolicyAndTermsActivity.class));
                    finish();
                }
            } else {
                // The user stays here and must tap a button to retry or go to settings.
                TextView l_lblinfomsg = (TextView)findViewById(R.id.lblinfomsg);
                l_lblinfomsg.setVisibility(View.VISIBLE);
            }
            // ========================End of step for Checking Permission ===================
        }
        else
        {
            if (l_strflagAgree.equals("Yes")) {
                Intent myIntent = new Intent(getBaseContext(), MainActivity.class);
                startActivity(myIntent);
                finish();
            } else {

                  startActivity(new Intent(getApplicationContext(), PrivacyPolicyAndTermsActivity.class));
                finish();
            }

        }

    }

    public void onClickCheckPermission2(View view) {
    }


    /**
     * Retry after the user answers the prompt; the new check may request the next missing
     * permission.
     */
    public void onClickCheckPermission(View view) {
        goHomeScreen();
    }

    public void onClickGoSettings(View view) {
        // Opens this app's details page in system Settings, where a permission denied with "don't
        // ask again" can be turned on by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 1011);

    }

    /**
     * Checks the permissions in array order and stops at the first one not granted: it shows a
     * toast if the system says a reason should be shown, otherwise it asks for that single
     * permission. Example: location and call granted, storage not, so the loop breaks at index 2
     * and returns false. True is set only on reaching the last index with all earlier ones
     * granted.
     */
    private boolean checkPermission() {
        String permission[] = {"android.permission.ACCESS_FINE_LOCATION",
                "android.permission.CALL_PHONE",
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        for (int l_intI = 0; l_intI < permission.length; l_intI++) {
            System.out.println("");
            if (ContextCompat.checkSelfPermission(context, permission[l_intI]) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission[l_intI])) {
                    Toast.makeText(this, getResources().getString(R.string.lblAllowPermissionmsg), Toast.LENGTH_LONG).show();
                    blnpermissionflag = false;
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{permission[l_intI]}, REQUEST_PERMISSION);
                    blnpermissionflag = false;
                }
                break;
            } else {
                if (l_intI == permission.length - 1) {
                    blnpermissionflag = true;
                }
            }
        }
        return blnpermissionflag;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                // Only the first result is checked because each request carries one permission; a
                // grant does not navigate, so the user must tap again.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    blnpermissionflag = false;
                    Toast.makeText(this, getResources().getString(R.string.lblAllowPermissiondeniesmsg), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

}
