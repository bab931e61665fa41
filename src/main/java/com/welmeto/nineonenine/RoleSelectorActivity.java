/*
 * Entry screen for picking a work role, which also starts the background services and shows how
 * many records are synced. onCreate fills the role spinner, asks for mobile data when no network
 * is up, starts UPLocationService and UPServerSyncService, and fills the sync count. Submitting a
 * valid role opens ViewSiteActivity with that role as the "p_Role" extra.
 */
package com.welmeto.nineonenine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class RoleSelectorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_selector);

        // Index 0, "Select", is the placeholder that onClickSubmitResponse rejects with a toast.
        String[] arraySpinner = new String[]{
                "Select", "House Keeping", "QRT", "Roaming Attendant"
        };
        Spinner spinselectRole = (Spinner) findViewById(R.id.spinSelectRole);
        ArrayAdapter<String> adapterItems = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraySpinner);
        spinselectRole.setAdapter(adapterItems);

        // With no connected network, SettingsHelper is asked to turn on mobile data.
        if(isNetworkAvailable()==false) {
            new SettingsHelper().setMobileDataEnabled(this,true);
        }

        // Both services are started on every onCreate, for example on each rotation or each return
        // after the activity was destroyed.
        Intent mServiceIntent = new Intent(this,UPLocationService.class);
        startService(mServiceIntent);

        Intent mServiceIntentS = new Intent(this,UPServerSyncService.class);
        startService(mServiceIntentS);

        showControlPanelData();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * All three valid roles open the same ViewSiteActivity. The only difference is the role string
     * passed as "p_Role"; any other selection shows the toast.
     */
    public void onClickSubmitResponse(View v) {
        String p_strRole = "";

        Spinner spinselectRole = (Spinner) findViewById(R.id.spinSelectRole);
        p_strRole = spinselectRole.getSelectedItem().toString();
        if (p_strRole != null && p_strRole.equals("House Keeping")) {
            final Intent intent = new Intent(getBaseContext(), ViewSiteActivity.class);
            intent.putExtra("p_Role", p_strRole);
            startActivity(intent);
        } else if (p_strRole != null && p_strRole.equals("QRT")) {
            final Intent intent = new Intent(getBaseContext(), ViewSiteActivity.class);
            intent.putExtra("p_Role", p_strRole);
            startActivity(intent);
        } else if (p_strRole != null && p_strRole.equals("Roaming Attendant")) {
            final Intent intent = new Intent(getBaseContext(), ViewSiteActivity.class);
            intent.putExtra("p_Role", p_strRole);
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), "Please Select Role", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads several stored values, but only the count of synced and total records from
     * DatabaseHandler reaches the screen.
     */
    public void showControlPanelData() {

        SharedPreferences settings = getSharedPreferences("UnoPointGeoPosition", 0);
        String l_strLat = settings.getString("LastLat", "");
        String l_strLon = settings.getString("LastLon", "");

        Float l_flsDiffErrorCount = settings.getFloat("DiffErrorCount", 0);

        String l_strStringLastInDate = settings.getString("LastServerUpdateTS", "NA");

        String l_strStringLocUpdateInfo = settings.getString("LastLocationUpdateTS", "NA");


        DatabaseHandler m_dbh = new DatabaseHandler(this);
        long l_CountAllRecords = 0;
        long l_CountSyncRecords = 0;

        l_CountAllRecords = m_dbh.countTotalRecords();
        l_CountSyncRecords = m_dbh.countSyncRecords();

        TextView m_lblServerSyncCount = (TextView) findViewById(R.id.geolog);
        // Because the left operand is already a String, the char '/' is appended as text and not
        // added as a number. For example, 3 synced of 10 gives "3/10".
        String m_AllSyncCount = "" + l_CountSyncRecords + '/' + l_CountAllRecords;
        m_lblServerSyncCount.setText(m_AllSyncCount);
    }
}
