package com.xybean.transfermanager.upload;

/**
 * Stand-in for the transfer manager (com.xybean.transfermanager, not served): hears one upload
 * task, on the executor's thread.
 */
public interface UploadListener {
    void onProgress(int id, long uploaded, long total);

    void onCompleted(int id, String answer);

    void onFailed(int id, Exception e);
}
