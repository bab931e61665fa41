/*
 * Wraps permission checks and requests for the one Activity given to the constructor. Each check
 * method compares one permission's status with PERMISSION_GRANTED. Each request method either
 * shows an explaining toast, when the system says a reason should be shown, or opens the system
 * prompt with a request code from the constants. The answer is delivered to that activity's
 * onRequestPermissionsResult, where the code tells which request it was.
 */
package com.welmeto.nineonenine;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class MarshMallowPermission {

    /**
     * Request codes with distinct values so a result can be matched to its request; the methods
     * here pass only codes 2, 3 and 4.
     */
    public static final int READ_PHONE_STATE = 1;
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
    public static final int RECORD_PERMISSION_REQUEST_CODE = 3;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 4;
    public static final int ACCESS_FINE_LOCATION = 5;
    public static final int ACCESS_COARSE_LOCATION = 6;
    public static final int INTERNET = 7;
    public static final int SEND_SMS = 8;
    public static final int RECEIVE_SMS = 9;
    public static final int RECEIVE_BOOT_COMPLETED = 10;
    public static final int CHANGE_NETWORK_STATE = 11;
    public static final int ACCESS_NETWORK_STATE = 12;
    public static final int CALL_PHONE = 13;
    public static final int READ_EXTERNAL_STORAGE = 14;
    public static final int WAKE_LOCK = 15;
    public static final int WRITE_EXTERNAL_STORAGE = 16;
    public static final int MANAGE_DOCUMENTS = 17;

    /**
     * Same four permissions, in the same order, as MainLauncherActivity's check.
     */
    String perms[] = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.CALL_PHONE",
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
     Manifest.permission.CAMERA};

    Activity activity;
    /**
     * Every check and request runs against this activity, which also receives the permission
     * results.
     */
    public MarshMallowPermission(Activity activity){
        this.activity = activity;
    }


    /**
     * Any status other than granted, including denied, returns false.
     */
    public boolean checkPermissionForExternalStorage(){
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }

    public boolean checkPermissionForRecord(){
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }

    public boolean checkPermissionForCamera(){
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }

    /**
     * When a reason should be shown, only a toast appears and no prompt is opened, so the caller
     * must check again later; otherwise the prompt uses code 3.
     */
    public void requestPermissionForRecord(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
            Toast.makeText(activity, "Microphone permission needed for recording. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Same pattern for storage writing, with code 2 in the prompt.
     */
    public void requestPermissionForExternalStorage(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(activity, "External Storage permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Same pattern for the camera, with code 4 in the prompt.
     */
    public void requestPermissionForCamera(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            Toast.makeText(activity, "Camera permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }
}
