package com.xybean.transfermanager.download;

/**
 * Stand-in for the xybean transfer manager (com.xybean.transfermanager, not served), written from
 * this app's calls: hears the download tasks, on the thread that runs them.
 */
public interface DownloadListener {
    void onStarted();

    /**
     * The task's bytes went on, or it finished (DownloadTask.isFinished).
     */
    void onUpdated(int taskId);

    /**
     * @param error the HTTP status of a refused answer, or DownloadManager.ERROR_IO
     */
    void onFailed(int taskId, int error);
}
