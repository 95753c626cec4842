/*
 * Turns an Android Uri into a file-system path string, or null when it cannot. On KitKat and
 * later, document URIs from three system providers are handled first. External storage documents
 * become a path at once. Downloads documents become a public_downloads content URI. Media
 * documents become a MediaStore table plus an _id selection. Any content URI left over is then
 * queried for its data column, a file URI returns its own path, and every other scheme yields
 * null.
 */
package com.mirelio.qtrans.android_download_manager;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.net.URISyntaxException;

public class PathUtil {
    public static String getPath(final Context context, final Uri uri) throws URISyntaxException {
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        String selection = null;
        String[] selectionArgs = null;
        Uri cn_uri = uri;
        if (isKitKat && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // For a document id "primary:Music/a.mp3", split[1] is "Music/a.mp3", giving the
                // external storage directory plus "/Music/a.mp3"; the part before the colon is
                // dropped.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                try {
                    cn_uri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(id));
                } catch (NumberFormatException e) {
                    // An id that does not parse as a long falls back to row 0 of the same table.
                    cn_uri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), 0);

                }
            } else if (isMediaDocument(uri)) {

                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // For "image:17", type is "image" and split[1] is "17", which becomes the _id
                // argument of the query.
                final String type = split[0];

                // A type other than these three leaves cn_uri as the original document URI, which
                // is still queried with the _id selection.
                if ("image".equals(type)) {
                    cn_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    cn_uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    cn_uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }

        // The scheme check ignores case; a URI with no scheme matches neither branch and ends in
        // null.
        if ("content".equalsIgnoreCase(cn_uri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };

            // Any failure here, including a null cursor or a missing data column, ends in the
            // empty catch and yields null. The cursor is closed on every path.
            try (Cursor cursor = context.getContentResolver().query(cn_uri, projection, selection, selectionArgs, null)) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            }
        } else if ("file".equalsIgnoreCase(cn_uri.getScheme())) {
            return cn_uri.getPath();
        }

        return null;
    }

    /**
     * Each of these three checks is an exact match on the URI authority.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
