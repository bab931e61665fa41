/*
 * Shows a chosen site's details and lets the user open its question screen, file upload screen or
 * offline update screen only after checking that the device is close enough to the site. onCreate
 * reads the site from the launching intent and builds a location client; onStart connects it,
 * onConnected and onResume start fused location updates, onPause stops them, and onStop
 * disconnects. Each fix flows through onLocationChanged and updateUI into the shared m_strLat,
 * m_strLon and m_lblAccuracy fields, then into checkLatLonForSite, which compares the haversine
 * distance to the site with a stored range plus the fix accuracy. The same check gates every
 * button handler.
 */
package com.welmeto.nineonenine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.DateFormat;
import java.util.Date;

/**
 * Acts as its own fused-location listener and client callback target, so location results and
 * connection events all arrive on this instance.
 */
public class SiteMenuActivity extends AppCompatActivity implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    ProgressBar progressBar;
    String l_strServerReply = "";
    String server_ipname = "";
    String app_version = "";
    String l_strRole = "";
    String l_strSiteId = "";
    String l_strCustId = "";
    String l_strSiteRole = "";
    String l_strAtmId = "";
    /**
     * Current device coordinates as text; they stay empty until the first fix, and while empty the
     * site check lets every action through.
     */
    String m_strLat = "";
    String m_strLon = "";
    String l_strSiteName = "";
    /**
     * Site coordinates come from the intent extras; an empty or "0" value turns the distance check
     * off, and a missing extra leaves null, whose exception in checkLatLonForSite also lets the
     * action through.
     */
    String l_strSiteLat = "";
    String l_strSiteLon = "";
    String l_strSiteType = "";
    String l_strCycleName = "";
    /**
     * Accuracy of the last fix in meters; when above zero it is added to the stored range,
     * widening the allowed distance.
     */
    float m_lblAccuracy = 0;

    /**
     * Requested update interval of 10 seconds, with updates accepted as often as every 5 seconds.
     */
    private static final long INTERVAL = 1000 * 10;
    private static final long FASTEST_INTERVAL = 1000 * 5;
    /**
     * Stays null when Play Services are unavailable; the lifecycle methods wrap its calls in try
     * blocks that swallow the resulting exceptions.
     */
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    Location mCurrentLocation;
    String mLastUpdateTime;
    private static final String TAG = "LocationActivity";
    public static final String PREFS_NAME = "UnoPointGeoPosition";
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_menu);

        // Any failure while reading resources or extras is ignored, leaving the fields at their
        // empty defaults.
        try {
            // server address and app version from resources
            server_ipname = getString(R.string.server_ipname);
            app_version = getString(R.string.app_version);

            // Every site field the buttons forward later is taken from these extras, so the
            // launching screen must supply them under these keys.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                l_strSiteRole = extras.getString("p_Role");
                l_strSiteName = extras.getString("p_SiteName");
                l_strSiteId = extras.getString("p_SiteId");
                l_strCustId = extras.getString("p_CustId");
                l_strAtmId = extras.getString("p_AtmId");
                l_strSiteLat = extras.getString("p_SiteLat");
                l_strSiteLon = extras.getString("p_SiteLon");
                l_strSiteType = extras.getString("p_SiteType");
                l_strCycleName = extras.getString("p_CycleName");
            }
        } catch (Exception ee) {
        }

        try {
            // The availability check also shows the Play Services error dialog, so the client and
            // request are built only when services are ready.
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
        } catch (Exception e) {

        }

    }

    //------------------------------------------------------------------------------------------
    public void onClickOfflineUpdate(View view) {
        // Only the geofence is checked here, not the location providers, and only the role is
        // forwarded.
        if (checkLatLonForSite("Yes") == false) {
            return;
        }

        Intent ii = new Intent(getBaseContext(), OfflineUpdateNewActivity.class);
        ii.putExtra("p_Role", l_strSiteRole);
        startActivity(ii);

    }

    //------------------------------------------------------------------------------------------
    public void onClickShowQuestion(View view) {

        // Returns early when GPS or network location is off; isLocationEnabled has already shown
        // the settings dialog in that case.
        if (isLocationEnabled() == false) {
            return;
        }

        // Check for location Diff
        if (checkLatLonForSite("Yes") == false) {
            return;
        }

        Intent ii = new Intent(getBaseContext(), DynamicQuestionHKV1Activity.class);
        ii.putExtra("p_Role", l_strSiteRole);
        ii.putExtra("p_SiteName", l_strSiteName);
        ii.putExtra("p_SiteId", l_strSiteId);
        ii.putExtra("p_CustId", l_strCustId);
        ii.putExtra("p_AtmId", l_strAtmId);
        // Forwards the latest device fix, which may still be empty if no location update has
        // arrived yet.
        ii.putExtra("lat", m_strLat);
        ii.putExtra("lon", m_strLon);
        ii.putExtra("p_SiteType", l_strSiteType);
        ii.putExtra("p_CycleName", l_strCycleName);
        startActivity(ii);

    }

    //------------------------------------------------------------------------------------------
    public void onClickFileAttachment(View view) {
        // Same two gates as the question button, in the same order, before opening the file upload
        // screen with the same extras.
        if (isLocationEnabled() == false) {
            return;
        }
        // Check for location Diff
        if (checkLatLonForSite("Yes") == false) {
            return;
        }
        Intent ii = new Intent(getBaseContext(), FileSubmitActivity.class);
        ii.putExtra("p_Role", l_strSiteRole);
        ii.putExtra("p_SiteName", l_strSiteName);
        ii.putExtra("p_SiteId", l_strSiteId);
        ii.putExtra("p_CustId", l_strCustId);
        ii.putExtra("p_AtmId", l_strAtmId);
        ii.putExtra("lat", m_strLat);
        ii.putExtra("lon", m_strLon);
        ii.putExtra("p_SiteType", l_strSiteType);
        ii.putExtra("p_CycleName", l_strCycleName);
        startActivity(ii);

    }

    //------------------------------------------------------------------------------------------
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Counts as online only when an active network exists and is connected; with no active
        // network the result is false.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    //---------------------------------------------------------------------------------------------
    // GPS code - starts here

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Returns true only for SUCCESS; for every other status it shows the Play Services error
     * dialog with request code 0 and returns false.
     */
    private boolean isGooglePlayServicesAvailable() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (ConnectionResult.SUCCESS == status) {
            return true;
        } else {

            GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
            return false;
        }
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        // High-accuracy priority asks for the most precise fix available, which the distance check
        // depends on.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Connecting here leads to onConnected, which starts location updates; without a client the
     * exception is caught and nothing starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {

            Log.d(TAG, "onStart fired ..............");
            mGoogleApiClient.connect();
        } catch (Exception e) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            Log.d(TAG, "onStop fired ..............");
            // Disconnecting ends the session opened in onStart; the log that follows reports
            // whether the client still reports itself connected.
            mGoogleApiClient.disconnect();
        } catch (Exception e) {
        }
        if (mGoogleApiClient != null) {
            Log.d(TAG, "isConnected ...............: " + mGoogleApiClient.isConnected());
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected - isConnected ...............: " + mGoogleApiClient.isConnected());
        try {
            // Updates start only once the client is connected, because requestLocationUpdates
            // needs a connected client.
            startLocationUpdates();
        } catch (Exception e) {
        }
    }


    protected void startLocationUpdates() {
        try {
            // A SecurityException, raised when location permission is not granted, is caught so
            // the screen keeps running without fixes.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        } catch (SecurityException e) {
        }
        Log.d(TAG, "Location update started ..............: ");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "Connection failed: " + connectionResult.toString());
    }

    /**
     * Stores the fix and its local time, then refreshes labels and the site check through
     * updateUI.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "Firing onLocationChanged..............................................");
        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        try {
            updateUI();
        } catch (Exception e) {
        }
    }

    /**
     * Copies the fix into the shared coordinate and accuracy fields, shows them, and reruns the
     * site check with "No" so labels refresh without a toast on every update.
     */
    private void updateUI() {
        Log.d(TAG, "UI update initiated .............");
        try {
            if (null != mCurrentLocation) {
                m_strLat = String.valueOf(mCurrentLocation.getLatitude());
                m_strLon = String.valueOf(mCurrentLocation.getLongitude());
                m_lblAccuracy = mCurrentLocation.getAccuracy();
                ((TextView) findViewById(R.id.lblcurrentlocation)).setText(getResources().getString(R.string.lblLocation) + m_strLat + "," + m_strLon);
                ((TextView) findViewById(R.id.lblaccuracy)).setText(getResources().getString(R.string.lblRange) + m_lblAccuracy);
                // check if current location is within the site range
                checkLatLonForSite("No");
            } else {
                Log.d(TAG, "location is null ...............");
            }
        } catch (Exception e) {
        }
    }

    // stop location updates while paused
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Updates stop while the screen is hidden; onResume restarts them if the client is
            // still connected.
            stopLocationUpdates();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void stopLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Location update stopped .......................");
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // On the first resume the client is usually not yet connected, so onConnected starts
            // updates instead of this branch.
            if (mGoogleApiClient.isConnected()) {
                startLocationUpdates();
                Log.d(TAG, "Location update resumed .....................");
            }
        } catch (Exception e) {

        }
    }

    //------------------------------------------------------------------------------
    public boolean isLocationEnabled() {
        // Both GPS and network providers must be on; if either is off the dialog is shown and
        // false is returned.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gps_enabled || !network_enabled) {
            // notify user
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
            Dialog alertDialog = dialog.create();
            // The dialog can't be dismissed by tapping outside it; its OK button opens the system
            // location settings screen.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else {
            return true;
        }
        return false;
    }

    //--------------------------------------------------------------------------------------------
    // Haversine distance in meters between two "lat,lon" strings
    private float getDiffOfLatLon(String p_CurrLatLon, String p_SiteLatLon) {
        // Each argument must be "lat,lon"; a string without a comma throws here, outside the try
        // block, and the caller catches it.
        String[] latlontmp_curr = p_CurrLatLon.split(",");
        String[] latlontmp = p_SiteLatLon.split(",");

        float val_curr_lat = Float.parseFloat(latlontmp_curr[0]);
        float val_curr_lon = Float.parseFloat(latlontmp_curr[1]);
        float val_start_lat = Float.parseFloat(latlontmp[0]);
        float val_start_lon = Float.parseFloat(latlontmp[1]);

        double latDiff = val_start_lat - val_curr_lat;
        // Earth radius in miles, so the haversine result below is in miles until it is multiplied
        // by 1609 meters per mile.
        double Radius = 3958.75;
        double distance;
        try {
            double dLat = Math.toRadians(latDiff);
            double dLon = Math.toRadians(val_start_lon - val_curr_lon);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(val_curr_lat))
                    * Math.cos(Math.toRadians(val_start_lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            // Central angle in radians; for example, 0.001 degrees of latitude gives about
            // 1.745e-5 rad, about 0.0691 miles, about 111 meters.
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            distance = Radius * c;
        } catch (Exception e) {
            e.printStackTrace();
            distance = 0;
        }
        // convert miles to meters
        distance = (distance *= 1609);
        // Narrows the meter distance back to float for the caller.
        return new Float(distance);
    }

    //------------------------------------------------------------------------------------------
    private boolean checkLatLonForSite(String showToast) {
        // Returns false only when the measured distance exceeds the allowed range; every early
        // exit and every caught exception returns true.
        boolean returnFlag = false;
        try {
            // Offline devices skip the check, so the actions remain usable without a network.
            if (isOnline() == false) {
                return true;
            }
            SQLConSiteView db = new SQLConSiteView(this);
            db.open();
            String goefencingflag = db.getgoefencingflag("settingmst_smst");
            // Geofencing applies only when the stored flag is exactly "Y"; otherwise the warning
            // label is hidden and the check passes.
            if (goefencingflag.equals("") || !goefencingflag.equals("Y")) {
                TextView lblServerReply = (TextView) findViewById(R.id.lblServerReply);
                lblServerReply.setVisibility(TextView.INVISIBLE);
                db.close();
                return true;
            }
            // Reads the allowed radius before closing the database; the flag branch above closes
            // it separately before returning.
            double dbRange = db.getRange("settingmst_smst");
            db.close();
            double finalRange = dbRange;

            // Without usable site or device coordinates there is nothing to measure, so the check
            // passes.
            if (l_strSiteLat.equals("") || l_strSiteLon.equals("")) {
                return true;
            }
            if (m_strLat.equals("") || m_strLon.equals("")) {
                return true;
            }

            if (l_strSiteLat.equals("0") || l_strSiteLon.equals("0")) {
                return true;
            }

            if (m_strLat.equals("") && m_strLon.equals("")) {
                m_strLat = "0.0000";
                m_strLon = "0.0000";
            }

            // Both points are joined into "lat,lon" strings, the form getDiffOfLatLon splits.
            String CurrentLatLon = m_strLat + "," + m_strLon;
            String SiteLatLon = l_strSiteLat + "," + l_strSiteLon;

            // show site lat lon
            ((TextView) findViewById(R.id.lblsitelocation)).setText("Site Location:" + SiteLatLon);

            // calculate the difference
            double returnDiff = getDiffOfLatLon(CurrentLatLon, SiteLatLon);
            ((TextView) findViewById(R.id.lbldiffsiteengglocation)).setText("Location Diff:" + returnDiff + " meters");
            // A distance of zero, also produced when the haversine math fails, passes the check.
            if (returnDiff == 0 || returnDiff == 0) {
                return true;
            }
            // For example, a stored range of 100 and an accuracy of 20 give an allowed distance of
            // 120 meters, so a site 150 meters away is refused.
            if (m_lblAccuracy > 0) {
                finalRange = dbRange + m_lblAccuracy;
            }
            // show range
            ((TextView) findViewById(R.id.lblrange)).setText("Range(Range(" + dbRange + ")+Accuracy(" + m_lblAccuracy + ")):" + finalRange + "meters");
            if (returnDiff > finalRange) {
                String returnDiffInStr = RounduptoTwoDigit(returnDiff);
                TextView lblServerReply = (TextView) findViewById(R.id.lblServerReply);
                lblServerReply.setText("Note:"
                        + " You Are" + " " + returnDiffInStr + " " +
                        "meters Far From Site Address please get within the range of" + " " + dbRange +
                        " meters " + " with Accuracy " + m_lblAccuracy);
                lblServerReply.setVisibility(TextView.VISIBLE);
                // The toast appears only for button presses, which pass "Yes"; location updates
                // show the warning label alone.
                if (showToast.equals("Yes")) {
                    Toast.makeText(getApplicationContext(),
                            " You Are" + " " + returnDiffInStr + " " +
                                    " meters Far From Site Address please get within the range of" + " " + dbRange +
                                    "  meters" + " with Accuracy " + m_lblAccuracy + "\n\n", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Within range the warning label is cleared and hidden, and the check passes.
                TextView lblServerReply = (TextView) findViewById(R.id.lblServerReply);
                lblServerReply.setText("");
                lblServerReply.setVisibility(TextView.INVISIBLE);
                returnFlag = true;
            }
        } catch (Exception e) {
            return true;
        }
        return returnFlag;
    }

    /**
     * Reruns the check on demand using the last stored fix; it doesn't request a new location.
     */
    public void onClickRefresh(View view) {
        checkLatLonForSite("Yes");
    }

    // Shortens the decimal part of a distance for display
    private String RounduptoTwoDigit(double p_DecimalValue) {
        String finalValue = "";
        // Formats with six decimal places; for example, 12.3456 becomes "12.345600".
        String decimalValueInStr = String.valueOf(String.format("%3f", p_DecimalValue));
        finalValue = decimalValueInStr;
        if (finalValue.contains(".")) {
            int intPart;
            String mainPart = decimalValueInStr.substring(0, decimalValueInStr.indexOf('.'));
            String decimalPart = decimalValueInStr.substring(decimalValueInStr.indexOf('.') + 1);

            if (decimalPart.length() > 2) {
                // Rounds on the third decimal digit: from "12.345600" the digits "1234" become
                // 1235 and are shown as "12.35".
                if (Integer.parseInt(String.valueOf(decimalPart.charAt(2))) >= 5) {
                    intPart = Integer.parseInt(mainPart + decimalPart.substring(0, 2));
                    intPart = intPart + 1;
                    // Integer division and modulo by 100 split the rounded hundredths back into
                    // whole and decimal parts, keeping two decimal digits.
                    finalValue = intPart / 100 + "." + String.format("%02d", intPart % 100);
                } else {
                    finalValue = mainPart + '.' + decimalPart.substring(0, 2);
                }
            } else {
                // With two or fewer decimal digits, or no decimal point, the plain value is
                // returned unrounded.
                finalValue = String.valueOf(p_DecimalValue);
            }
        } else {
            finalValue = String.valueOf(p_DecimalValue);
        }
        return finalValue;
    }

}
