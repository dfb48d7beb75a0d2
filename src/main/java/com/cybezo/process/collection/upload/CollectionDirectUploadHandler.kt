/*
 * Drives one record's upload: markReady subscribes to the upload stream and maps its progress,
 * error and completion onto the record's state and the internal listener. The stream is observed
 * on the main thread, so the record is changed there. cancel and pause dispose the subscription,
 * which stops the transfer in the upload manager.
 */
package com.cybezo.process.collection.upload

import com.cybezo.model.transfer.CollectionUploadRecord
import com.cybezo.model.transfer.UploadState
import com.cybezo.net.NetworkException
import com.xybean.transfermanager.upload.UploadManager

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Uploads a record's file from its start: the server begins a new upload of it.
 */
open class CollectionDirectUploadHandler(manager: UploadManager, record: CollectionUploadRecord, listener: CollectionUploadInternalListener) : CollectionUploadHandler(manager, record, listener) {
    /**
     * Null until markReady runs; disposing it ends the transfer.
     */
    private var upload: Disposable? = null

    /**
     * The one point the resumable subclass changes; the state handling below serves both handlers.
     */
    protected open fun startUpload(): Observable<Long> = rxUpload.upload(record)

    override fun markReady() {
        super.markReady()
        upload = startUpload().subscribe({ uploaded ->
            record.state = UploadState.uploading
            record.uploadedSize = uploaded
            listener.onUpdated(record)
        }, { error ->
            val e = error as? Exception ?: Exception(error)
            // A network error parks the record in waiting_for_net, with saveToCache true;
            // CollectionUploadNetworkChangeListener queues it again when connectivity returns.
            if (isNetworkError(e)) {
                record.state = UploadState.waiting_for_net
                listener.onStateChanged(record, true)
            } else {
                // the server no longer keeps an expired upload: the next one starts anew
                if (e is NetworkException && e.getExceptionType() == NetworkException.NetExcep.url_expired) {
                    record.uploadUrl = null
                }
                record.state = UploadState.failed
                listener.onFailed(record, e)
            }
        }, {
            record.state = UploadState.succeed
            listener.onCompleted(record)
        })
    }

    override fun cancel() {
        super.cancel()
        upload?.dispose()
    }

    override fun pause() {
        super.pause()
        upload?.dispose()
        // Unlike cancel, pause reports itself to the listener.
        listener.onPaused(record)
    }
}
