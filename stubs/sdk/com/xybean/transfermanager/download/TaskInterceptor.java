package com.xybean.transfermanager.download;

import com.xybean.transfermanager.download.task.DownloadTask;

import okhttp3.ResponseBody;

/**
 * Stand-in for the xybean transfer manager (com.xybean.transfermanager, not served), written from
 * this app's calls: sees each task queued, started, paused and finished.
 */
public interface TaskInterceptor {
    void onPaused(DownloadTask<ResponseBody> task);

    void onStarted(DownloadTask<ResponseBody> task);

    void onFinished(DownloadTask<ResponseBody> task);

    void onWaiting(DownloadTask<ResponseBody> task);
}
