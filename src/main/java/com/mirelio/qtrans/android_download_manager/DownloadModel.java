/*
 * Stores one download as a Realm object, keyed by the numeric id, with the download's own
 * downloadId, title, file path, progress, status, file size and a paused flag as plain fields
 * behind getters and setters. Progress and file size are kept as strings, so callers that compute
 * with them must parse them first.
 */
package com.mirelio.qtrans.android_download_manager;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DownloadModel extends RealmObject {

    /**
     * Realm keeps at most one stored object for each id value; downloadId has no such constraint.
     */
    @PrimaryKey
    long id;
    long downloadId;
    String title;
    String file_path;
    String progress;
    String status;
    String file_size;
    boolean is_paused;

    /**
     * Realm needs a public no-argument constructor to build objects when it reads stored rows.
     */
    public DownloadModel() {
        super();
    }

    public long getId() {
        return this.id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public long getDownloadId() {
        return this.downloadId;
    }

    public void setDownloadId(final long downloadId) {
        this.downloadId = downloadId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getFile_path() {
        return this.file_path;
    }

    public void setFile_path(final String file_path) {
        this.file_path = file_path;
    }

    public String getProgress() {
        return this.progress;
    }

    public void setProgress(final String progress) {
        this.progress = progress;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public String getFile_size() {
        return this.file_size;
    }

    public void setFile_size(final String file_size) {
        this.file_size = file_size;
    }

    public boolean isIs_paused() {
        return this.is_paused;
    }

    public void setIs_paused(final boolean is_paused) {
        this.is_paused = is_paused;
    }
}
