/*
 * Tests role selection, the services started by the role screen, the upload of stored positions by
 * UPServerSyncService, and sync being started on connectivity changes. Positions are written
 * straight into the DatabaseHandler table, and the role screen's geolog label shows synced rows
 * over all rows. The sync test starts the service from the same intent the role screen started.
 */
package com.welmeto.nineonenine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RoleAndSyncTest {

    @Test
    public void roleChoiceOpensSiteListAndNoRoleIsRefused() {
        // With no role chosen, submit is refused and no activity starts. Item 1 is House Keeping,
        // which is passed on as p_Role.
        RoleSelectorActivity roles = Robolectric.buildActivity(RoleSelectorActivity.class).setup().get();
        roles.onClickSubmitResponse(null);
        assertEquals("Please Select Role", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(roles).getNextStartedActivity());

        ((Spinner) roles.findViewById(R.id.spinSelectRole)).setSelection(1);
        roles.onClickSubmitResponse(null);
        Intent next = shadowOf(roles).getNextStartedActivity();
        assertEquals(ViewSiteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("House Keeping", next.getStringExtra("p_Role"));
    }

    @Test
    public void roleScreenStartsSyncThatSendsPositionsAndShowsThemSynced() throws Exception {
        final String imei = TestSupport.registerDevice();
        final DatabaseHandler db = new DatabaseHandler(TestSupport.app());
        // Two position rows are added before the screen is built, so its label reads 0/2.
        db.addRecord(new PositionLog(0, "19.1136", "72.8697", null, 0));
        db.addRecord(new PositionLog(0, "19.1140", "72.8700", null, 0));

        RoleSelectorActivity roles = Robolectric.buildActivity(RoleSelectorActivity.class).setup().get();
        assertEquals("0/2", ((TextView) roles.findViewById(R.id.geolog)).getText().toString());
        // Started services are checked in order, location first and then sync. The sync intent is
        // kept so the service can be run from it.
        assertEquals(UPLocationService.class.getName(), shadowOf(roles).getNextStartedService().getComponent().getClassName());
        Intent sync = shadowOf(roles).getNextStartedService();
        assertEquals(UPServerSyncService.class.getName(), sync.getComponent().getClassName());

        Robolectric.buildService(UPServerSyncService.class, sync).create().startCommand(0, 1);
        // Sync is done once LastServerUpdateTS appears. Both rows must then count as synced, and
        // the server must hold one GeoLocUpdate request with this device's imei per row.
        TestSupport.waitFor(() -> TestSupport.app().getSharedPreferences("UnoPointGeoPosition", 0)
                .contains("LastServerUpdateTS"));
        assertEquals(2, db.countSyncRecords());
        int sent = 0;
        for (Map<String, String> position : TestSupport.server().received("GeoLocUpdate.action")) {
            sent += imei.equals(position.get("imei")) ? 1 : 0;
        }
        assertEquals(2, sent);

        // A new role screen reads the counts again and shows 2/2.
        roles = Robolectric.buildActivity(RoleSelectorActivity.class).setup().get();
        assertEquals("2/2", ((TextView) roles.findViewById(R.id.geolog)).getText().toString());
    }

    @Test
    public void unregisteredDeviceLeavesRowsUnsynced() throws Exception {
        TestSupport.server();
        Context app = TestSupport.app();
        // A device number is generated but not registered. A direct syncRecords must then mark no
        // row as synced and leave LastServerUpdateTS unset.
        RandomNumberGeneration.GenerateNumber(app);
        final DatabaseHandler db = new DatabaseHandler(app);
        db.addRecord(new PositionLog(0, "19.1136", "72.8697", null, 0));
        final UPServerSyncService service = Robolectric.buildService(UPServerSyncService.class).create().get();
        service.syncRecords();
        assertEquals(0, db.countSyncRecords());
        assertTrue(!app.getSharedPreferences("UnoPointGeoPosition", 0).contains("LastServerUpdateTS"));
    }

    @Test
    public void connectivityChangeStartsSync() {
        Context app = TestSupport.app();
        // A connectivity broadcast must start UPServerSyncService as the latest started service.
        new InternetEnabledReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        List<Intent> started = shadowOf(TestSupport.app()).getAllStartedServices();
        assertEquals(UPServerSyncService.class.getName(), started.get(started.size() - 1).getComponent().getClassName());

        // A device without a mobile radio has no mobile network info; wifi is off.
        int count = started.size();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile network info and wifi reported unavailable, the receiver must still start
        // exactly one more service rather than fail on the missing mobile info.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setAvailableStatus(false);
        new InternetEnabledReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(count + 1, shadowOf(TestSupport.app()).getAllStartedServices().size());
    }
}
