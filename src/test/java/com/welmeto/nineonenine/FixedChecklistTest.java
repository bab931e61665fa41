/*
 * Tests the three fixed checklist screens for the house keeping, QRT and roaming attendant roles,
 * together with the offline update screen that sends their saved rows. Before each test a device
 * is registered and automatic time is turned on. The checklist routine runs one screen through a
 * refused save with no answers, a submission now, one save for later, and a second save that must
 * add no row. pending counts a site's unsent Checklist rows in the offline table, which is how the
 * tests observe saving, sending and blocking.
 */
package com.welmeto.nineonenine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FixedChecklistTest {

    /**
     * The IMEI returned by registration, which submitted requests must carry.
     */
    private String imei;

    @Before
    public void setUp() throws Exception {
        imei = TestSupport.registerDevice();
        Settings.Global.putInt(TestSupport.app().getContentResolver(), Settings.Global.AUTO_TIME, 1);
    }

    /**
     * Builds the intent every checklist and offline screen gets: role, site ID, fixed coordinates,
     * site type Visit and cycle Daily.
     */
    private static Intent site(Class<?> screen, String role, String siteId) {
        return new Intent(TestSupport.app(), screen).putExtra("p_Role", role).putExtra("p_SiteId", siteId)
                .putExtra("lat", "19.1136").putExtra("lon", "72.8697").putExtra("p_SiteType", "Visit")
                .putExtra("p_CycleName", "Daily");
    }

    /** Picks the first real answer (item 1) on every spinQueN of the screen. */
    private static void answerAll(Activity screen) {
        // Looks up view IDs spinQue1, spinQue2 and so on by name. getIdentifier gives 0 for an
        // unknown name, so the loop stops at the first number with no view, and any question after
        // a gap stays unanswered.
        for (int n = 1; screen.findViewById(screen.getResources().getIdentifier("spinQue" + n, "id",
                screen.getPackageName())) != null; n++) {
            ((Spinner) screen.findViewById(screen.getResources().getIdentifier("spinQue" + n, "id",
                    screen.getPackageName()))).setSelection(1);
        }
    }

    /**
     * Counts offline rows whose refid is the site, whose status is N and whose module is
     * Checklist. The count drops to zero once the offline screen sends them.
     */
    private static long pending(String siteId) {
        return new DatabaseHandler(TestSupport.app()).countforDublicateEntry("offlineupdatemaster_ofum",
                "refid_ofum", siteId, "status_ofum", "N", "modulename_ofum", "Checklist");
    }

    /**
     * Calls a public click handler by name through reflection, passing a null View, because the
     * screens are held here as plain Activity.
     */
    private static void click(Activity a, String handler) throws Exception {
        a.getClass().getMethod(handler, View.class).invoke(a, (Object) null);
    }

    /** Refuses an unanswered save, submits now, saves once for later and refuses a second save. */
    private void checklist(Class<? extends Activity> screen, String role, String siteId, String refusal,
                           String lastQuestion, String lastAnswer) throws Exception {
        // With nothing answered, the first save for later must be refused with the screen's
        // message for its first question and queue nothing.
        final Activity a = Robolectric.buildActivity(screen, site(screen, role, siteId)).setup().get();
        click(a, "onClickSubmitResponseLater");
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertEquals(0, pending(siteId));

        answerAll(a);
        // The count is taken before submitting, so exactly one new MDQuestionSubmit.action request
        // must follow.
        final List<Map<String, String>> received = TestSupport.server().received("MDQuestionSubmit.action");
        final int before = received.size();
        click(a, "onClickSubmitResponse");
        TestSupport.waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Last Server Reply: Success", ((TextView) a.findViewById(R.id.lblServerReply)).getText().toString());
        List<Map<String, String>> now = TestSupport.server().received("MDQuestionSubmit.action");
        assertEquals(before + 1, now.size());
        Map<String, String> sent = now.get(now.size() - 1);
        assertEquals(imei, sent.get("imei"));
        assertEquals(siteId, sent.get("SiteId"));
        // The last question's answer is sent under the question's own key, such as que10 for house
        // keeping.
        assertEquals(lastAnswer, sent.get(lastQuestion));

        // The toast is reset so the next wait cannot pass on the earlier Success. After the second
        // save the count must still be one, because a repeated save for the same site adds no row.
        ShadowToast.reset();
        click(a, "onClickSubmitResponseLater");
        TestSupport.waitFor(() -> pending(siteId) == 1 && "Success".equals(ShadowToast.getTextOfLatestToast()));
        click(a, "onClickSubmitResponseLater");
        TestSupport.waitFor(() -> true);
        assertEquals(1, pending(siteId));
    }

    @Test
    public void houseKeepingSubmitsAndSavesForLater() throws Exception {
        checklist(QuestionHKActivity.class, "House Keeping", "2001", "Please Select Sweeping done", "que10", "Yes");
    }

    @Test
    public void qrtSubmitsAndSavesForLater() throws Exception {
        checklist(QuestionQRTActivity.class, "QRT", "3001", "Please Select Reached within 30 minutes", "que7", "Yes");
    }

    /**
     * Each fixed checklist screen with the role and site it is opened for. The loops below run
     * every case in this order.
     */
    private static final Object[][] SCREENS = {{QuestionHKActivity.class, "House Keeping", "2001"},
            {QuestionQRTActivity.class, "QRT", "3001"}, {QuestionRAActivity.class, "Roaming Attendant", "1001"}};

    @Test
    public void submitNowWithServerDownShowsConnectionError() throws Exception {
        // With the server stopped, submitting on each screen must end in the connection error
        // toast. The toast is reset before each click so the wait sees that screen's own toast.
        TestSupport.stopServer();
        for (Object[] s : SCREENS) {
            @SuppressWarnings("unchecked") Class<? extends Activity> screen = (Class<? extends Activity>) s[0];
            Activity a = Robolectric.buildActivity(screen, site(screen, (String) s[1], (String) s[2])).setup().get();
            answerAll(a);
            ShadowToast.reset();
            click(a, "onClickSubmitResponse");
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // The screen's class name is the assertion message, so a failure names the screen.
            assertEquals(screen.getSimpleName(), "Error Connecting Server, Check internet connection",
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void savedRemarkWithAmpersandAndEqualsIsSentWhole() throws Exception {
        for (Object[] s : SCREENS) {
            @SuppressWarnings("unchecked") Class<? extends Activity> screen = (Class<? extends Activity>) s[0];
            String siteId = (String) s[2];
            Activity a = Robolectric.buildActivity(screen, site(screen, (String) s[1], siteId)).setup().get();
            answerAll(a);
            ((EditText) a.findViewById(R.id.txt_remark)).setText("door & lock, code=7");
            click(a, "onClickSubmitResponseLater");
            TestSupport.waitFor(() -> pending(siteId) == 1);
            Robolectric.buildActivity(OfflineUpdateActivity.class, site(OfflineUpdateActivity.class, (String) s[1], siteId))
                    .setup().get().onClickUpdateNow(null);
            TestSupport.waitFor(() -> pending(siteId) == 0);
            List<Map<String, String>> now = TestSupport.server().received("MDQuestionSubmit2.action");
            assertEquals(screen.getSimpleName(), "door & lock, code=7", now.get(now.size() - 1).get("remark"));
        }
    }

    /** Saves the site's answered checklist for later and opens the offline queue for it. */
    private static OfflineUpdateActivity saveForLater(Class<? extends Activity> screen, String role, String siteId)
            throws Exception {
        // Saves the answered checklist and waits for its row before the offline screen is built,
        // so that screen lists the row.
        Activity a = Robolectric.buildActivity(screen, site(screen, role, siteId)).setup().get();
        answerAll(a);
        click(a, "onClickSubmitResponseLater");
        TestSupport.waitFor(() -> pending(siteId) == 1);
        return Robolectric.buildActivity(OfflineUpdateActivity.class,
                site(OfflineUpdateActivity.class, role, siteId)).setup().get();
    }

    @Test
    public void qrtSavedForLaterSendsQuestionSeven() throws Exception {
        saveForLater(QuestionQRTActivity.class, "QRT", "3001").onClickUpdateNow(null);
        TestSupport.waitFor(() -> pending("3001") == 0);
        List<Map<String, String>> now = TestSupport.server().received("MDQuestionSubmit2.action");
        assertEquals("Yes", now.get(now.size() - 1).get("que7"));
    }

    @Test
    public void offlineUpdateKeepsChecklistWhenServerIsDown() throws Exception {
        OfflineUpdateActivity update = saveForLater(QuestionHKActivity.class, "House Keeping", "2001");
        // The server is stopped after saving. The update attempt still records LastDataUpdate,
        // which the test waits for, and the row stays pending.
        TestSupport.stopServer();
        update.onClickUpdateNow(null);
        TestSupport.waitFor(() -> !update.getSharedPreferences(OfflineUpdateActivity.PREFS_NAME, 0)
                .getString("LastDataUpdate", "").isEmpty());
        assertEquals(1, pending("2001"));
    }

    /** With no row, or only rows of a role it does not send, the queue closes its progress dialog. */
    @Test
    public void offlineUpdateClosesDialogWhenNothingIsSent() throws Exception {
        // A Supervisor queue is used for the same site. Between the two attempts a House Keeping
        // row is saved, and its count of one afterwards shows the Supervisor queue left it unsent.
        Intent other = site(OfflineUpdateActivity.class, "Supervisor", "2001");
        Robolectric.buildActivity(OfflineUpdateActivity.class, other).setup().get().onClickUpdateNow(null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        saveForLater(QuestionHKActivity.class, "House Keeping", "2001");
        Robolectric.buildActivity(OfflineUpdateActivity.class, other).setup().get().onClickUpdateNow(null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, pending("2001"));
    }

    @Test
    public void roamingAttendantSubmitsAndSavesForLater() throws Exception {
        checklist(QuestionRAActivity.class, "Roaming Attendant", "1001", "Please Select ATM machine Working", "que30", "Ok");
    }

    @Test
    public void offlineUpdateSendsSavedChecklistAndFreesTheCycle() throws Exception {
        final OfflineUpdateActivity update = saveForLater(QuestionHKActivity.class, "House Keeping", "2001");

        // Another site's pending checklist in the same cycle blocks saving for this one.
        QuestionRAActivity ra = Robolectric.buildActivity(QuestionRAActivity.class,
                site(QuestionRAActivity.class, "Roaming Attendant", "1001")).setup().get();
        answerAll(ra);
        ra.onClickSubmitResponseLater(null);
        assertEquals("Please First Update offline Data", ShadowToast.getTextOfLatestToast());

        // The offline screen was built after the save, so its table holds the first row plus one
        // data row, with the module in column 1 and the site in column 2.
        final TableLayout table = update.findViewById(R.id.tableLayout1);
        assertEquals(2, table.getChildCount());
        TableRow row = (TableRow) table.getChildAt(1);
        assertEquals("Checklist", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals("2001", ((TextView) row.getChildAt(2)).getText().toString());

        // The send must make exactly one new request and remove both the pending row and its table
        // row, leaving only the first row. The timestamp_ts value sent is 19 characters long.
        int before = TestSupport.server().received("MDQuestionSubmit2.action").size();
        update.onClickUpdateNow(null);
        TestSupport.waitFor(() -> pending("2001") == 0 && table.getChildCount() == 1);
        List<Map<String, String>> now = TestSupport.server().received("MDQuestionSubmit2.action");
        assertEquals(before + 1, now.size());
        Map<String, String> sent = now.get(now.size() - 1);
        assertEquals(imei, sent.get("imei"));
        assertEquals("2001", sent.get("SiteId"));
        assertEquals("Yes", sent.get("que10"));
        assertEquals(19, sent.get("timestamp_ts").length());

        // Once sent, the row no longer blocks another site in the cycle.
        ra.onClickSubmitResponseLater(null);
        TestSupport.waitFor(() -> pending("1001") == 1);
    }
}
