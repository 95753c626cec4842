/*
 * Runs the sender screen end to end under Robolectric. A shadowed WifiManager reports a local-only
 * hotspot with a fixed SSID, passphrase and BSSID, and the activity is opened with two files. The
 * test builds and starts the service that the activity asks for, since Robolectric does not run
 * it. The one test decodes the on-screen QR code, then acts as a receiver on the service's HTTP
 * ports: it opens a page, downloads, uploads and aborts a download, and checks that the receiver
 * list, per-file rows, notification and fragments follow. setUp resets the service's static state,
 * and stopServer shuts its file server through reflection.
 */
package com.mirelio.qtrans.sender;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.MacAddress;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mirelio.qtrans.R;
import com.mirelio.qtrans.fragments.receiver_files_list;
import com.mirelio.qtrans.fragments.shared_files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.HttpURLConnection;
import java.nio.file.Files;

import fi.iki.elonen.NanoHTTPD;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics gives drawn bitmaps real pixels, which decode needs to read the QR code; the
 * Config line puts LocalHotspot in place of the stock WifiManager shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SharingTest.LocalHotspot.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharingTest {
    /**
     * The device's local-only hotspot, which Robolectric lacks: it starts at once.
     */
    @Implements(WifiManager.class)
    public static class LocalHotspot extends ShadowWifiManager {
        /**
         * Robolectric injects the WifiManager this shadow stands behind; it is needed as the
         * enclosing instance for the inner LocalOnlyHotspotReservation built below.
         */
        @RealObject
        WifiManager wifiManager;

        @Implementation
        protected void startLocalOnlyHotspot(final WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
            // These values come back out of the QR code in the test: SSID as part 0, passphrase as
            // part 1, BSSID as part 3.
            final SoftApConfiguration config = new SoftApConfiguration.Builder().setSsid("QT-sender")
                    .setPassphrase("secret123", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK)
                    .setMacRandomizationSetting(SoftApConfiguration.RANDOMIZATION_NONE)
                    .setBssid(MacAddress.fromString("02:00:00:00:01:01")).build();
            // Posting means onStarted runs only when the handler's looper is run, which the test
            // does by idling the main looper after starting the service.
            handler.post(() -> callback.onStarted(wifiManager.new LocalOnlyHotspotReservation(config)));
        }
    }

    Application app;
    /**
     * Assigned inside the test once the service is built; stopServer reads its server field
     * through this reference.
     */
    QTransService service;
    File photo, movie;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These are static, so they outlive a single test and are reset before each one.
        QTransService.users_map.clear();
        QTransService.qrdata = "";
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        photo = Http.file(folder, "photo.jpg", 300_000);
        // The movie is the file whose download is cut off later, so it is given the larger size.
        movie = Http.file(folder, "movie.mp4", 16_000_000);
    }

    @After
    public void stopServer() throws Exception {
        Field server = QTransService.class.getDeclaredField("m_fileServer");
        // m_fileServer is private, so getDeclaredField finds it and setAccessible is needed before
        // get can read it.
        server.setAccessible(true);
        ((NanoHTTPD) server.get(service)).stop();
    }

    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills the array row by row with a stride of one bitmap width, the layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns luminance into black and white before QRCodeReader decodes it; no
        // code found makes decode throw and fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    Notification notification() {
        // getNotification gives null when nothing is posted under this id, so later dereferences
        // fail if the service has not posted it.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100001);
    }

    @Test
    public void sharingScreenHostsTheFilesAndFollowsItsReceivers() throws Exception {
        Intent open = new Intent(app, QTransActivity.class)
                .putExtra("file_paths", new String[]{photo.getPath(), movie.getPath()})
                .putExtra("server_port", 52287)
                .putExtra("sender_name", "Alex");
        // setup() takes the activity through create, start and resume, which is when it asks for
        // the service.
        ActivityController<QTransActivity> screen = Robolectric.buildActivity(QTransActivity.class, open).setup();
        QTransActivity activity = screen.get();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("wifi_ap_start", start.getAction());
        // The next started service is only recorded, so the test builds it from that same intent
        // and delivers the start command itself, with flags 0 and startId 1.
        service = Robolectric.buildService(QTransService.class, start).create().startCommand(0, 1).get();
        // Runs the posted hotspot callback and the screen updates that follow it.
        shadowOf(Looper.getMainLooper()).idle();

        // the hotspot is on: its code is on the screen
        String code = decode(((BitmapDrawable) activity.qr_code.getDrawable()).getBitmap());
        // split takes a regular expression, so the caret separator has to be escaped.
        String[] parts = code.split("\\^");
        assertEquals("QT-sender", parts[0]);
        assertEquals("secret123", parts[1]);
        InetAddress address = InetAddress.getByName(parts[2]);
        assertFalse(address.isLoopbackAddress());
        // The address has to belong to a real interface on this machine, not loopback.
        assertNotNull(NetworkInterface.getByInetAddress(address));
        assertEquals("02:00:00:00:01:01", parts[3]);
        // The activity's second service request, after wifi_ap_start, carries wifi_ap_check.
        assertEquals("wifi_ap_check", shadowOf(app).getNextStartedService().getAction());
        assertEquals(View.VISIBLE, activity.main_hint.getVisibility());
        assertEquals("Stop", notification().actions[0].title.toString());
        assertEquals("wifi_ap_stop", shadowOf(notification().actions[0].actionIntent).getSavedIntent().getAction());

        // a receiver opens the page and appears in the list
        assertTrue(Http.get(1101, "/receive_app").contains("/files"));
        // The test connects from loopback, so the receiver's row is tagged 127.0.0.1.
        Http.until(() -> activity.receiversList.findViewWithTag("127.0.0.1") != null);
        assertEquals(View.GONE, activity.main_hint.getVisibility());
        assertEquals(View.VISIBLE, activity.main_connected.getVisibility());
        assertEquals("Connected: 1 Devices", notification().extras.getString(Notification.EXTRA_TEXT));

        // it downloads the photo, its row follows
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Http.body(Http.open(1101, "/file/0")));
        View receiverRow = activity.receiversList.findViewWithTag("127.0.0.1");
        // Inside the receiver's row, each file's status view is tagged with its file name.
        Http.until(() -> "Transfer completed".equals(((TextView) receiverRow.findViewWithTag("photo.jpg")).getText().toString()));

        // it sends a file back through the upload page
        assertTrue(Http.get(1102, "/upload_app").contains("type=\"file\""));
        HttpURLConnection upload = Http.open(1102, "/upload");
        upload.setDoOutput(true);
        // The body below is hand-built multipart, and every line needs CRLF; the closing delimiter
        // is the boundary with "--" on both sides.
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=qtb");
        try (OutputStream out = upload.getOutputStream()) {
            out.write(("--qtb\r\nContent-Disposition: form-data; name=\"file\"; filename=\"notes.txt\"\r\n"
                    + "Content-Type: text/plain\r\n\r\nhello sender\r\n--qtb--\r\n").getBytes());
        }
        assertEquals(200, upload.getResponseCode());
        // The upload lands under the public "Quick Transfer" folder with the filename sent in the
        // form.
        File saved = new File(Environment.getExternalStoragePublicDirectory("Quick Transfer"), "notes.txt");
        assertEquals("hello sender", new String(Files.readAllBytes(saved.toPath())));

        // the shared files view
        activity.findViewById(R.id.btn_shared_files).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shared_files.ll_sh.getChildCount());
        // Rows follow the order of file_paths, so child 1 is the movie.
        assertEquals("movie.mp4", ((TextView) shared_files.ll_sh.getChildAt(1).findViewById(R.id.testtv1_sh)).getText().toString());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // one receiver's files view, which follows its transfers
        receiverRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View photoRow = receiver_files_list.ll.findViewWithTag("photo.jpg");
        assertEquals("Transfer completed", ((TextView) photoRow.findViewById(R.id.testtv2)).getText().toString());
        // Only the photo has been requested so far, so this receiver's list holds one row.
        assertEquals(1, receiver_files_list.ll.getChildCount());

        // and leaves the movie early
        try (java.net.Socket socket = new java.net.Socket()) {
            // Set before connect so it limits the window the connection opens with; the socket
            // then reads at most 1024 bytes and closes while the movie is still being sent.
            socket.setReceiveBufferSize(4096);
            socket.connect(new java.net.InetSocketAddress("127.0.0.1", 1101));
            socket.getOutputStream().write("GET /file/1 HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes());
            socket.getInputStream().read(new byte[1024]);
        }
        Http.until(() -> ((TextView) receiverRow.findViewWithTag("movie.mp4")).getText().toString().startsWith("Error in file transfer: "));
        View movieRow = receiver_files_list.ll.findViewWithTag("movie.mp4");
        // The error status also reaches the receiver files view that is still open.
        assertTrue(((TextView) movieRow.findViewById(R.id.testtv2)).getText().toString().startsWith("Error in file transfer: "));
        activity.onBackPressed();

        // the shared files view survives the screen being rebuilt
        activity.findViewById(R.id.btn_shared_files).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity; the shared files list must still hold both
        // entries afterwards.
        screen.recreate();
        assertEquals(2, shared_files.ll_sh.getChildCount());
    }
}
