/*
 * Drives one offline record through its states. A subclass's start calls download, which gives the
 * URL, cache path and byte offset to the DownloadManager. The inner TaskListener hears the task's
 * events and posts them to the main thread, where progress is copied into the record and a
 * finished task leads to requestEncrypt and then complete. Every state change goes through
 * changeState, which writes the record and calls the listener. The stopped flag and the current
 * taskListener are shared with the posted runnables, so events that arrive after pause, cancel,
 * completion or a newer download are dropped.
 */
package com.cybezo.io.offline.handler;

import android.os.Handler;
import android.os.Looper;

import com.coredata.core.CoreData;
import com.cybezo.CybezoApplication;
import com.cybezo.api.FileApi;
import com.cybezo.io.offline.OfflineHelper;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.item.EncryptRepretation;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.model.transfer.NewOfflineRecord;
import com.cybezo.model.transfer.OfflineState;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.CybezoResponseError;
import com.cybezo.net.scene.NetEngine;
import com.xybean.transfermanager.download.DownloadListener;
import com.xybean.transfermanager.download.DownloadManager;
import com.xybean.transfermanager.download.task.DownloadTask;

import okhttp3.ResponseBody;

/**
 * Runs one offline record, on the main thread: the file's bytes through the download manager into
 * the file's cache path, then the request_encrypt step; a complete record's file is kept offline
 * (NewOfflineItem). After pause or cancel it tells nothing more.
 */
public abstract class OfflineHandler {
    /**
     * One Handler for all instances: task events are moved here from the download thread before
     * they touch the record or the listener.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DownloadManager downloadManager;
    protected final NewOfflineRecord record;
    protected final OfflineInternalListener listener;
    private TaskListener taskListener;
    /**
     * Set by pause, cancel and complete, and cleared by download and requestEncrypt; it is checked
     * before a posted event or a password answer acts.
     */
    private boolean stopped;

    OfflineHandler(DownloadManager downloadManager, NewOfflineRecord record, OfflineInternalListener listener) {
        this.downloadManager = downloadManager;
        this.record = record;
        this.listener = listener;
    }

    public abstract void start();

    /**
     * The flag is set before the task is paused, so events the task posts meanwhile are dropped;
     * with no task yet (taskListener null, as while waiting for a network) only the flag changes.
     */
    public void pause() {
        stopped = true;
        if (taskListener != null) {
            downloadManager.pause(taskListener.taskId);
        }
    }

    /**
     * Same order as pause: stopped first, so a late event cannot move the record on after the
     * cancel.
     */
    public void cancel() {
        stopped = true;
        if (taskListener != null) {
            downloadManager.cancel(taskListener.taskId);
        }
    }

    /**
     * Fetches the file's bytes from offset on; without a network the record waits for it.
     */
    void download(long offset) {
        // Cleared so that a download started after a pause lets the new task's events through
        // again.
        stopped = false;
        // No task is created while offline; the record stays in wait_for_net until download is
        // called again.
        if (!NetworkManager.isNetworkAvailable()) {
            changeState(OfflineState.wait_for_net);
            return;
        }
        changeState(OfflineState.ready);
        String url = FileApi.downloadUrl(record.fileItem.getId(), record.fileItem.getFile_version_key());
        // The fresh listener replaces the old one before the task starts, so TaskListener.post
        // drops any events still queued from an earlier task.
        taskListener = new TaskListener();
        taskListener.taskId = downloadManager.download(url, OfflineHelper.instance.getFileCachePath(CybezoApplication.getInstance(), record.fileItem), offset, taskListener).getId();
    }

    /**
     * The request_encrypt step: an encrypted file's password is fetched and stored; then the
     * record is complete.
     */
    void requestEncrypt() {
        // A finished download reaches here from a posted task event; the password answer below is
        // acted on only if no pause or cancel comes first.
        stopped = false;
        // Unencrypted files skip the password request and complete at once.
        if (!record.fileItem.is_encrypted) {
            complete();
            return;
        }
        changeState(OfflineState.request_encrypt);
        final String fileVersionKey = record.fileItem.getFile_version_key();
        NetEngine.request(FileApi.getEncryptPassword(record.fileItem.getId(), fileVersionKey)).execute(new NetEngine.CybezoNetResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (!stopped) {
                    EncryptRepretation repretation = (EncryptRepretation) response;
                    // The password is keyed by the version key captured when the request was sent,
                    // the key EncryptRepretationService.query looks it up by.
                    repretation.fileVersionKey = fileVersionKey;
                    CoreData.getInstance().getDao(EncryptRepretation.class).replaceAsync(repretation);
                    complete();
                }
            }

            @Override
            public boolean onFailed(int failedType, CybezoResponseError error) {
                if (!stopped) {
                    fail(error.getException());
                }
                return true;
            }
        });
    }

    /**
     * Sets stopped so later task events are ignored, then queues the NewOfflineItem write under
     * the version key before reporting completed.
     */
    private void complete() {
        stopped = true;
        NewOfflineItem item = new NewOfflineItem();
        item.file_version_key = record.fileItem.getFile_version_key();
        item.setFileItem(record.fileItem);
        NewOfflineItemService.instance().replace(item);
        changeState(OfflineState.completed);
    }

    private void changeState(OfflineState state) {
        record.setState(state);
        listener.onRecordChanged(record);
    }

    /**
     * Unlike changeState, this reports through onRecordFailed with the cause, which is null when
     * the task could no longer be found.
     */
    private void fail(Throwable e) {
        record.setState(OfflineState.failed);
        listener.onRecordFailed(record, e);
    }

    /**
     * Hears the task on its thread and hands each event, with the task's figures then, to the main
     * thread, where the latest task alone is heard until the handler stops.
     */
    private class TaskListener implements DownloadListener {
        /**
         * Assigned after downloadManager.download returns; the callbacks below run on the task's
         * thread.
         */
        int taskId;

        private void post(final Runnable runnable) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the runnable runs on the main thread, not when it is posted: a
                    // pause or a newer download in between discards the event.
                    if (!stopped && taskListener == TaskListener.this) {
                        runnable.run();
                    }
                }
            });
        }

        @Override
        public void onStarted() {
            post(new Runnable() {
                @Override
                public void run() {
                    changeState(OfflineState.downloading);
                }
            });
        }

        @Override
        public void onUpdated(int taskId) {
            // The figures are read here on the task's thread and captured as finals, so the main
            // thread applies this event's values, not later ones.
            DownloadTask<ResponseBody> task = downloadManager.getTask(taskId);
            if (task == null) {
                return;
            }
            final long current = task.getCurrent();
            // A negative total is stored as 0, e.g. -1 becomes 0.
            final long total = Math.max(task.getTotal(), 0);
            final boolean finished = task.isFinished();
            post(new Runnable() {
                @Override
                public void run() {
                    record.current = current;
                    record.total = total;
                    // A finished task moves on to requestEncrypt instead of reporting downloading.
                    if (finished) {
                        requestEncrypt();
                    } else {
                        changeState(OfflineState.downloading);
                    }
                }
            });
        }

        @Override
        public void onFailed(int taskId, int error) {
            DownloadTask<ResponseBody> task = downloadManager.getTask(taskId);
            final Exception exception = task == null ? null : task.getException();
            post(new Runnable() {
                @Override
                public void run() {
                    // A failure with no network is treated like a start without a network, giving
                    // wait_for_net rather than failed.
                    if (NetworkManager.isNetworkAvailable()) {
                        fail(exception);
                    } else {
                        changeState(OfflineState.wait_for_net);
                    }
                }
            });
        }
    }
}
