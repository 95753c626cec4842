/*
 * Callbacks that report one hosted file's transfer to a client: start, progress in bytes and
 * percent, cancellation and completion, each with the file path.
 */
package com.mirelio.qtrans.sender;

interface FileTransferStatusListener{

    void onBytesTransferStarted(String clientIp, String transferredFilePath);

    void onBytesTransferProgress(String clientDeviceID, String displayName, long filesize, String transferredFilePath, long transferredBytes, int percent);

    void onBytesTransferCancelled(String clientDeviceID, String displayName, String transferredFilePath);

    void onBytesTransferCompleted(String clientDeviceID, String transferredFilePath);
}
