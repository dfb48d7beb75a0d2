/*
 * Base class for the per-record upload handlers. It holds the shared UploadManager wrapped in an
 * RxCollectionUpload, the record it drives, and the listener it reports to. Subclasses must call
 * super in markReady, cancel and pause so that the record's state gets set.
 */
package com.cybezo.process.collection.upload

import android.support.annotation.CallSuper

import com.cybezo.model.transfer.CollectionUploadRecord
import com.cybezo.model.transfer.UploadState
import com.cybezo.net.NetworkException
import com.xybean.transfermanager.upload.UploadManager

import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

abstract class CollectionUploadHandler(private val manager: UploadManager, protected val record: CollectionUploadRecord, protected val listener: CollectionUploadInternalListener) {
    protected val rxUpload: RxCollectionUpload = RxCollectionUpload(manager)

    @CallSuper
    open fun markReady() {
        record.state = UploadState.ready_for_upload
        listener.onUpdated(record)
    }

    @CallSuper
    open fun cancel() {
        record.state = UploadState.canceled
    }

    @CallSuper
    open fun pause() {
        record.state = UploadState.paused
    }


    /**
     * True for connect, DNS, socket and TLS failures, and for a NetworkException only when its
     * type is exception_know_host.
     */
    protected fun isNetworkError(e: Exception): Boolean = e is ConnectException
            || e is UnknownHostException
            || e is SocketException
            || e is SSLException
            || e is NetworkException && e.getExceptionType() == NetworkException.NetExcep.exception_know_host
}
