/*
 * Tests the first-run route: with no consent stored, the launcher opens the privacy screen and
 * finishes itself, and agreeing stores "Agree" as "Yes" in the UnoPointGeoPosition preferences and
 * opens MainActivity. A later launch reads that value and goes straight to MainActivity.
 */
package com.welmeto.nineonenine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private Application app;

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric treats runtime permissions as denied unless they are granted, so they are
        // granted before each test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("UnoPointGeoPosition", 0);
    }

    @Test
    public void launcherRoutesByConsentAndAgreeStoresIt() {
        // Robolectric clears shared preferences between tests, so this first launch finds no
        // consent stored.
        MainLauncherActivity launcher = Robolectric.buildActivity(MainLauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PrivacyPolicyAndTermsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        PrivacyPolicyAndTermsActivity privacy = Robolectric.buildActivity(PrivacyPolicyAndTermsActivity.class, next).setup().get();
        privacy.onClickSubmitResponse(null);
        assertEquals("Yes", prefs().getString("Agree", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());

        launcher = Robolectric.buildActivity(MainLauncherActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
