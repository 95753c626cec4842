/*
 * Callbacks for a plain item click and for sharing a DownloadModel.
 */
package com.mirelio.qtrans.android_download_manager;

public interface ItemClickListener {
    public void onCLickItem(String item);

    public void onShareClick(DownloadModel downloadModel);
}
