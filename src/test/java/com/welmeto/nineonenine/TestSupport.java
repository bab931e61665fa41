/*
 * Helpers shared by the tests: a single StubServer for the whole JVM, started on first use on the
 * port named in server_ipname, permission grants, device registration over HTTPS, and a loop that
 * polls the main looper. The server keeps registered devices and received requests across tests,
 * so tests that use it share that state. registerDevice must run before any screen that fetches,
 * because the server refuses unknown imeis.
 */
package com.welmeto.nineonenine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.welmeto.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

/** Shared test setup: the stand-in server (started once), permissions, registration, waiting. */
final class TestSupport {

    private static StubServer server;

    /**
     * synchronized so that concurrent first calls start only one server; server_ipname must read
     * "host:port", or the split throws ArrayIndexOutOfBoundsException.
     */
    static synchronized StubServer server() throws Exception {
        if (server == null) {
            String host = RuntimeEnvironment.getApplication().getString(R.string.server_ipname);
            server = StubServer.start(Integer.parseInt(host.split(":")[1]), new File("target/stub-server.p12"), "changeit",
                    new File("stubs/data/server-data.json"), new File("target/stub-received"));
        }
        return server;
    }

    /** Stops the stand-in server; the next server() call starts it again. */
    static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants are applied on every call, which includes READ_EXTERNAL_STORAGE, unlike
        // StartChainTest.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return app;
    }

    /** Gives the device a number and registers it with the stand-in server, as MainActivity does. */
    static String registerDevice() throws Exception {
        server();
        RandomNumberGeneration.GenerateNumber(app());
        String imei = RandomNumberGeneration.GetRandomNumber(app());
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("imei", imei);
        form.put("ver", "1.0");
        form.put("action", "register");
        form.put("ModelInfo", "test");
        form.put("mobileno", "9876543210");
        HttpsURLConnection conn = (HttpsURLConnection) new URL("https://" + app().getString(R.string.server_ipname) + "/GeoLocReg.action").openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        // No Content-Type is set and the body is not multipart, so the server parses it as a
        // URL-encoded form.
        out.write(new CommonUtils().getPostDataString(form).getBytes("UTF-8"));
        out.close();
        // A 200 only shows that the server handled the request; the reply text is not checked.
        assertTrue(conn.getResponseCode() == 200);
        conn.getInputStream().close();
        app().getSharedPreferences("UnoPointGeoPosition", 0).edit().putString("RegisterStatus", "Registered").commit();
        return imei;
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each pass first runs the work posted to the main thread and then tests the
            // condition; the 20 ms sleep gives background threads time to deliver.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private TestSupport() {
    }
}
