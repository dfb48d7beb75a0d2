/*
 * Reuses all of the direct handler's state handling and only starts the stream through resume,
 * which asks the server, at the record's uploadUrl, how much it holds.
 */
package com.cybezo.process.collection.upload

import com.cybezo.model.transfer.CollectionUploadRecord
import com.xybean.transfermanager.upload.UploadManager

import io.reactivex.Observable

/**
 * Goes on with the upload the server keeps of a record's file, from the parts it holds.
 */
class CollectionResumableUploadHandler(manager: UploadManager, record: CollectionUploadRecord, listener: CollectionUploadInternalListener) : CollectionDirectUploadHandler(manager, record, listener) {
    override fun startUpload(): Observable<Long> = rxUpload.resume(record)
}
