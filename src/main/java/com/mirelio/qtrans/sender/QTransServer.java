/*
 * Runs an HTTP server on top of QTransProtocol that offers a fixed list of files, this app's own
 * installable package, its launcher icon and two bundled HTML pages to other devices. Each request
 * goes through serve. It first broadcasts the client's IP to the app, then picks one of the
 * create* builders by URI, and answers with a forbidden response when a builder returns null or
 * throws. File and package downloads carry the client IP and the transfer listener, so the
 * listener can follow each download. serve reads the context, listener and file list that the
 * context-taking constructors store.
 */
package com.mirelio.qtrans.sender;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.mirelio.qtrans.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.json.JSONArray;

class QTransServer extends QTransProtocol {

    private static final String TAG = "ShareServer";

    private static final String MIME_JSON = "application/json";
    private static final String MIME_FORCE_DOWNLOAD = "application/force-download";
    private static final String MIME_PNG = "image/png";

    private FileTransferStatusListener m_clientsFileTransferListener;
    /**
     * The position of each path in this array is the number clients use in "/file/N" requests and
     * the order reported by "/files".
     */
    private String[] m_filesTobeHosted;
    private Context m_context;

    public QTransServer(String hostname, int port) {
        super(hostname, port);
    }

    /**
     * Constructs the server on port 0.
     *
     * @param context                     context used for broadcasts and assets
     * @param clientsFileTransferListener listener notified about file transfers
     * @param filesTobeHosted             paths of the files offered for download
     */
    public QTransServer(Context context, FileTransferStatusListener clientsFileTransferListener, String[] filesTobeHosted) {
        this(null, 0);
        this.m_context = context;
        this.m_clientsFileTransferListener = clientsFileTransferListener;
        this.m_filesTobeHosted = filesTobeHosted;
    }

    public QTransServer(Context context, FileTransferStatusListener clientsFileTransferListener,
                        String[] filesTobeHosted, int port) {
        this(null, port);
        this.m_context = context;
        this.m_clientsFileTransferListener = clientsFileTransferListener;
        this.m_filesTobeHosted = filesTobeHosted;
    }

    /**
     * Stop this server.
     */
    @Override
    public void stop() {
        super.stop();

    }

    @Override
    public Response serve(IHTTPSession session) {
        Response r = null;
        // If the request has no such header, the value is null and the broadcast below carries
        // null.
        String clientDeviceIP = session.getHeaders().get("http-client-ip");

        // Notify the app about the connecting client's IP
        Intent intent = new Intent("share_client_ip");
        intent.putExtra("share_client_ip", clientDeviceIP);
        intent.putExtra("type", QTransService.ShareIntents.Types.CLIENT_IP);
        m_context.sendBroadcast(intent);

        try {
            String uri = session.getUri();
            // An empty URI, "/" and any URI containing "/open" get the app page. Any other URI
            // that matches no branch leaves r null.
            if (!TextUtils.isEmpty(uri) && !uri.equals("/") && !uri.contains("/open")) {
                if (uri.equals("/receive_app")) {
                    r = createHtmlResponse_web();
                } else if (uri.equals("/status")) {
                    r = new Response(Response.Status.OK, "text/plain", "Available");
                } else if (uri.equals("/apk")) {
                    r = createApkResponse(clientDeviceIP);
                } else if (uri.equals("/logo") || uri.equals("/favicon.ico")) {
                    r = createLogoResponse();
                } else if (uri.equals("/files")) {
                    r = createFilePathsResponse();

                } else if (uri.contains("/file/")) {
                    // For "/file/2", the replace leaves "2" and the index is 2. For "/file/abc",
                    // parseInt throws, and the catch below turns that into FORBIDDEN with the
                    // exception message.
                    int fileIndex = Integer.parseInt(uri.replace("/file/", ""));
                    // A negative or too-large index leaves r null, so the finally block
                    // substitutes the forbidden response.
                    if (fileIndex >= 0 && m_filesTobeHosted != null && fileIndex < m_filesTobeHosted.length) {
                        String path = m_filesTobeHosted[fileIndex];
                        r = createFileResponse(path, clientDeviceIP);
                    }

                }
            } else {
                r = createHtmlResponse_app();
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = createErrorResponse(Response.Status.FORBIDDEN, e.getMessage());
        } finally {
            // This also covers URIs that match no route and a null result from createApkResponse.
            if (r == null) {
                r = createForbiddenResponse();
            }
        }

        // These headers are added to every response, error responses included, because they run
        // after the finally block.
        r.addHeader("Accept-Ranges", "bytes");
        r.addHeader("Access-Control-Allow-Origin", "*");
        r.addHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS");
        return r;
    }

    private Response createErrorResponse(Response.Status status, String message) {
        Log.e(TAG, "error while creating response: " + message);

        return new Response(status, "text/plain", message);
    }

    private Response createForbiddenResponse() {
        return createErrorResponse(Response.Status.FORBIDDEN, "FORBIDDEN: Reading file failed.");
    }


    private Response createFilePathsResponse() {
        // The JSON array lists the paths in array order, so entry i matches the download at
        // "/file/i".
        return new Response(Response.Status.OK, MIME_JSON, new JSONArray(Arrays.asList(m_filesTobeHosted)).toString());
    }


    private Response createFileResponse(String path, String clientDeviceID) throws IOException {
        File file = new File(path);

        // The response gets the file, the client identifier and the transfer listener together.
        // Content-Length comes from the file size on disk.
        Response r = new Response(Response.Status.OK, MIME_FORCE_DOWNLOAD, clientDeviceID, file, m_clientsFileTransferListener);
        r.addHeader("Content-Length", "" + file.length());
        // Every character other than ASCII letters, digits and dots becomes a space. For example,
        // "My-File (1).pdf" becomes "My File  1 .pdf". The header value therefore never contains a
        // quote or semicolon, even though it is not quoted.
        String fileName = file.getName().replaceAll("[^a-zA-Z0-9.]", " ");
        r.addHeader("Content-Disposition", "attachment; filename=" + fileName);

        return r;

    }


    private Response createHtmlResponse_web() {

        String line, html = "";
        try {

            InputStream inputStream = m_context.getAssets().open("receive_web.html");

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            // readLine drops line terminators, so the page is served without newlines. If reading
            // fails, the lines read so far (possibly none) are still served.
            while ((line = reader.readLine()) != null) {
                html += line;

            }
            reader.close();
        } catch (IOException e) {
            Log.e("NanoHTTPD", e.toString());
        }
        return new Response(html);


    }

    private Response createHtmlResponse_app() {

        String line, html = "";
        try {

            InputStream inputStream = m_context.getAssets().open("receive_app.html");

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            // Same as the web page loader: lines are joined without newlines, and a read error
            // serves whatever was read before it.
            while ((line = reader.readLine()) != null) {
                html += line;

            }
            reader.close();
        } catch (IOException e) {
            Log.e("NanoHTTPD", e.toString());
        }
        return new Response(html);

    }

    private Response createLogoResponse() {
        try {
            // The launcher icon is decoded and re-encoded as PNG in memory. Any failure here, such
            // as a null bitmap, yields the forbidden response instead of an exception.
            Bitmap bitmap = BitmapFactory.decodeResource(m_context.getResources(), R.mipmap.ic_launcher);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
            byte[] bitmapdata = stream.toByteArray();

            ByteArrayInputStream inputStream = new ByteArrayInputStream(bitmapdata);

            Response logoResponse = new Response(Response.Status.OK, MIME_PNG, inputStream);
            logoResponse.addHeader("Accept-Ranges", "bytes");

            return logoResponse;
        } catch (Exception e) {
            e.printStackTrace();
            return createForbiddenResponse();
        }
    }


    private Response createApkResponse(String clientDeviceIP) throws IOException {
        // Resolves this package's launcher activity only to reach its application info, whose
        // publicSourceDir is the installed package file that gets served.
        Intent mainIntent = new Intent("android.intent.action.MAIN", null);
        mainIntent.addCategory("android.intent.category.LAUNCHER");
        mainIntent.setPackage(m_context.getPackageName());
        ResolveInfo app = m_context.getPackageManager().resolveActivity(mainIntent, 0);

        if (null != app) {
            String path = app.activityInfo.applicationInfo.publicSourceDir;
            return createFileResponse(path, clientDeviceIP);
        }

        // No launcher activity was resolved. serve turns this null into the forbidden response.
        return null;
    }


}
