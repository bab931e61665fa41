/*
 * Robolectric tests of the site list screen, its local tables and the site menu that a row opens.
 * Most tests first register a device with the shared StubServer through TestSupport and then open
 * ViewSiteActivity through fetch. They then check the request the server received, the rows drawn
 * in tableLayout1, the rows stored in SQLite and the intents started with their extras. The server
 * lives for the whole JVM and keeps every request, so a test reads the newest entry of a list
 * rather than the first, and counts only the requests it adds itself.
 */
package com.welmeto.nineonenine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SiteListTest {

    /** Opens the site list as the app does and waits until the fetch's reply is applied. */
    private static ViewSiteActivity fetch(Intent intent) throws Exception {
        final ViewSiteActivity list = Robolectric.buildActivity(ViewSiteActivity.class, intent).setup().get();
        // waitFor fails the test after 30 seconds if lblLastRefresh never gets text, for example
        // when the server does not answer.
        TestSupport.waitFor(() -> text(list, R.id.lblLastRefresh).length() > 0);
        return list;
    }

    private static Intent listIntent(String role) {
        // Only the role is set, so the screen's other intent extras are absent, unlike when
        // MainActivity opens it.
        return new Intent(TestSupport.app(), ViewSiteActivity.class).putExtra("p_Role", role);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String cell(TableLayout table, int row, int col) {
        // Row 0 never holds a site: three stored sites give four children, with the first site in
        // row 1, and a reply without sites leaves a single row.
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(col)).getText().toString();
    }

    private static long rows(SQLiteDatabase db, String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    private static void assertExtras(Intent intent, String... keyValues) {
        // keyValues alternates key, value, key, value, and each key doubles as the assertion
        // message; an odd count makes keyValues[i + 1] throw ArrayIndexOutOfBoundsException.
        Bundle extras = intent.getExtras();
        for (int i = 0; i < keyValues.length; i += 2) {
            assertEquals(keyValues[i], keyValues[i + 1], extras.getString(keyValues[i]));
        }
    }

    @Test
    public void menuButtonFetchesSitesStoresThemAndTapOpensSiteMenu() throws Exception {
        // Registration is needed because the server answers Unregister to a site fetch from an
        // unknown imei and keeps none of its request.
        String imei = TestSupport.registerDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onClickShowMenu(null);
        ViewSiteActivity list = fetch(shadowOf(main).getNextStartedActivity());

        // received returns copies, oldest first; earlier tests may already have fetched, so the
        // request from this test is the last one.
        List<Map<String, String>> received = TestSupport.server().received("MDSiteMaster.action");
        Map<String, String> request = received.get(received.size() - 1);
        assertEquals(imei, request.get("imei"));
        assertEquals("Roaming Attendant", request.get("role"));
        assertEquals("fetchquestioncustomerwise", request.get("action"));

        TableLayout table = list.findViewById(R.id.tableLayout1);
        // One header row plus the three sites that the data file gives this role.
        assertEquals(4, table.getChildCount());
        assertEquals("Andheri East ATM", cell(table, 1, 3));
        assertEquals("Sunrise Bank", cell(table, 1, 4));
        assertEquals("Powai Mall Store", cell(table, 3, 3));

        // After the reply is applied, each of its arrays has been written to its own table, and
        // these counts follow from the data file.
        SQLiteDatabase db = new DatabaseHandler(list).getReadableDatabase();
        assertEquals(3, rows(db, "sitemaster_sm"));
        assertEquals(6, rows(db, "hkquestionmaster_qm"));
        assertEquals(14, rows(db, "hkanswermaster_am"));
        assertEquals(1, rows(db, "Reportingcycletime_rctm"));
        assertEquals(1, rows(db, "sitemasterdefaultvalue_smsdvt"));
        SQLConSiteView sites = new SQLConSiteView(list).open();
        // The settings row supplies the geofencing flag and the 200 m range that SiteMenuActivity
        // checks before it opens a checklist.
        assertEquals("Y", sites.getgoefencingflag("settingmst_smst"));
        assertEquals(200.0, sites.getRange("settingmst_smst"), 0);

        table.getChildAt(1).performClick();
        Intent menu = shadowOf(list).getNextStartedActivity();
        assertEquals(SiteMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertExtras(menu, "p_SiteName", "Andheri East ATM", "p_SiteId", "1001", "p_Role", "Roaming Attendant",
                "p_CustId", "11", "p_AtmId", "ATM-0101", "p_SiteLat", "19.1136", "p_SiteLon", "72.8697",
                "p_SiteType", "Visit", "p_CycleName", "Daily");

        // Offline: no request, the table comes from the stored sites.
        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen makes no request and rebuilds the table from
        // sitemaster_sm.
        shadowOf(cm).setActiveNetworkInfo(null);
        ViewSiteActivity offline = Robolectric.buildActivity(ViewSiteActivity.class, listIntent("Roaming Attendant")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TableLayout stored = offline.findViewById(R.id.tableLayout1);
        assertEquals(4, stored.getChildCount());
        assertEquals("Bandra West ATM", cell(stored, 2, 3));
        assertEquals(offline.getString(R.string.lblNetworkerror), text(offline, R.id.lblReply));
        // received was copied before the offline launch, so its size is the count at that time,
        // and equal sizes mean the offline screen sent nothing.
        assertEquals(received.size(), TestSupport.server().received("MDSiteMaster.action").size());
        stored.getChildAt(3).performClick();
        assertEquals("Powai Mall Store", shadowOf(offline).getNextStartedActivity().getStringExtra("p_SiteName"));
    }

    @Test
    public void storesReadAfterTheirOwnWritesAndMissingValueLooksUpEmpty() {
        // No server is involved here: each store is written and read back directly.
        Context app = TestSupport.app();
        SQLConCMDBMasters types = new SQLConCMDBMasters(app).open();
        types.addRecord(new SQLDataMasters("7", "Site Photo"), "filetypemaster_ftm");
        assertEquals("7", types.TypeValueToTypeID("Site Photo", "filetypemaster_ftm"));
        types.deleteAllRecords("filetypemaster_ftm");
        assertEquals(0, types.readEntry("filetypemaster_ftm").getCount());
        SQLConSiteView sites = new SQLConSiteView(app).open();
        sites.addRecord(new SiteView("1001", "Andheri", "N", "Y", "ATM-0101", "Sunrise Bank", "11", "1001", "Daily",
                "19.1", "72.8", "QRT", "1", "0", "10", "1", "Visit"), "sitemaster_sm");
        assertEquals(1, sites.readEntry("sitemaster_sm").getCount());
        sites.deleteAllRecords("sitemaster_sm");
        assertEquals(0, sites.readEntry("sitemaster_sm").getCount());
        SQLConOfflineDataView offline = new SQLConOfflineDataView(app).open();
        offline.addRecord(new OfflineDataView("Checklist", "1001", "UploadServlet", "a=b", "", "Visit", "Daily"),
                "offlineupdatemaster_ofum");
        assertEquals(1, offline.readEntry("offlineupdatemaster_ofum").getCount());
        // sitemaster_sm was emptied just above, so no row matches and the lookup gives the empty
        // string instead of null.
        assertEquals("", new DatabaseHandler(app).getSearchResultString("sitemaster_sm", "siteid_sm", "custid_sm", "1001"));
    }

    @Test
    public void repliesWithoutSitesShowNoSitesOrUnregister() throws Exception {
        TestSupport.registerDevice();
        // The data file gives no site to the QRT role, so the server replies with its no-sites
        // text.
        ViewSiteActivity list = fetch(listIntent("QRT"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.lblReply).getVisibility());
        assertEquals("Server Reply: " + list.getString(R.string.lblNositemsg), text(list, R.id.lblReply));
        assertEquals("There are No Sites Assinged for time", ShadowToast.getTextOfLatestToast());
        TableLayout table = list.findViewById(R.id.tableLayout1);
        assertEquals(1, table.getChildCount());
        table.getChildAt(0).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());

        // A device the server does not know is marked unregistered.
        RandomNumberGeneration.GenerateNumber(list);
        list = fetch(listIntent("Roaming Attendant"));
        assertEquals("Unregister", ShadowToast.getTextOfLatestToast());
        assertEquals("UnRegistered", list.getSharedPreferences("UnoPointGeoPosition", 0).getString("RegisterStatus", ""));
        assertEquals(1, ((TableLayout) list.findViewById(R.id.tableLayout1)).getChildCount());
    }

    @Test
    public void siteMenuGeofenceRefusesFarLocationAndOpensScreensInRange() throws Exception {
        TestSupport.registerDevice();
        ViewSiteActivity list = fetch(listIntent("Roaming Attendant"));
        ((TableLayout) list.findViewById(R.id.tableLayout1)).getChildAt(1).performClick();
        SiteMenuActivity menu = Robolectric.buildActivity(SiteMenuActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Idling delivers the onConnected that the client's connect posted, and only after that
        // are location updates requested.
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager manager = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);

        // About 222 m north of the site: outside the range of 200 m.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 19.1156 − 19.1136 = 0.0020° of latitude, and at about 111 km per degree that is about
        // 222 m, more than the 200 m range.
        fix.setLatitude(19.1156);
        fix.setLongitude(72.8697);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Location: 19.1156,72.8697", text(menu, R.id.lblcurrentlocation));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.lblServerReply).getVisibility());
        assertTrue(text(menu, R.id.lblServerReply).startsWith("Note: You Are 222"));
        // Location services off (network provider): a dialog, nothing opens.
        menu.onClickShowQuestion(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());
        // With a provider enabled the check runs, and with no accuracy the fix is too far, so a
        // toast appears and no activity starts.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        menu.onClickShowQuestion(null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("meters Far From Site Address"));
        assertNull(shadowOf(menu).getNextStartedActivity());

        // Same place with an accuracy of 50 m: within range + accuracy.
        fix = new Location(fix);
        // 222 m is within 200 + 50 = 250 m, so this fix passes.
        fix.setAccuracy(50);
        // 60 000 000 000 ns is 60 s, so the copy is later than the first fix.
        fix.setElapsedRealtimeNanos(fix.getElapsedRealtimeNanos() + 60000000000L);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.lblServerReply).getVisibility());
        menu.onClickShowQuestion(null);
        Intent checklist = shadowOf(menu).getNextStartedActivity();
        assertEquals(DynamicQuestionHKV1Activity.class.getName(), checklist.getComponent().getClassName());
        String[] extras = {"p_Role", "Roaming Attendant", "p_SiteName", "Andheri East ATM", "p_SiteId", "1001",
                "p_CustId", "11", "p_AtmId", "ATM-0101", "p_SiteType", "Visit", "p_CycleName", "Daily"};
        assertExtras(checklist, extras);
        // lat and lon carry the last fix, not the site's stored position.
        assertExtras(checklist, "lat", "19.1156", "lon", "72.8697");
        menu.onClickFileAttachment(null);
        Intent file = shadowOf(menu).getNextStartedActivity();
        assertEquals(FileSubmitActivity.class.getName(), file.getComponent().getClassName());
        assertExtras(file, extras);
        menu.onClickOfflineUpdate(null);
        Intent offline = shadowOf(menu).getNextStartedActivity();
        assertEquals(OfflineUpdateNewActivity.class.getName(), offline.getComponent().getClassName());
        assertExtras(offline, "p_Role", "Roaming Attendant");
    }

    @Test
    public void siteMenuStopsWithoutPlayServicesClient() {
        // The test passes if pause, stop and destroy run without an exception while the client is
        // null.
        ActivityController<SiteMenuActivity> menu = Robolectric.buildActivity(SiteMenuActivity.class,
                new Intent(TestSupport.app(), SiteMenuActivity.class).putExtra("p_Role", "QRT")).setup();
        menu.get().mGoogleApiClient = null; // as onCreate leaves it where Play services are unusable
        menu.pause().stop().destroy();
    }

    @Test
    public void recyclerViewScrolledToEndHasNothingLeftBelow() {
        // Twenty rows of 100 px in a list 500 px high give 2000 px of content.
        RecyclerView list = new RecyclerView(TestSupport.app());
        list.setLayoutManager(new LinearLayoutManager(TestSupport.app()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(400, 100));
                return new RecyclerView.ViewHolder(row) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return 20; }
        });
        // Scrolling to the last position and then measuring and laying out shows the final 500 px;
        // without measure and layout the RecyclerView attaches no rows.
        list.scrollToPosition(19);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 500);
        assertEquals(0, new ScrollableViewHelper().getScrollableViewScrollPosition(list, false));
    }
}
