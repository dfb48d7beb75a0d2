/*
 * Receives record events from the upload handlers, which call these methods from an upload stream
 * observed on the main thread.
 */
package com.cybezo.process.collection.upload;

import com.cybezo.model.transfer.CollectionUploadRecord;

/**
 * How an upload handler tells CollectionUploadHelper of its record, on the main thread.
 */
public interface CollectionUploadInternalListener {
    void onEnqueued(CollectionUploadRecord record);

    void onUpdated(CollectionUploadRecord record);

    /**
     * The direct handler calls this with true when a record moves to waiting_for_net.
     */
    void onStateChanged(CollectionUploadRecord record, boolean saveToCache);

    void onCompleted(CollectionUploadRecord record);

    void onFailed(CollectionUploadRecord record, Exception e);

    void onPaused(CollectionUploadRecord record);
}
