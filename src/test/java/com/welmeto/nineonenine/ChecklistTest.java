/*
 * Drives the checklist screens end to end under Robolectric against a test server from
 * TestSupport. Each test registers a device, fetches the site list, and opens
 * DynamicQuestionHKV1Activity for "Andheri East ATM" with a simulated GPS fix. It then answers
 * questions through the spinners and submits, saves for later, or flushes an offline queue.
 * takePhoto plays the photo screen and the camera app by hand. The checks read the app's SQLite
 * tables through the SQLCon helpers and the form fields the server recorded per endpoint.
 */
package com.welmeto.nineonenine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ChecklistTest {

    private Application app;
    private String imei;
    /**
     * openChecklist passes this as p_SiteType; the third test sets it to "" before saving.
     */
    private String siteType = "Visit";

    @Before
    public void fetchSites() throws Exception {
        // lastUpload requires this imei on every upload.
        imei = TestSupport.registerDevice();
        app = TestSupport.app();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // Fills the site table that site() reads and that the checklist is opened against.
        fetch();
    }

    @Test
    public void checklistRefusesMissingAnswerRemarkAndPhoto() throws Exception {
        DynamicQuestionHKV1Activity list = openChecklist();
        // The three question rows are 101, 102 and 103.
        assertEquals(3, ((LinearLayout) list.findViewById(R.id.linearLayout10)).getChildCount());
        assertEquals("Is the ATM lobby clean?", ((TextView) row(list, "101").findViewById(R.id.tvQuestion)).getText().toString());
        Spinner byDefault = row(list, "101").findViewById(R.id.SelectAnswer);
        // Question 101 opens preset to "Clean" and disabled; it becomes enabled only after the
        // switch's confirmation is accepted and the main looper is idled.
        assertEquals("Clean", byDefault.getSelectedItem());
        assertFalse(byDefault.isEnabled());
        Switch unlock = row(list, "101").findViewById(R.id.switch1);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        unlock.setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(byDefault.isEnabled());

        // With no remark entered, submit stops at the remark check before looking at any answer.
        list.onClickSubmitResponse(null);
        assertEquals(list.getString(R.string.lblValidationRemark), ShadowToast.getTextOfLatestToast());
        ((EditText) list.findViewById(R.id.txt_remark)).setText("checked");
        answer(list, "103", "Yes");
        // With 101 preset and 103 answered, the toast names question 102's text as the one still
        // unanswered.
        list.onClickSubmitResponse(null);
        assertEquals(list.getString(R.string.lblValidationSelectAnswer) + "Is the air conditioning working?",
                ShadowToast.getTextOfLatestToast());

        answer(list, "102", "Not working");
        // "Not working" shows the camera button, and viewing before any photo exists gives the
        // take-picture toast.
        assertEquals(View.VISIBLE, row(list, "102").findViewById(R.id.btntakepic).getVisibility());
        row(list, "102").findViewById(R.id.btnviewpic).performClick();
        String needsPhoto = list.getString(R.string.lblTakePicturemsg) + "Is the air conditioning working?";
        assertEquals(needsPhoto, ShadowToast.getTextOfLatestToast());
        // The Cam2 menu item switches the camera path to PhotoIntentV4Activity, which takePhoto
        // checks; this camera run is cancelled.
        shadowOf(list).clickMenuItem(R.id.Cam2);
        Intent camera = takePhoto(list, "102", PhotoIntentV4Activity.class, false);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        assertEquals("com.welmeto.nineonenine.fileprovider", out.getAuthority());
        list.onClickSubmitResponse(null);
        // After the cancelled photo, neither submit nor save-for-later gets past the photo check,
        // and nothing is queued.
        assertEquals(needsPhoto, ShadowToast.getTextOfLatestToast());
        list.onClickSubmitResponseLater(null);
        assertEquals(needsPhoto, ShadowToast.getTextOfLatestToast());
        assertEquals(0, pending("Checklist"));
    }

    @Test
    public void checklistWithPhotoSubmittedAndSavedOneSentFromQueueCompleteSite() throws Exception {
        // Column 8 of the site row is read here and again at the end, where two sent checklists
        // must have raised it by 2.
        int visitsBefore = Integer.parseInt(site(8));
        final DynamicQuestionHKV1Activity list = fillWithPhoto();
        // This test uses V3 because photoFile needs the file Uri's path to find the JPEG.
        File photo = photoFile(takePhoto(list, "102", PhotoIntentV3Activity.class, true));
        // The bytes are read now because sending deletes the photo, which is checked below.
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        row(list, "102").findViewById(R.id.btnviewpic).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.goProDialogImage) != null);
        list.onClickSubmitResponse(null);
        // waitFor polls until the screen is finishing; only then is the upload read.
        TestSupport.waitFor(() -> list.isFinishing());
        Map<String, String> sent = lastUpload();
        assertEquals("Andheri East ATM", sent.get("siteId"));
        assertEquals("11", sent.get("custid"));
        assertEquals("checked", sent.get("remark"));
        assertEquals("19.1136", sent.get("lat"));
        // In the Json field, "Clean" is answer 5011 and "Not working" is 5022.
        assertTrue(sent.get("Json").contains("{\"QuestionTypeID\":\"101\",\"AnswerTypeID\":\"5011\"}"));
        assertTrue(sent.get("Json").contains("{\"QuestionTypeID\":\"102\",\"AnswerTypeID\":\"5022\"}"));
        assertEquals("102", sent.get("QuestionID"));
        assertEquals("5022", sent.get("anserID"));
        assertTrue(java.util.Arrays.equals(jpeg, Files.readAllBytes(new File(sent.get("filename")).toPath())));
        // After a direct send the image master table is empty and the photo file is gone.
        assertEquals(0, new SQLConHkMasters(app).open().getcountinimagemaster());
        assertFalse(photo.exists());
        assertEquals(ViewSiteActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        DynamicQuestionHKV1Activity later = fillWithPhoto();
        ((EditText) later.findViewById(R.id.txt_remark)).setText("door & lock, code=7");
        photo = photoFile(takePhoto(later, "102", PhotoIntentV3Activity.class, true));
        later.onClickSubmitResponseLater(null);
        // Save-for-later queues a "FILE/PICTURE" row and a "Checklist" row, each flagged "N".
        TestSupport.waitFor(() -> pending("FILE/PICTURE") == 1);
        assertEquals(1, pending("Checklist"));
        // This count is the baseline for showing that the flush adds exactly one UploadServlet
        // request.
        int uploads = TestSupport.server().received("UploadServlet").size();

        OfflineUpdateNewActivity queue = Robolectric.buildActivity(OfflineUpdateNewActivity.class,
                new Intent().putExtra("p_Role", "Roaming Attendant")).setup().get();
        TableLayout table = queue.findViewById(R.id.tableLayout1);
        // The table has three children before the flush and one after, so both queued rows leave
        // it once they are sent.
        assertEquals(3, table.getChildCount());
        queue.onClickUpdateNow(null);
        TestSupport.waitFor(() -> pending("Checklist") + pending("FILE/PICTURE") == 0);
        // Both queued rows clear with a single UploadServlet request whose action is "submit".
        assertEquals(uploads + 1, TestSupport.server().received("UploadServlet").size());
        sent = lastUpload();
        assertEquals("submit", sent.get("action"));
        assertEquals("Andheri East ATM", sent.get("siteId"));
        assertEquals("door & lock, code=7", sent.get("remark"));
        assertTrue(sent.get("Json").contains("{\"QuestionTypeID\":\"102\",\"AnswerTypeID\":\"5022\"}"));
        assertEquals("5022", sent.get("anserID"));
        assertTrue(new File(sent.get("filename")).length() > 0);
        assertFalse(photo.exists());
        assertEquals(1, table.getChildCount());

        // Fetching again shows the server's values after both sends; column 10 must now read "Y".
        fetch();
        assertEquals(visitsBefore + 2, Integer.parseInt(site(8)));
        assertEquals("Y", site(10));
    }

    /** A checklist saved with an empty site type goes out from both queues; a failed send keeps its row. */
    @Test
    public void savedChecklistWithEmptyValueIsSentAndKeptWhenSendFails() throws Exception {
        siteType = "";
        saveLater();
        Intent role = new Intent().putExtra("p_Role", "Roaming Attendant");
        // OfflineUpdateActivity sends the saved checklist to MDQuestionSubmit2.action, where
        // "Working" appears as answer 5021.
        Robolectric.buildActivity(OfflineUpdateActivity.class, role).setup().get().onClickUpdateNow(null);
        TestSupport.waitFor(() -> pending("Checklist") == 0);
        List<Map<String, String>> all = TestSupport.server().received("MDQuestionSubmit2.action");
        assertEquals("", all.get(all.size() - 1).get("sitetype"));
        assertTrue(all.get(all.size() - 1).get("Json").contains("\"AnswerTypeID\":\"5021\""));

        saveLater();
        // OfflineUpdateNewActivity sends the same kind of row through UploadServlet instead.
        OfflineUpdateNewActivity queue = Robolectric.buildActivity(OfflineUpdateNewActivity.class, role).setup().get();
        queue.onClickUpdateNow(null);
        TestSupport.waitFor(() -> pending("Checklist") == 0);
        assertEquals("", lastUpload().get("sitetype"));

        saveLater();
        TestSupport.stopServer();
        // Clearing the toasts first means a count above zero can come only from this failed
        // attempt, after which the row must still be pending.
        ShadowToast.reset();
        queue.onClickUpdateNow(null);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(1, pending("Checklist"));
    }

    private void saveLater() throws Exception {
        DynamicQuestionHKV1Activity list = openChecklist();
        answer(list, "102", "Working");
        answer(list, "103", "Yes");
        ((EditText) list.findViewById(R.id.txt_remark)).setText("checked");
        list.onClickSubmitResponseLater(null);
        TestSupport.waitFor(() -> pending("Checklist") == 1);
    }

    /** Runs the site list's fetch as the app does and waits until it has filled the table. */
    private void fetch() throws Exception {
        ViewSiteActivity sites = Robolectric.buildActivity(ViewSiteActivity.class,
                new Intent().putExtra("p_Role", "Roaming Attendant")).setup().get();
        TableLayout table = sites.findViewById(R.id.tableLayout1);
        // More than one child and a non-empty site(1) mean the "Andheri East ATM" row is stored,
        // since site(1) returns that row's name column.
        TestSupport.waitFor(() -> table.getChildCount() > 1 && !site(1).isEmpty());
    }

    /** Column of site 1001's row in the site table ("" until the fetch has filled it). */
    private String site(int column) {
        Cursor c = new SQLConSiteView(app).open().readEntry("sitemaster_sm");
        String value = "";
        for (int i = 0; i < c.getCount(); i++, c.moveToNext()) {
            // Keeps the column from the last row whose column 1 is "Andheri East ATM", or "" if no
            // row matches.
            value = "Andheri East ATM".equals(c.getString(1)) ? c.getString(column) : value;
        }
        c.close();
        return value;
    }

    /** The checklist as SiteMenuActivity.onClickShowQuestion starts it for site 1001, at the site. */
    private DynamicQuestionHKV1Activity openChecklist() {
        Intent intent = new Intent(app, DynamicQuestionHKV1Activity.class).putExtra("p_Role", "Roaming Attendant")
                .putExtra("p_SiteName", "Andheri East ATM").putExtra("p_SiteId", "1001").putExtra("p_CustId", "11")
                .putExtra("p_AtmId", "ATM-0101").putExtra("lat", "19.1136").putExtra("lon", "72.8697")
                .putExtra("p_SiteType", siteType).putExtra("p_CycleName", "Daily");
        DynamicQuestionHKV1Activity list = Robolectric.buildActivity(DynamicQuestionHKV1Activity.class, intent).setup().get();
        // The fix matches the lat and lon extras, and idling the looper delivers it to the screen.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.1136);
        fix.setLongitude(72.8697);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private DynamicQuestionHKV1Activity fillWithPhoto() {
        DynamicQuestionHKV1Activity list = openChecklist();
        answer(list, "102", "Not working");
        answer(list, "103", "Yes");
        ((EditText) list.findViewById(R.id.txt_remark)).setText("checked");
        return list;
    }

    private static LinearLayout row(Activity list, String questionId) {
        LinearLayout rows = list.findViewById(R.id.linearLayout10);
        for (int i = 0; i < rows.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(i);
            // Rows are matched by their question-id text view, not by position; an unknown id
            // fails the test.
            if (questionId.equals(((TextView) row.findViewById(R.id.tvQuestionID)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no question " + questionId);
    }

    @SuppressWarnings("unchecked")
    private static void answer(Activity list, String questionId, String text) {
        Spinner spinner = row(list, questionId).findViewById(R.id.SelectAnswer);
        // Selects the adapter position of the answer text; idling runs the selection listener,
        // which shows the camera button for "Not working".
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the row's camera button and plays the host's part: the camera app writes a real JPEG at
     * the Uri it was handed (or is cancelled), and the photo screen's result goes back to the list.
     * Returns the camera request.
     */
    private static Intent takePhoto(DynamicQuestionHKV1Activity list, String questionId,
                                    Class<? extends PhotoIntentV3Activity> screen, boolean ok) throws Exception {
        row(list, questionId).findViewById(R.id.btntakepic).performClick();
        ShadowActivity.IntentForResult start = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(screen.getName(), start.intent.getComponent().getClassName());
        PhotoIntentV3Activity photo = Robolectric.buildActivity(screen, start.intent).setup().get();
        // No camera app runs here, so the photo screen's camera request is read and answered by
        // hand.
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        if (ok) {
            File file = photoFile(camera);
            // The file name starts with the p_AtmId extra, "ATM-0101", and ends in ".jpg".
            assertTrue(file.getName().startsWith("ATM-0101_") && file.getName().endsWith(".jpg"));
            // Writes a real 8x8 JPEG so that the later byte checks and uploads have content.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        }
        shadowOf(photo).receiveResult(camera, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        assertTrue(photo.isFinishing());
        assertEquals(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(photo).getResultCode());
        // The photo screen's result code and intent go back to the list under the request that
        // started that screen.
        shadowOf(list).receiveResult(start.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        return camera;
    }

    private static File photoFile(Intent camera) {
        // getPath names the file only for V3's file Uri, which is why the V4 run passes false and
        // never reaches this.
        return new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    private int pending(String module) {
        // Counts the offline-queue rows of one module that are still flagged "N".
        Cursor c = new SQLConOfflineDataView(app).open().readEntrywithstatusflag("offlineupdatemaster_ofum", "N", module);
        int count = c.getCount();
        c.close();
        return count;
    }

    private Map<String, String> lastUpload() throws Exception {
        List<Map<String, String>> all = TestSupport.server().received("UploadServlet");
        Map<String, String> last = all.get(all.size() - 1);
        assertEquals(imei, last.get("imei"));
        return last;
    }
}
