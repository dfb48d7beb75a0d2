/*
 * Emits all stored upload records as one list and then completes; the query runs on the
 * subscribing thread, and a failure in it reaches the observer's onError.
 */
package com.cybezo.process.collection.upload

import com.coredata.core.CoreData
import com.cybezo.model.transfer.CollectionUploadRecord

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Reads the upload records kept from before.
 */
object CollectionUploadRecoverOnSubscribe : ObservableOnSubscribe<List<CollectionUploadRecord>> {
    override fun subscribe(emitter: ObservableEmitter<List<CollectionUploadRecord>>) {
        emitter.onNext(CoreData.getInstance().getDao(CollectionUploadRecord::class.java).queryAll())
        emitter.onComplete()
    }
}
