/*
 * Subclasses implement the six FileItem events. The offline queue calls the concrete record
 * methods, which map each record's state onto those events with isOnline false. onChanged goes by
 * state, so a change that matches no branch is dropped.
 */
package com.cybezo.io.offline;

import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.NewOfflineRecord;
import com.cybezo.model.transfer.OfflineState;

/**
 * Hears a file's download: the FileItem events; the offline queue tells its records' changes
 * through the record methods, which hand them on as FileItem events (isOnline false).
 */
public abstract class OfflineListener {
    public abstract void onStart(FileItem item, boolean isOnline);

    public abstract void onProcessing(FileItem item, boolean isOnline, long totalBytes, long processedBytes);

    public abstract void onDownloaded(FileItem item);

    public abstract void onError(FileItem item, boolean isOnline, Exception e);

    public abstract void onCancel(FileItem item, boolean isOnline);

    /**
     * The file is kept offline already.
     */
    public abstract void onExisted(FileItem item);

    /**
     * A queue record changed: handed to the download manager, fetching bytes (once their total is
     * known), or complete.
     */
    public void onChanged(NewOfflineRecord record) {
        // A ready record reports a start. A downloading record reports progress only once total is
        // known, so a zero total sends nothing. A completed record reports downloaded.
        if (OfflineState.isReady(record.getState())) {
            onStart(record.fileItem, false);
        } else if (record.getState() == OfflineState.downloading && record.total > 0) {
            onProcessing(record.fileItem, false, record.total, record.current);
        } else if (record.getState() == OfflineState.completed) {
            onDownloaded(record.fileItem);
        }
    }

    public void onFailed(NewOfflineRecord record, Throwable e) {
        // Example: an Error such as OutOfMemoryError arrives wrapped in a new Exception; an
        // Exception is passed on as it is.
        onError(record.fileItem, false, e instanceof Exception ? (Exception) e : new Exception(e));
    }

    /**
     * A paused record no longer downloads, as a canceled one.
     */
    public void onPaused(NewOfflineRecord record) {
        onCancel(record.fileItem, false);
    }

    public void onCanceled(NewOfflineRecord record) {
        onCancel(record.fileItem, false);
    }
}
