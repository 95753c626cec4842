/*
 * Starts the sender's file server on port 1101 before each test and stops it after, so every test
 * finds the port free and the same listing. The listing holds two generated files in shared DCIM:
 * a 200,000-byte photo and a 16,000,000-byte movie. The listener turns each transfer callback into
 * one line of text in events, which tests match as exact strings. Tests wait on those lines with
 * Http.until, because an event may arrive after the HTTP body has been read.
 */
package com.mirelio.qtrans.sender;

import android.app.Application;
import android.os.Environment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HostingTest {
    /**
     * Synchronized because the server's listener adds to it while the test thread reads it through
     * Http.until.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    Application app;
    QTransServer server;
    File photo, movie;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        photo = Http.file(folder, "photo.jpg", 200_000);
        // The movie is large enough that a client reading only its first bytes leaves most of it
        // unsent, which the early-leave test relies on.
        movie = Http.file(folder, "movie.mp4", 16_000_000);
        server = new QTransServer(app, new FileTransferStatusListener() {
            @Override
            public void onBytesTransferStarted(String ip, String fileName) {
                events.add("started " + fileName + " " + ip);
            }

            @Override
            public void onBytesTransferProgress(String ip, String fileName, long total, String speed, long current, int progress) {
                events.add("progress " + fileName + " " + current + "/" + total + " " + progress + "%");
            }

            @Override
            public void onBytesTransferCancelled(String ip, String errMsg, String fileName) {
                events.add("cancelled " + fileName);
            }

            @Override
            public void onBytesTransferCompleted(String ip, String fileName) {
                events.add("completed " + fileName);
            }
        }, new String[]{photo.getPath(), movie.getPath()}, 1101);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    String asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            // The \\A delimiter makes the whole asset a single token; newlines are removed before
            // it is compared with the page the server returns.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("\n", "");
        }
    }

    @Test
    public void servesThePagesTheFileListTheFilesAndTheApp() throws Exception {
        assertEquals(asset("receive_app.html"), Http.get(1101, "/"));
        assertEquals(asset("receive_web.html"), Http.get(1101, "/receive_app"));
        JSONArray files = new JSONArray(Http.get(1101, "/files"));
        assertEquals(2, files.length());
        assertEquals(movie.getPath(), files.getString(1));
        assertEquals("Available", Http.get(1101, "/status"));

        HttpURLConnection download = Http.open(1101, "/file/0");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Http.body(download));
        assertEquals("attachment; filename=photo.jpg", download.getHeaderField("Content-Disposition"));
        Http.until(() -> events.contains("completed photo.jpg"));
        // The request came over loopback, so the reported client address is 127.0.0.1.
        assertEquals("started photo.jpg 127.0.0.1", events.get(0));
        assertTrue(events.contains("progress photo.jpg 200000/200000 100%"));

        for (String logo : new String[]{"/logo", "/favicon.ico"}) {
            HttpURLConnection image = Http.open(1101, logo);
            byte[] png = Http.body(image);
            assertEquals("image/png", image.getContentType());
            // Bytes 1 to 3 of any PNG file are the ASCII letters PNG, after the signature's
            // leading 0x89 byte.
            assertEquals("PNG", new String(png, 1, 3));
        }
        HttpURLConnection apk = Http.open(1101, "/apk");
        String apkPath = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).publicSourceDir;
        // The download must be exactly as long as the installed package file that the package
        // manager reports.
        assertEquals(new File(apkPath).length(), Http.body(apk).length);
        assertEquals("application/force-download", apk.getContentType());
    }

    @Test
    public void anythingElseIsForbidden() throws Exception {
        // Index 2 is past the two files and x is not a number; both are refused with 403, like an
        // unknown path.
        for (String path : new String[]{"/secret", "/file/2", "/file/x"}) {
            HttpURLConnection connection = Http.open(1101, path);
            assertEquals(403, connection.getResponseCode());
        }
    }

    @Test
    public void aClientLeavingEarlyCancelsTheTransfer() throws Exception {
        try (Socket socket = new Socket()) {
            // A 4,096-byte receive buffer and one read of at most 1,024 bytes leave the 16 MB
            // response mostly unsent when the socket closes, so the server's writes fail and it
            // must report a cancel rather than a completion.
            socket.setReceiveBufferSize(4096);
            socket.connect(new InetSocketAddress("127.0.0.1", 1101));
            socket.getOutputStream().write("GET /file/1 HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes());
            socket.getInputStream().read(new byte[1024]);
        }
        Http.until(() -> events.contains("cancelled movie.mp4"));
        assertFalse(events.contains("completed movie.mp4"));
    }
}
