package com.mirelio.qtrans;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import fi.iki.elonen.NanoHTTPD;

/**
 * The sender's upload server on port 1102, started beside QTransServer: "/upload_app" is the
 * upload page, and files posted to it are saved under their own names in the public "Quick
 * Transfer" folder.
 */
public class Uploader extends NanoHTTPD {
    private static final String TAG = "Uploader";
    private final Context context;

    public Uploader(Context context) {
        super(1102);
        this.context = context;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            if (Method.POST.equals(session.getMethod())) {
                return newFixedLengthResponse("Saved " + saveUploads(session) + " files");
            }
            if (session.getUri().equals("/upload_app")) {
                InputStream page = context.getAssets().open("upload_app.html");
                return newFixedLengthResponse(new Scanner(page, "UTF-8").useDelimiter("\\A").next());
            }
        } catch (IOException | ResponseException e) {
            Log.e(TAG, "upload failed: " + e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
        return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "FORBIDDEN");
    }

    /**
     * NanoHTTPD keeps each uploaded part in a temporary file, keyed by its field name; the file's
     * own name is that field's parameter.
     */
    private int saveUploads(IHTTPSession session) throws IOException, ResponseException {
        Map<String, String> files = new HashMap<>();
        session.parseBody(files);
        File folder = Environment.getExternalStoragePublicDirectory("Quick Transfer");
        folder.mkdirs();
        int saved = 0;
        for (Map.Entry<String, String> part : files.entrySet()) {
            List<String> names = session.getParameters().get(part.getKey());
            if (names == null || names.isEmpty()) {
                continue;
            }
            File target = new File(folder, new File(names.get(0)).getName());
            try (InputStream in = new FileInputStream(part.getValue()); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            saved++;
        }
        return saved;
    }
}
