/*
 * Tests the main screen's phone number registration, its connection indicator and its popup, and
 * checks that a location fix seen by the location service is stored. Each screen test calls
 * TestSupport.server() before MainActivity is built, so requests made during setup have a server
 * to reach. The location test starts UPLocationService directly and feeds a fix through the shadow
 * LocationManager.
 */
package com.welmeto.nineonenine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void registrationRefusesShortNumberAndRegistersGoodOne() throws Exception {
        TestSupport.server();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taken from RandomNumberGeneration, and it must equal the imei carried by the
        // registration request.
        final String imei = RandomNumberGeneration.GetRandomNumber(main);
        EditText number = main.findViewById(R.id.txtmobilenono);

        // A five-digit number is refused with the validation string from resources. A ten-digit
        // number then goes on to register.
        number.setText("12345");
        main.onClickSubmitResponse(null);
        assertEquals(main.getString(R.string.lbltxtmobplacenovalidation), ShadowToast.getTextOfLatestToast());

        number.setText("9876543210");
        main.onClickSubmitResponse(null);
        // Registration is finished once RegisterStatus in preferences reads Registered. After
        // that, submit and the number field are hidden, the menu button is shown and the location
        // service is started.
        TestSupport.waitFor(() -> "Registered".equals(
                main.getSharedPreferences("UnoPointGeoPosition", 0).getString("RegisterStatus", "")));
        List<Map<String, String>> received = TestSupport.server().received("GeoLocReg.action");
        Map<String, String> last = received.get(received.size() - 1);
        assertEquals(imei, last.get("imei"));
        assertEquals("9876543210", last.get("mobileno"));
        assertEquals(View.GONE, main.findViewById(R.id.but_submit).getVisibility());
        assertEquals(View.GONE, number.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.but_showMenu).getVisibility());
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(UPLocationService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void connectionCheckTurnsActiveIconOn() throws Exception {
        TestSupport.server();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The connection check finishes asynchronously, so the test waits for the active icon and
        // then checks that the inactive icon is hidden.
        TestSupport.waitFor(() -> main.findViewById(R.id.activeicon).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.inactiveicon).getVisibility());
    }

    @Test
    public void popupShowsAtButtonAndSubmitCloses() throws Exception {
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The anchor is found by its popup tag. The popup content must hold an EditText at index 0
        // and a submit control at index 1, and clicking that control must close the window.
        View anchor = main.findViewById(R.id.but_showMenu).getRootView().findViewWithTag("popup");
        main.showPopup(anchor);
        PopupWindow popup = shadowOf(TestSupport.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup content = (ViewGroup) popup.getContentView();
        ((EditText) content.getChildAt(0)).setText("note");
        content.getChildAt(1).performClick();
        assertTrue(!popup.isShowing());
    }

    @Test
    public void locationFixAddsPositionRow() throws Exception {
        Context app = TestSupport.app();
        // onBind returns null, so the service is only started, not bound. Idling the looper lets
        // startup work run before the fix is simulated.
        assertNull(Robolectric.buildService(UPLocationService.class).create().startCommand(0, 1).get().onBind(null));
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.1136);
        fix.setLongitude(72.8697);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // One fix gives exactly one stored row, whose latitude is kept as the string 19.1136. The
        // longitude and the update timestamp also go to preferences.
        List<PositionLog> rows = new DatabaseHandler(app).getAllRecords();
        assertEquals(1, rows.size());
        assertEquals("19.1136", rows.get(0).get_strLat());
        assertEquals("72.8697", app.getSharedPreferences("UnoPointGeoPosition", 0).getString("LastLon", ""));
        assertTrue(app.getSharedPreferences("UnoPointGeoPosition", 0).contains("LastLocationUpdateTS"));
    }
}
