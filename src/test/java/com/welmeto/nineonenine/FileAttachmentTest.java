/*
 * Drives the file attachment screen and the second checklist screen in Robolectric, and checks
 * what reaches the test server or the offline queue. The tests play the camera and the document
 * picker by handing results back to the activities the screens started. Every test first runs
 * siteExtras, which loads the site list through ViewSiteActivity so that the local site database
 * holds site 1001 before its IDs are read. takePhoto and pick take the next started activity, so
 * each must run right after the click that opened the camera or the picker.
 */
package com.welmeto.nineonenine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The second checklist and the file attachment screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FileAttachmentTest {

    /** Fetches the sites as the app does, turns automatic time on, returns SiteMenuActivity's extras for site 1001. */
    private static Bundle siteExtras() throws Exception {
        // The device is registered first. The site list screen is then started with the role extra
        // the app passes. The wait for more than one table row means at least one row past the
        // first is shown, so the fetched sites are stored before the database is opened.
        TestSupport.registerDevice();
        Intent start = new Intent(TestSupport.app(), ViewSiteActivity.class).putExtra("p_Role", "Roaming Attendant");
        final ViewSiteActivity sites = Robolectric.buildActivity(ViewSiteActivity.class, start).setup().get();
        TestSupport.waitFor(() -> ((TableLayout) sites.findViewById(R.id.tableLayout1)).getChildCount() > 1);
        SQLConSiteView db = new SQLConSiteView(sites);
        db.open();
        Bundle extras = new Bundle();
        extras.putString("p_Role", "Roaming Attendant");
        extras.putString("p_SiteName", "Andheri East ATM");
        // Site and customer IDs are looked up by name in the stored site data rather than written
        // in, so the assertion below checks that the lookup really gave 1001.
        extras.putString("p_SiteId", db.getSiteID("Andheri East ATM"));
        extras.putString("p_CustId", db.getCustID("Sunrise Bank"));
        extras.putString("p_AtmId", "ATM-0101");
        extras.putString("lat", "19.1136");
        extras.putString("lon", "72.8697");
        extras.putString("p_SiteType", "Visit");
        extras.putString("p_CycleName", "Daily");
        assertEquals("1001", extras.getString("p_SiteId"));
        // Automatic time is set in global settings before any screen is built from these extras.
        Settings.Global.putInt(sites.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        return extras;
    }

    /**
     * Writes a 16 by 12 black RGB JPEG into the app's external pictures directory, creating the
     * directory if needed. The test fails if ImageIO finds no JPEG writer and write returns false.
     */
    private static File jpeg(String name) throws Exception {
        File file = new File(TestSupport.app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        assertTrue(ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", file));
        return file;
    }

    /** Plays the camera for the photo screen the caller started: a JPEG at the path, OK with File_Path. */
    private static byte[] takePhoto(Activity caller, String name) throws Exception {
        // Takes the next started activity, so any other activity started after the camera click
        // would fail the class name check.
        Intent photo = shadowOf(caller).getNextStartedActivity();
        assertEquals(PhotoIntentV3Activity.class.getName(), photo.getComponent().getClassName());
        File file = jpeg(name);
        // The result goes back with the request intent, so the caller's result handler gets the
        // request code it used. The returned bytes let tests compare an uploaded file with what
        // the camera wrote.
        shadowOf(caller).receiveResult(photo, Activity.RESULT_OK, new Intent().putExtra("File_Path", file.getAbsolutePath()));
        return Files.readAllBytes(file.toPath());
    }

    /** Plays the document picker: hands back a file Uri. */
    private static File pick(Activity caller) throws Exception {
        // The picker result carries a file Uri in its data. The file is always named picked.jpg,
        // which the name label assertion in the queue test relies on.
        Intent open = shadowOf(caller).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        File file = jpeg("picked.jpg");
        shadowOf(caller).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    /**
     * Waits until the type list, filled after the screen loads, has four entries. Tests index into
     * it and select by text, so they must not run against an empty or partly filled adapter.
     */
    private static Spinner fileTypes(final FileSubmitActivity screen) throws Exception {
        final Spinner types = screen.findViewById(R.id.spinSelectFileType);
        TestSupport.waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 4);
        return types;
    }

    /**
     * Sets the selection at each index whose text matches, so with duplicate texts the last match
     * wins. Idling the main looper lets selection listeners run. The final check fails when no
     * item matches.
     */
    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(item)) {
                spinner.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(item, spinner.getSelectedItem().toString());
    }

    /** Offline rows as module|refid|link|file|parameters. */
    private static List<String> offlineRows() {
        // The loop reads before it moves, so it needs readEntry to leave the cursor on its first
        // row. Columns 2, 3, 4, 6 and 5 are joined in that order so the parameters column, which
        // holds the whole query string, comes last and tests can match the fixed part with
        // startsWith.
        SQLConOfflineDataView db = new SQLConOfflineDataView(TestSupport.app());
        db.open();
        Cursor c = db.readEntry("offlineupdatemaster_ofum");
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < c.getCount(); i++, c.moveToNext()) {
            rows.add(c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(6) + "|" + c.getString(5));
        }
        return rows;
    }

    /**
     * Returns the latest request recorded for the endpoint as name-value pairs. It throws when
     * none was received, since index -1 is out of range.
     */
    private static Map<String, String> last(String endpoint) throws Exception {
        List<Map<String, String>> list = TestSupport.server().received(endpoint);
        return list.get(list.size() - 1);
    }

    @Test
    public void siteFileAttachmentUploadsPhotoWithChosenType() throws Exception {
        Bundle extras = siteExtras();
        // The site type is cleared so the upload can be checked to send an empty sitetype.
        extras.putString("p_SiteType", "");
        Intent start = new Intent(TestSupport.app(), FileSubmitActivity.class).putExtras(extras);
        FileSubmitActivity screen = Robolectric.buildActivity(FileSubmitActivity.class, start).setup().get();
        Spinner types = fileTypes(screen);
        // Item 1 of the type list is Site Photo, and the request that loaded the list used
        // criteria filetype.
        assertEquals("Site Photo", types.getAdapter().getItem(1).toString());
        assertEquals("filetype", last("MDQueryLimitedMasters.action").get("criteria"));
        // The upload count is taken before submitting, so the wait below detects a new upload
        // rather than an earlier one.
        final int uploads = TestSupport.server().received("MDFileUpload.action").size();

        // Submit checks in order: with no file it asks to browse, with a photo but no type it asks
        // for a type, and it uploads only after both are set.
        screen.onClickSubmitResponse(null);
        assertEquals("Please Browse file for Upload", ShadowToast.getTextOfLatestToast());
        screen.onClickTakePic(null);
        byte[] photo = takePhoto(screen, "site.jpg");
        screen.onClickSubmitResponse(null);
        assertEquals("Please select File/Picture Type", ShadowToast.getTextOfLatestToast());

        select(types, "Site Photo");
        screen.onClickSubmitResponse(null);
        TestSupport.waitFor(() -> TestSupport.server().received("MDFileUpload.action").size() > uploads
                && "Success".equals(ShadowToast.getTextOfLatestToast()));
        // Site Photo gives FileCategoryID 1. The site name is sent as siteId, and custid comes
        // from the customer lookup in the site data.
        Map<String, String> sent = last("MDFileUpload.action");
        assertEquals("1", sent.get("FileCategoryID"));
        assertEquals("Andheri East ATM", sent.get("siteId"));
        assertEquals("11", sent.get("custid"));
        assertEquals("", sent.get("sitetype"));
        // The received file is compared byte for byte with the camera's JPEG, so the photo is sent
        // unchanged.
        assertArrayEquals(photo, Files.readAllBytes(new File(sent.get("m_strFile")).toPath()));
    }

    @Test
    public void pickedFileIsQueuedForLaterOrHandedBackToCaller() throws Exception {
        Bundle extras = siteExtras();
        FileSubmitActivity screen = Robolectric.buildActivity(FileSubmitActivity.class, new Intent(TestSupport.app(),
                FileSubmitActivity.class).putExtras(extras)).setup().get();
        // Service Report is chosen, then a photo is taken and a file is picked. The label and the
        // queued row both name picked.jpg, so the picked file replaces the photo.
        select(fileTypes(screen), "Service Report");
        screen.onClickTakePic(null);
        takePhoto(screen, "site.jpg");
        screen.onClickFileUpload(null);
        File picked = pick(screen);
        assertEquals("File/Picture Name: picked.jpg", ((TextView) screen.findViewById(R.id.lblfilename)).getText().toString());
        // Saving for later writes one offline row: module FILE/PICTURE, refid the site name, link
        // the upload endpoint, then the picked file path. Service Report gives FileCategoryID 2
        // inside the parameters.
        screen.onClickSubmitResponseLater(null);
        TestSupport.waitFor(() -> offlineRows().size() == 1);
        String row = offlineRows().get(0);
        assertTrue(row, row.startsWith("FILE/PICTURE|Andheri East ATM|MDFileUpload.action|" + picked.getAbsolutePath() + "|"));
        assertTrue(row, row.contains("&FileCategoryID=2&"));

        // With CalledForFilePath set to True, the type list is hidden. Submit only stores the
        // picked path under TicketLogFilePath in preferences and finishes. The row count staying
        // at one shows no offline row is added.
        extras.putString("CalledForFilePath", "True");
        FileSubmitActivity caller = Robolectric.buildActivity(FileSubmitActivity.class, new Intent(TestSupport.app(),
                FileSubmitActivity.class).putExtras(extras)).setup().get();
        assertEquals(View.GONE, caller.findViewById(R.id.spinSelectFileType).getVisibility());
        caller.onClickFileUpload(null);
        picked = pick(caller);
        caller.onClickSubmitResponse(null);
        assertTrue(caller.isFinishing());
        assertEquals(picked.getAbsolutePath(), caller.getSharedPreferences("UnoPointGeoPosition", 0).getString("TicketLogFilePath", ""));
        assertEquals(1, offlineRows().size());
    }

    @Test
    public void secondChecklistSavesForLaterThenSubmitsAnswersAndPhoto() throws Exception {
        Intent start = new Intent(TestSupport.app(), DynamicQuestionHKNewActivity.class).putExtras(siteExtras());
        DynamicQuestionHKNewActivity form = Robolectric.buildActivity(DynamicQuestionHKNewActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The form places answer spinners directly in linearLayout10, and each one is followed by
        // a layout whose second child is that question's picture control.
        LinearLayout list = form.findViewById(R.id.linearLayout10);
        List<Spinner> answers = new ArrayList<Spinner>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof Spinner) {
                answers.add((Spinner) list.getChildAt(i));
            }
        }
        assertEquals(3, answers.size());
        assertEquals("Clean", answers.get(0).getSelectedItem()); // the site's default answer
        ((EditText) form.findViewById(R.id.txt_remark)).setText("Lobby needs cleaning");
        select(answers.get(1), "Working");
        // Validation names the first unanswered question: with the first and second answered, the
        // message names the third. Choosing Dirty for the first question then makes a picture
        // required for it.
        form.onClickSubmitResponse(null);
        assertEquals("Please Select Answer For Question Is the signage lit?", ShadowToast.getTextOfLatestToast());
        select(answers.get(2), "Yes");
        select(answers.get(0), "Dirty");
        form.onClickSubmitResponse(null);
        assertEquals("Please Take Picture For Question Is the ATM lobby clean?", ShadowToast.getTextOfLatestToast());

        // The picture control is in the view right after the answer spinner. It must be visible
        // once Dirty is chosen, and clicking it starts the camera.
        View takePicture = ((LinearLayout) list.getChildAt(list.indexOfChild(answers.get(0)) + 1)).getChildAt(1);
        assertEquals(View.VISIBLE, takePicture.getVisibility());
        takePicture.performClick();
        byte[] photo = takePhoto(form, "lobby.jpg");

        // Saving for later queues two rows in this order. First comes the checklist, whose
        // URL-encoded Json holds the first answer pair. Then comes the photo, whose parameters tie
        // it to question 101 and answer 5012.
        form.onClickSubmitResponseLater(null);
        TestSupport.waitFor(() -> offlineRows().size() == 2);
        List<String> rows = offlineRows();
        assertTrue(rows.get(0), rows.get(0).startsWith("Checklist|Andheri East ATM|MDQuestionSubmit2.action|"));
        assertTrue(rows.get(0), Uri.decode(rows.get(0)).contains("{\"QuestionTypeID\":\"101\",\"AnswerTypeID\":\"5012\"}"));
        assertTrue(rows.get(1), rows.get(1).startsWith("FILE/PICTURE|Andheri East ATM|MDFileUpload.action|"));
        assertTrue(rows.get(1), rows.get(1).contains("&QuestionID=101&anserID=5012&"));

        // The wait is on a new upload only. The checklist is read as the latest request recorded
        // for its endpoint. Its Json lists each question with its chosen answer in form order.
        final int uploads = TestSupport.server().received("MDFileUpload.action").size();
        form.onClickSubmitResponse(null);
        TestSupport.waitFor(() -> TestSupport.server().received("MDFileUpload.action").size() > uploads);
        Map<String, String> checklist = last("MDQuestionSubmit2.action");
        assertEquals("Andheri East ATM", checklist.get("siteId"));
        assertEquals("Lobby needs cleaning", checklist.get("remark"));
        assertEquals("{\"results\":[{\"QuestionTypeID\":\"101\",\"AnswerTypeID\":\"5012\"},{\"QuestionTypeID\":\"102\","
                + "\"AnswerTypeID\":\"5021\"},{\"QuestionTypeID\":\"103\",\"AnswerTypeID\":\"5031\"}]}", checklist.get("Json"));
        // The photo upload names the question and the answer it belongs to under QuestionID and
        // anserID, and it carries the camera's bytes unchanged.
        Map<String, String> upload = last("MDFileUpload.action");
        assertEquals("101", upload.get("QuestionID"));
        assertEquals("5012", upload.get("anserID"));
        assertArrayEquals(photo, Files.readAllBytes(new File(upload.get("m_strFile")).toPath()));
    }
}
