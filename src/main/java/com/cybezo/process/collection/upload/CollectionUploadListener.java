/*
 * Each method has an empty default body.
 */
package com.cybezo.process.collection.upload;

import com.cybezo.model.transfer.CollectionUploadRecord;

/**
 * Hears the collection uploads, on the main thread; a listener overrides what it needs.
 */
public interface CollectionUploadListener {
    /**
     * Because every method has an empty default, a listener that overrides none of them hears
     * nothing, and adding a method here breaks no implementer.
     */
    default void onEnqueued(CollectionUploadRecord record) {
    }

    default void onUpdated(CollectionUploadRecord record) {
    }

    default void onCompleted(CollectionUploadRecord record) {
    }

    default void onFailed(CollectionUploadRecord record, Exception e) {
    }

    default void onCanceled(CollectionUploadRecord record) {
    }

    default void onPaused(CollectionUploadRecord record) {
    }

    default void onPausedStateChanged(CollectionUploadRecord record) {
    }
}
