/*
 * Callbacks from an OfflineHandler to its owner: every state change arrives at onRecordChanged,
 * and a failure at onRecordFailed instead.
 */
package com.cybezo.io.offline.handler;

import com.cybezo.model.transfer.NewOfflineRecord;

/**
 * How a handler tells the offline queue about its record, on the main thread.
 */
public interface OfflineInternalListener {
    /**
     * The record joined the queue or its state or progress changed.
     */
    void onRecordChanged(NewOfflineRecord record);

    void onRecordFailed(NewOfflineRecord record, Throwable e);
}
