/*
 * Tests the receiving side, ReceiverActivity with its two WebViews and receiverService's static
 * state, against a local sender server made by Http.sender over two files that Http.file creates
 * in DCIM. Before each test, setUp clears receiverService's static collections and sets its url
 * and network id, so one test's transfers do not show up in the next; tearDown stops the server.
 * The DownloadingWebView shadow turns loads of file links into real HTTP fetches followed by
 * download-listener calls, which is how a tapped file reaches the download code. received and
 * Http.until poll until a transfer row reports its outcome, because downloads finish off the test
 * thread.
 */
package com.mirelio.qtrans;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelio.qtrans.android_download_manager.downloadList_frag;
import com.mirelio.qtrans.sender.Http;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import droidninja.filepicker.FilePickerActivity;
import fi.iki.elonen.NanoHTTPD;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiverTest.DownloadingWebView.class)
public class ReceiverTest {
    /**
     * The WebView's part that Robolectric lacks: a link answered as an attachment goes to its
     * download listener, as on the phone.
     */
    @Implements(WebView.class)
    public static class DownloadingWebView extends ShadowWebView {
        /**
         * Loads normally first, so getLastLoadedUrl still records the address, and fetches only
         * addresses containing /file/. The body is read to its end and discarded. The download
         * listener then gets the URL, Content-Disposition, content type and length. The
         * IOException is rethrown unchecked because loadUrl cannot declare it.
         */
        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            if (!url.contains("/file/")) {
                return;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.getInputStream().transferTo(OutputStream.nullOutputStream());
                getDownloadListener().onDownloadStart(url, "Robolectric", connection.getHeaderField("Content-Disposition"),
                        connection.getContentType(), connection.getContentLengthLong());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The receive page address that screen() passes in the intent and that setUp stores in
     * receiverService.url.
     */
    static final String URL = "http://127.0.0.1:1101/receive_app";
    Application app;
    /**
     * photo and notes are the two files the sender serves, and folder is where received copies are
     * expected to land.
     */
    File photo, notes, folder;
    NanoHTTPD sender;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        receiverService.urlList.clear();
        receiverService.fileCount.clear();
        receiverService.dmFiles.clear();
        receiverService.dmFiles_sent.clear();
        receiverService.url = URL;
        receiverService.netID = "QT-sender";
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        photo = Http.file(dcim, "photo.jpg", 150_000);
        notes = Http.file(dcim, "notes.txt", 2_000);
        folder = Environment.getExternalStoragePublicDirectory("Quick Transfer");
        sender = Http.sender(app, photo.getPath(), notes.getPath());
    }

    @After
    public void tearDown() {
        sender.stop();
    }

    /**
     * Builds the activity with the receive URL extra and runs it through setup(). The controller
     * is returned so that a test can recreate the activity.
     */
    ActivityController<ReceiverActivity> screen() {
        return Robolectric.buildActivity(ReceiverActivity.class, new Intent().putExtra("url", URL)).setup();
    }

    ReceiverActivity launch() {
        return screen().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until a row keyed by the name plus -receive exists and its update text reads Transfer
     * completed. The entry can exist before the copy ends, so both conditions are checked.
     */
    static void received(String name) throws InterruptedException {
        Http.until(() -> receiverService.dmFiles.containsKey(name + "-receive")
                && "Transfer completed".equals(receiverService.dmFiles.get(name + "-receive").getUpdatetext()));
    }

    /**
     * The rows a downloadList_frag shows, laid out as on a screen.
     */
    static ArrayList<String> rows() {
        // Idles first, so adapter updates posted to the main looper are applied.
        idle();
        // The fragment exposes its list as a static field, so this reads the most recently created
        // one.
        RecyclerView list = downloadList_frag.recyclerView;
        // A RecyclerView creates child views only when laid out. So it is measured and laid out at
        // a fixed size, and rows past the 1600-pixel height would not be counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.testtv1_dm)).getText() + " " + ((TextView) row.findViewById(R.id.img_text)).getText());
        }
        // Each row reads as the name followed by the status text. Sorting keeps the expected
        // strings independent of adapter order.
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void savesATappedFileAndAsksBeforeSavingItAgain() throws Exception {
        ReceiverActivity activity = launch();
        WebView page = activity.findViewById(R.id.webview1);
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:1102/upload_app", shadowOf((WebView) activity.findViewById(R.id.webview2)).getLastLoadedUrl());

        // Goes through the shadow's loadUrl, so the file is fetched and handed to the download
        // listener as on a device.
        page.loadUrl("http://127.0.0.1:1101/file/0");
        received("photo.jpg");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(folder, "photo.jpg").toPath()));
        // Progress reaches 100 when the copy completes.
        assertEquals(100, receiverService.dmFiles.get("photo.jpg-receive").getProgress());

        // Loading the same file again finds photo.jpg already saved and asks first. Accepting
        // saves the copy as photo 2.jpg instead of overwriting the first one.
        page.loadUrl("http://127.0.0.1:1101/file/0");
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("File already exist", ((TextView) again.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        received("photo 2.jpg");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(folder, "photo 2.jpg").toPath()));

        // Saved files lists both received copies with the Received status.
        activity.findViewById(R.id.btnsavedfiles).performClick();
        assertEquals("[photo 2.jpg Received, photo.jpg Received]", rows().toString());
    }

    @Test
    public void saveAllDownloadsEveryFile() throws Exception {
        ReceiverActivity activity = launch();
        // The page's JavaScript reaches the activity through the interface registered under the
        // name app. Calling it directly does what the page script would, with the count passed as
        // a string.
        ReceiverActivity.WebViewJavaScriptInterface app = (ReceiverActivity.WebViewJavaScriptInterface)
                shadowOf((WebView) activity.findViewById(R.id.webview1)).getJavascriptInterface("app");
        app.setFilesCount("2");
        app.saveAll();
        idle();
        received("photo.jpg");
        received("notes.txt");
        assertArrayEquals(Files.readAllBytes(notes.toPath()), Files.readAllBytes(new File(folder, "notes.txt").toPath()));
    }

    @Test
    public void sentShowsTheUploadPageWhoseChooserAndProgressFillTheSentList() throws Exception {
        ActivityController<ReceiverActivity> screen = screen();
        ReceiverActivity activity = screen.get();
        WebView upload = activity.findViewById(R.id.webview2);
        // Sent swaps the download WebView for the upload one and shows the sent list.
        activity.findViewById(R.id.btnsentRcv).performClick();
        idle();
        assertEquals(View.VISIBLE, upload.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webview1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sent_dm).getVisibility());

        final Uri[][] chosen = {null};
        // onShowFileChooser is called with a callback that stores the URIs. The activity is
        // expected to open the file picker and pass the picked SELECTED_DOCS back through that
        // callback.
        shadowOf(upload).getWebChromeClient().onShowFileChooser(upload, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<Uri> picked = new ArrayList<>(Collections.singletonList(Uri.fromFile(notes)));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_DOCS", picked));
        assertArrayEquals(new Uri[]{Uri.fromFile(notes)}, chosen[0]);

        ReceiverActivity.WebViewJavaScriptInterface page = (ReceiverActivity.WebViewJavaScriptInterface) shadowOf(upload).getJavascriptInterface("app");
        // getdata takes the name, total size, bytes sent and a start time one second in the past.
        // Half sent shows Sending. Equal totals show Sent, with progress 100 in dmFiles_sent.
        long start = System.currentTimeMillis() - 1000;
        page.getdata("notes.txt", 2_000_000, 1_000_000, start);
        assertEquals("[notes.txt Sending]", rows().toString());
        page.getdata("notes.txt", 2_000_000, 2_000_000, start);
        assertEquals("[notes.txt Sent]", rows().toString());
        assertEquals(100, receiverService.dmFiles_sent.get("notes.txt-send").getProgress());

        // the sent list survives the screen being rebuilt
        screen.recreate();
        assertEquals("[notes.txt Sent]", rows().toString());
    }

    @Test
    public void aTransferCutOffMidwayIsMarkedFailedAndItsPartialFileGoes() throws Exception {
        // A raw socket server reads the request, promises 100000 bytes, sends 5000 and waits. It
        // then closes with a linger of zero, which resets the connection partway through the body.
        try (ServerSocket cut = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket socket = cut.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                    socket.getOutputStream().write(new byte[5000]);
                    Thread.sleep(500);
                    socket.setSoLinger(true, 0);
                } catch (Exception ignored) {
                }
            }).start();
            // add_Item starts a receive for this name and URL directly, without a WebView. The row
            // must end with the transfer text Failed and no cut.bin left in the folder.
            new receiverService(app, launch()).add_Item("cut.bin", "http://127.0.0.1:" + cut.getLocalPort() + "/file/0");
            Http.until(() -> receiverService.dmFiles.containsKey("cut.bin-receive")
                    && "Failed".equals(receiverService.dmFiles.get("cut.bin-receive").getTransferText()));
            assertFalse(new File(folder, "cut.bin").exists());
        }
    }

    /**
     * Builds the NETWORK_STATE_CHANGED broadcast that the screen and the service react to, with a
     * Wi-Fi NetworkInfo that is connected or disconnected.
     */
    static Intent wifiState(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                0, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
    }

    /**
     * Sets the SSID the shadow WifiManager reports. Only a match with receiverService.netID,
     * QT-sender from setUp, counts as being on the sender's network.
     */
    void joined(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    @Test
    public void lostConnectionShowsTheErrorAndExitStopsTheService() {
        ReceiverActivity activity = launch();
        joined("QT-sender");
        // On the sender's network the main view shows. A disconnect hides it and shows the
        // connection-lost text.
        app.sendBroadcast(wifiState(true));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_main).getVisibility());
        app.sendBroadcast(wifiState(false));
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.view_main).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.conlosttxt).getVisibility());

        // Launching the screen started receiverService with wifi_ap_start. Exit sends wifi_ap_stop
        // to the same service and returns to MainActivity.
        assertEquals("wifi_ap_start", shadowOf(app).getNextStartedService().getAction());
        activity.findViewById(R.id.btnexitrcv).performClick();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(receiverService.class.getName(), stop.getComponent().getClassName());
        assertEquals("wifi_ap_stop", stop.getAction());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceNotificationFollowsTheWifiState() {
        // Starting the service creates a low-importance channel and posts a notification whose
        // first action, Stop, carries a PendingIntent with the stop action.
        Robolectric.buildService(receiverService.class).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("my_service_channelid").getImportance());
        Notification notification = shadowOf(manager).getNotification(100002);
        assertEquals("Stop", notification.actions[0].title.toString());
        assertEquals("wifi_ap_stop", shadowOf(notification.actions[0].actionIntent).getSavedIntent().getAction());

        // Each network-state broadcast refreshes the notification text from the current SSID:
        // Connected on the sender's network, Disconnected on another.
        joined("QT-sender");
        app.sendBroadcast(wifiState(true));
        idle();
        assertEquals("Quick Transfer Connected", shadowOf(manager).getNotification(100002).extras.getString(Notification.EXTRA_TEXT));
        joined("Home");
        app.sendBroadcast(wifiState(true));
        idle();
        assertEquals("Quick Transfer Disconnected", shadowOf(manager).getNotification(100002).extras.getString(Notification.EXTRA_TEXT));
    }
}
