/*
 * Drives MainActivity's connect flow under Robolectric. setUp grants every permission, turns GPS
 * on, makes AsyncTasks run inline, taps Connect and checks that a barcode capture screen was
 * started for a result. Each test then feeds a scan result back to the activity. A code in the
 * expected form makes the activity register a ConnectivityManager network callback, and the test
 * calls that callback by hand to play the system joining, or failing to join, the sender's Wi-Fi.
 */
package com.mirelio.qtrans;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    Application app;
    MainActivity activity;
    /**
     * The request recorded by setUp; receiveResult must be given its intent so that the result is
     * routed to the activity's result handling.
     */
    ShadowActivity.IntentForResult scan;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(MainActivityTest.ALL);
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE);
        // AsyncTask work then runs on the calling thread, so its effects are in place as soon as
        // the triggering call returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.btnconnect.performClick();
        scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());
    }

    /**
     * Delivers a successful scan carrying code and returns the first network callback the activity
     * registered. iterator().next() throws if the code led to no registration.
     */
    ConnectivityManager.NetworkCallback scanned(String code) {
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        return shadowOf(connectivity).getNetworkCallbacks().iterator().next();
    }

    @Test
    public void scannedCodeJoinsTheSendersWifiAndOpensTheReceiverScreen() {
        // The assertions below expect the backslash before the dash to be dropped from the network
        // id. The URL is expected to be built from the third field with the receiver port and
        // path.
        ConnectivityManager.NetworkCallback join = scanned("QT\\-sender^secret\\123^127.0.0.1^02:00:00:00:01:01");
        assertSame(activity.alertDialog, ShadowDialog.getLatestDialog());
        // The receiver screen is expected only once onAvailable is called, as the system would on
        // joining the network.
        join.onAvailable(ShadowNetwork.newInstance(7));

        Intent receiver = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReceiverActivity.class.getName(), receiver.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1101/receive_app", receiver.getStringExtra("url"));
        assertEquals("http://127.0.0.1:1101/receive_app", receiverService.url);
        assertEquals("QT-sender", receiverService.netID);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unavailableNetworkShowsConnectionFailed() {
        ConnectivityManager.NetworkCallback join = scanned("QT-sender^secret123^127.0.0.1^02:00:00:00:01:01");
        // Idles the main looper first, so any work the scan result posted has run before the
        // failure arrives.
        shadowOf(Looper.getMainLooper()).idle();
        join.onUnavailable();
        assertEquals("Connection Failed", activity.toolbar_cs.getTitle().toString());
        assertTrue(activity.alertDialog.isShowing());
        activity.btn_done_cs.performClick();
        assertEquals(false, activity.alertDialog.isShowing());
    }

    @Test
    public void otherCodesAreIgnoredAndACancelledScanClosesTheApp() {
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://example.com"));
        assertFalse(activity.isFinishing());
        // A code not in the expected form registers no network callback and leaves the activity
        // open; only a cancelled scan finishes it.
        assertTrue(shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().isEmpty());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
