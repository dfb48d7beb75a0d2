/*
 * Keeps one in-memory upload queue of collection records, saves each change through CoreData and
 * passes events on to tagged listeners. Records and their handlers are matched by a
 * "path#processId" key. enqueue either reuses an existing record or creates one, and startNext
 * then marks the oldest waiting record ready. Handlers report back through internalListener, which
 * saves the record, notifies listeners and advances the queue. On first access the object
 * registers for network changes and reloads saved records in the background.
 */
package com.cybezo.process.collection.upload

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.support.annotation.MainThread
import android.support.v4.app.NotificationCompat

import com.coredata.core.CoreData
import com.cybezo.CybezoApplication
import com.cybezo.ext.log.Witness
import com.cybezo.ext.log.model.ThrowableModel
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.hqu.R
import com.cybezo.model.transfer.CollectionUploadRecord
import com.cybezo.model.transfer.UploadState
import com.cybezo.net.NetworkException
import com.cybezo.net.monitor.NetworkMonitor
import com.cybezo.service.push.NotificationSender
import com.xybean.transfermanager.upload.UploadManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Executors

/**
 * apis will be called in main thread only
 */
object CollectionUploadHelper {

    /**
     * Built once and shared by all handlers; it is given a single-thread executor and the
     * collection-specific processor and file provider factories.
     */
    private val uploadManager: UploadManager = UploadManager.Builder()
            .executor(Executors.newSingleThreadExecutor())
            .uploadProcessorFactory(CollectionUploadProcessorFactory())
            .fileProviderFactory(CollectionFileProviderFactory())
            .build()

    /**
     * Records are kept in insertion order, but startNext picks by inqueueTime, not by position.
     */
    private val records = ArrayList<CollectionUploadRecord>()
    /**
     * An entry is dropped on cancel, pause, completion and failure, so a stopped record needs a
     * new enqueue to get a handler again.
     */
    private val handlers = HashMap<String, CollectionUploadHandler>()
    private val listeners = HashMap<String, CollectionUploadListener>()
    private val networkChangeListener = CollectionUploadNetworkChangeListener()

    /**
     * Runs on first access: it registers for network changes, then starts the asynchronous reload
     * of saved records.
     */
    init {
        NetworkMonitor.instance.addListener(CollectionUploadHelper::class.java.simpleName, networkChangeListener)
        recoverRecords()
    }

    @MainThread
    fun refresh() {
        checkMainThread()
    }

    @MainThread
    fun enqueueRecord(record: CollectionUploadRecord) {
        enqueue(record.processId, record.fileSavePath)
    }

    @MainThread
    fun enqueue(processId: Long, path: String) {
        checkMainThread()
        // A record with this key that is already in an executing state is left alone, so repeated
        // calls do not create a second handler for it.
        if (isExecuting(path, processId)) {
            return
        }

        val oldRecord = records.firstOrNull {
            recordKey(it) == buildKey(path, processId)
        }

        val handler: CollectionUploadHandler
        // An existing record keeps its identity and gets a fresh handler. The resumable handler is
        // used only when the record reports resumable support; otherwise the direct one is used.
        if (oldRecord != null && oldRecord.supportResumable()) {
            handler = CollectionResumableUploadHandler(uploadManager, oldRecord, internalListener)
            oldRecord.state = UploadState.wait
            // Resetting inqueueTime moves the record to the back of the queue, because startNext
            // picks the smallest time.
            oldRecord.inqueueTime = System.currentTimeMillis()
            internalListener.onEnqueued(oldRecord)
        } else if (oldRecord != null && !oldRecord.supportResumable()) {
            handler = CollectionDirectUploadHandler(uploadManager, oldRecord, internalListener)
            oldRecord.state = UploadState.wait
            oldRecord.inqueueTime = System.currentTimeMillis()
            internalListener.onEnqueued(oldRecord)
        } else {
            // When no record has this key, a new one is built from the path, the file name taken
            // from it and the process id, and it always gets the direct handler.
            val newRecord = CollectionUploadRecord(path, SystemHelper.getFileName(path), processId)
            handler = CollectionDirectUploadHandler(uploadManager, newRecord, internalListener)
            newRecord.state = UploadState.wait
            newRecord.inqueueTime = System.currentTimeMillis()
            internalListener.onEnqueued(newRecord)
        }

        handlers[buildKey(path, processId)] = handler
        startNext()
    }

    @MainThread
    fun cancelAll() {
        checkMainThread()
        // Every record is canceled and dropped without calling listeners, and all saved rows are
        // then deleted in one call.
        val iterator = records.iterator()
        while (iterator.hasNext()) {
            val record = iterator.next()
            val handler = handlers.remove(recordKey(record))
            handler?.cancel()
            record.state = UploadState.canceled
            iterator.remove()
        }
        CoreData.getInstance().getDao(CollectionUploadRecord::class.java).deleteAllAsync()
    }

    @MainThread
    fun cancelByProcess(processId: Long): List<CollectionUploadRecord> {
        checkMainThread()
        val canceledRecords = ArrayList<CollectionUploadRecord>()
        val iterator = records.iterator()
        while (iterator.hasNext()) {
            val record = iterator.next()
            if (record.processId == processId) {
                val handler = handlers.remove(recordKey(record))
                handler?.cancel()
                record.state = UploadState.canceled
                iterator.remove()
                canceledRecords.add(record)
                // Each matching row is deleted by its index, and the removed records are returned
                // to the caller.
                CoreData.getInstance().getDao(CollectionUploadRecord::class.java).deleteByKeyAsync(record.index)
            }
        }
        startNext()
        return canceledRecords
    }

    @MainThread
    fun cancel(target: CollectionUploadRecord) {
        checkMainThread()

        // The handler leaves the map before it is canceled, so a later startNext cannot mark it
        // ready again.
        val handler = handlers.remove(recordKey(target))
        handler?.cancel()

        val iterator = records.iterator()
        while (iterator.hasNext()) {
            val record = iterator.next()
            if (recordKey(record) == recordKey(target)) {
                record.state = UploadState.canceled
                iterator.remove()

                CoreData.getInstance().getDao(CollectionUploadRecord::class.java).deleteByKeyAsync(record.index)
                for (listener in listeners.values) {
                    listener.onCanceled(record)
                }
                break
            }
        }

        startNext()
    }

    @MainThread
    fun pause(target: CollectionUploadRecord) {
        checkMainThread()

        // Unlike cancel, the record stays in the queue in paused state and only its handler is
        // dropped, so resuming goes through enqueue, which builds a new handler.
        val handler = handlers.remove(recordKey(target))
        handler?.pause()

        for (record in records) {
            if (recordKey(record) == recordKey(target)) {
                record.state = UploadState.paused
                //update database
                CoreData.getInstance().getDao(CollectionUploadRecord::class.java).replaceAsync(record)

                for (listener in listeners.values) {
                    listener.onPaused(record)
                }
                break
            }
        }

        startNext()
    }

    @MainThread
    fun addListener(tag: String, listener: CollectionUploadListener) {
        checkMainThread()
        listeners[tag] = listener
    }

    @MainThread
    fun removeListener(tag: String) {
        listeners.remove(tag)
    }

    @MainThread
    fun getRecordsByProcess(processId: Long): List<CollectionUploadRecord> {
        checkMainThread()
        val result = ArrayList<CollectionUploadRecord>()
        for (record in records) {
            if (record.processId == processId) {
                result.add(record)
            }
        }
        return result
    }

    @MainThread
    fun isEmpty(): Boolean {
        checkMainThread()
        return records.isEmpty()
    }


    /**
     * Keys are compared only among records that UploadState.isExecuting accepts; a record with the
     * same key in any other state gives false.
     */
    @MainThread
    fun isExecuting(path: String, processId: Long): Boolean {
        checkMainThread()

        for (record in records) {
            if (UploadState.isExecuting(record.state)) {
                if (recordKey(record) == buildKey(path, processId)) {
                    return true
                }
            }
        }

        return false
    }

    private fun recordKey(record: CollectionUploadRecord) = buildKey(record.fileSavePath, record.processId)

    /**
     * Example: path /a/b.jpg with process 7 gives "/a/b.jpg#7", so the same file in another
     * process is a separate entry.
     */
    private fun buildKey(path: String, processId: Long) = "$path#$processId"

    /**
     * Start next record
     */
    private fun startNext() {
        if (records.isEmpty()) {
            return
        }

        // Finds the unfinished record with the smallest inqueueTime, and on a tie the earlier one
        // in the list wins. Example: an unfinished A at time 100 that is not waiting, and a
        // waiting B at 200, give A, so B does not start while A stays unfinished.
        var firstRecord: CollectionUploadRecord? = null
        for (record in records) {
            if (!UploadState.isFinished(record.state)) {
                if (firstRecord == null || record.inqueueTime < firstRecord.inqueueTime) {
                    firstRecord = record
                }
            }
        }

        // Only a waiting record is started. markReady sets ready_for_upload and reports through
        // onUpdated, which saves the record and notifies listeners.
        if (firstRecord != null && firstRecord.state == UploadState.wait) {
            val handler = handlers[recordKey(firstRecord)]
            handler?.markReady()
        }
    }

    /**
     * Callback given to each handler that enqueue creates; records join the queue in onEnqueued
     * and leave it in onCompleted.
     */
    private val internalListener = object : CollectionUploadInternalListener {
        override fun onEnqueued(record: CollectionUploadRecord) {
            // On a re-enqueue of an existing record this prevents a duplicate entry, but the row
            // is still saved again with the new state and time.
            if (!records.contains(record)) {
                records.add(record)
            }
            CoreData.getInstance().getDao(CollectionUploadRecord::class.java).replaceAsync(record)

            for (listener in listeners.values) {
                listener.onEnqueued(record)
            }
        }

        override fun onUpdated(record: CollectionUploadRecord) {
            CoreData.getInstance().getDao(CollectionUploadRecord::class.java).replaceAsync(record)

            for (listener in listeners.values) {
                listener.onUpdated(record)
            }
        }

        override fun onStateChanged(record: CollectionUploadRecord, saveToCache: Boolean) {
            // With saveToCache false, listeners are still told but the database row is not
            // written.
            if (saveToCache) {
                CoreData.getInstance().getDao(CollectionUploadRecord::class.java).replaceAsync(record)
            }
            for (listener in listeners.values) {
                listener.onUpdated(record)
            }
        }

        override fun onCompleted(record: CollectionUploadRecord) {
            records.remove(record)
            handlers.remove(recordKey(record))

            // The finished record is saved, not deleted, after it leaves the queue and the handler
            // map.
            CoreData.getInstance().getDao(CollectionUploadRecord::class.java).replaceAsync(record)


            for (listener in listeners.values) {
                listener.onCompleted(record)
            }

            // Posted only when this completion emptied the queue; any earlier notification under
            // the same fixed id is canceled first so that the new one replaces it.
            if (isEmpty()) {
                val application = CybezoApplication.getInstance()
                val resultIntent = Intent()
                val pendingIntent = PendingIntent.getActivity(application, 0, resultIntent, 0)
                val largeIcon = BitmapFactory.decodeResource(application.resources, R.drawable.icon)
                val entityId = 11111
                NotificationSender.cancel(application, entityId)
                val pushBuilder = NotificationCompat.Builder(application, "channel.app")
                        .setLargeIcon(largeIcon)
                        .setContentText(application.getString(R.string.collection_upload_completed))
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setOnlyAlertOnce(true)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                NotificationSender.send(application, entityId, null, "channel.app", pushBuilder)
            }

            startNext()
        }

        override fun onFailed(record: CollectionUploadRecord, e: Exception) {
            handlers.remove(recordKey(record))
            // In this branch listeners get no onFailed, and the re-enqueue itself saves the record
            // and calls startNext.
            if (e is NetworkException && (e.getExceptionType() == NetworkException.NetExcep.invalid_upload_token || e.getExceptionType() == NetworkException.NetExcep.url_expired)) {
                // the upload token or url is no longer valid, so queue the record again
                enqueueRecord(record)
            } else {
                // Other failures keep the record in the queue, save it and move on to the next
                // waiting record.
                CoreData.getInstance().getDao(CollectionUploadRecord::class.java).replaceAsync(record)

                for (listener in listeners.values) {
                    listener.onFailed(record, e)
                }

                startNext()
            }
        }

        override fun onPaused(record: CollectionUploadRecord) {
            CoreData.getInstance().getDao(CollectionUploadRecord::class.java).replaceAsync(record)

            for (listener in listeners.values) {
                // Listeners get onPausedStateChanged here, separate from the onPaused they get
                // from pause().
                listener.onPausedStateChanged(record)
            }
        }
    }

    private fun recoverRecords() {
        // Loading runs on the io scheduler, and the observer gets the results on the main thread,
        // as the other methods of this object expect.
        Observable.create(CollectionUploadRecoverOnSubscribe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CollectionUploadRecoverObserver())
    }

    private fun checkMainThread() {
        // This only logs through Witness; the calling method still runs its body off the main
        // thread.
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            Witness.logError(ThrowableModel.create("CollectionUploadHelper", Throwable("all methods of UploadHelper should be called in main thread!!")))
        }
    }
}
