/*
 * Keeps one app-wide queue of offline-copy records for files, stored through CoreData, and runs
 * them one at a time through a handler per file. Records and handlers are matched by a task key
 * built from the file's version key and id. enqueue finds or creates a record, picks a handler
 * from its progress, and startNext starts the earliest-enqueued unfinished record only if it is
 * waiting. Handlers report back through internalListener, which stores the record, notifies
 * registered listeners and advances the queue. Stored records load asynchronously at construction
 * and are merged with anything enqueued meanwhile, and the public methods expect the main thread.
 */
package com.cybezo.io.offline;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.MainThread;

import com.coredata.core.CoreData;
import com.cybezo.ext.log.Witness;
import com.cybezo.ext.log.model.ThrowableModel;
import com.cybezo.io.offline.handler.FromEncryptHandler;
import com.cybezo.io.offline.handler.FromOfflineHandler;
import com.cybezo.io.offline.handler.FromPreviewHandler;
import com.cybezo.io.offline.handler.OfflineHandler;
import com.cybezo.io.offline.handler.OfflineInternalListener;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.NewOfflineRecord;
import com.cybezo.model.transfer.OfflineState;
import com.cybezo.net.monitor.NetworkChangeListener;
import com.cybezo.net.monitor.NetworkMonitor;
import com.xybean.transfermanager.download.DownloadListener;
import com.xybean.transfermanager.download.DownloadManager;
import com.xybean.transfermanager.download.TaskInterceptor;
import com.xybean.transfermanager.download.cache.NoCacheHandler;
import com.xybean.transfermanager.download.task.DownloadTask;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OfflineHelper {

    /**
     * Created when the class is first used; the constructor then registers for network changes and
     * starts reading stored records.
     */
    public static final OfflineHelper instance = new OfflineHelper();

    /**
     * Keyed by caller-chosen strings, so adding with an existing key replaces the earlier
     * listener.
     */
    final Map<String, OfflineListener> listeners = new HashMap<>();

    /**
     * Each of these gets the waiting and active counts after every record change, pause or cancel.
     */
    Map<String, OfflineQueueListener> queueListeners = new HashMap<>();

    private final NetworkChangeListener networkListener = new NetworkChangeListener() {
        @Override
        public void onNetworkChanged(boolean isNetWorkActive) {
            if (isNetWorkActive) {
                // Works on a snapshot of the records; one startNext is enough because it chooses
                // which record to run.
                ArrayList<NewOfflineRecord> records = new ArrayList<>(getRecords());
                for (NewOfflineRecord record : records) {
                    if (OfflineState.isWaitingForNet(record.getState())) {
                        startNext();
                        break;
                    }
                }
            } else {
                ArrayList<NewOfflineRecord> records = new ArrayList<>(getRecords());
                for (NewOfflineRecord record : records) {
                    // Executing records are paused when the network drops, except those in
                    // request_encrypt, which keep running.
                    if (OfflineState.isExecuting(record.getState()) && record.getState() != OfflineState.request_encrypt) {
                        pause(record.fileItem);
                    }
                }
            }
        }
    };
    /**
     * Handlers report through this; it keeps the list, the stored copy and all listeners in step
     * with each record.
     */
    private final OfflineInternalListener internalListener = new OfflineInternalListener() {
        @Override
        public void onRecordChanged(final NewOfflineRecord record) {
            // A record seen for the first time joins the list; every change is then written with
            // replaceAsync.
            if (!records.contains(record)) {
                records.add(record);
            }
            CoreData.getInstance().getDao(NewOfflineRecord.class).replaceAsync(record);
            for (OfflineListener listener : listeners.values()) {
                listener.onChanged(record);
            }
            for (OfflineQueueListener listener : queueListeners.values()) {
                listener.onQueueChanged(getWaitingCount(), getActiveCount());
            }
            // A finished record frees the slot, so the next waiting record can start.
            if (OfflineState.isFinished(record.getState())) {
                startNext();
            }
        }

        @Override
        public void onRecordFailed(final NewOfflineRecord record, final Throwable e) {
            // Unlike onRecordChanged, a failure does not add the record to the list, and it always
            // moves the queue on.
            CoreData.getInstance().getDao(NewOfflineRecord.class).replaceAsync(record);
            for (OfflineListener listener : listeners.values()) {
                listener.onFailed(record, e);
            }
            for (OfflineQueueListener listener : queueListeners.values()) {
                listener.onQueueChanged(getWaitingCount(), getActiveCount());
            }
            startNext();
        }

    };

    /**
     * One handler per task key; pause and cancel remove the entry, so a later enqueue builds a
     * fresh handler.
     */
    final Map<String, OfflineHandler> handlers = new HashMap<>();

    /**
     * Holds every known record, finished ones included; the list order does not decide what runs
     * next, since startNext compares inqueueTime.
     */
    final List<NewOfflineRecord> records = new ArrayList<>();

    /**
     * The executor has one core and one maximum thread, so at most one download task runs at a
     * time; the listener and interceptor callbacks below are empty, so nothing here reacts to
     * them.
     */
    private final DownloadManager downloadManager = new DownloadManager.Builder()
            .connectionFactory(new CybezoOfflineConnection.Factory())
            .listener(new DownloadListener() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onUpdated(int taskId) {

                }

                @Override
                public void onFailed(int taskId, int error) {

                }
            })
            .debug(true)
            .executor(new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>()))
            .cacheHandler(new NoCacheHandler())
            .interceptor(new TaskInterceptor() {
                @Override
                public void onPaused(DownloadTask<ResponseBody> task) {

                }

                @Override
                public void onStarted(DownloadTask<ResponseBody> task) {

                }

                @Override
                public void onFinished(DownloadTask<ResponseBody> task) {

                }

                @Override
                public void onWaiting(DownloadTask<ResponseBody> task) {

                }
            })
            .build();

    /**
     * Registers under the class's simple name, then loads stored records in the background.
     */
    private OfflineHelper() {
        NetworkMonitor.instance.addListener(OfflineHelper.class.getSimpleName(), networkListener);
        loadRecords();
    }

    @MainThread
    public void refresh() {
        assertMainThread();
    }

    @MainThread
    public void addListener(String key, OfflineListener listener) {
        assertMainThread();
        listeners.put(key, listener);
    }

    @MainThread
    public void removeListener(String key) {
        assertMainThread();
        listeners.remove(key);
    }

    @MainThread
    public void addQueueListener(String key, OfflineQueueListener listener) {
        assertMainThread();
        queueListeners.put(key, listener);
    }

    @MainThread
    public void removeQueueListener(String key) {
        assertMainThread();
        queueListeners.remove(key);
    }

    @MainThread
    public void enqueue(FileItem fileItem) {
        // Passes an empty key and no listener, so no listener is registered.
        enqueue(fileItem, "", null);
    }

    @MainThread
    public void enqueue(FileItem fileItem, boolean isUpdate) {
        enqueue(fileItem, "", null, isUpdate);
    }

    @MainThread
    public void enqueue(FileItem fileItem, String key, OfflineListener listener) {
        enqueue(fileItem, key, listener, false);
    }

    @MainThread
    public void enqueue(FileItem fileItem, String key, OfflineListener listener, boolean isUpdate) {
        assertMainThread();
        if (listener != null) {
            addListener(key, listener);
        }
        // A file that is executing, waiting or ready is left alone: no new record, handler or
        // queue change.
        if (isActive(fileItem)) {
            return;
        }
        OfflineHandler offlineHandler;
        NewOfflineRecord record = null;
        for (NewOfflineRecord item : records) {
            if (getTaskKey(item.fileItem).equals(getTaskKey(fileItem))) {
                record = item;
                break;
            }
        }
        if (record != null) {
            // resume an unfinished download, encrypt a complete one, or start over from preview
            if (!OfflineState.isFailed(record.getState()) && record.total > 0) {
                if (record.current < record.total) {
                    offlineHandler = new FromOfflineHandler(downloadManager, record, internalListener);
                } else {
                    offlineHandler = new FromEncryptHandler(record, internalListener);
                }
            } else {
                offlineHandler = new FromPreviewHandler(downloadManager, record, internalListener);
            }
            // A fresh inqueueTime puts the record behind everything already queued.
            record.inqueueTime = System.currentTimeMillis();
            record.setState(OfflineState.wait);
            internalListener.onRecordChanged(record);
        } else {
            record = new NewOfflineRecord();
            record.fileItem = fileItem;
            record.inqueueTime = System.currentTimeMillis();
            record.kind = OfflineUtils.getKind(fileItem);
            // isUpdate is applied only to new records; an existing record keeps its flag.
            record.setUpdate(isUpdate);
            record.setState(OfflineState.wait);
            // onRecordChanged adds the new record to the list and stores it before its handler
            // exists; the handler is registered below, before startNext looks it up.
            internalListener.onRecordChanged(record);
            offlineHandler = new FromPreviewHandler(downloadManager, record, internalListener);
        }
        // Replaces any earlier handler for the same task key.
        handlers.put(getTaskKey(fileItem), offlineHandler);

        startNext();
    }

    /**
     * Starts the earliest queued unfinished record if it is waiting.
     */
    final void startNext() {
        if (!records.isEmpty()) {
            NewOfflineRecord record = null;
            // Example: records with inqueueTime 100 executing and 200 waiting pick 100, which is
            // not waiting, so nothing starts; this keeps one record running at a time.
            for (NewOfflineRecord item : records) {
                if (!OfflineState.isFinished(item.getState())) {
                    if (record == null || item.inqueueTime < record.inqueueTime) {
                        record = item;
                    }
                }
            }
            if (record != null && (record.getState().equals(OfflineState.wait) || OfflineState.isWaitingForNet(record.getState()))) {
                // The handler is looked up by the record's task key.
                final OfflineHandler handler = handlers.get(getTaskKey(record.fileItem));
                handler.start();
            }
        }
    }

    @MainThread
    public void pause(FileItem fileItem) {
        assertMainThread();
        // Removing the handler means a later enqueue must build a new one to continue.
        final OfflineHandler handler = handlers.remove(getTaskKey(fileItem));
        if (handler != null) {
            handler.pause();
        }
        // Only the first record with a matching key is paused, stored and announced.
        for (NewOfflineRecord item : records) {
            if (getTaskKey(item.fileItem).equals(getTaskKey(fileItem))) {
                item.setState(OfflineState.paused);
                CoreData.getInstance().getDao(NewOfflineRecord.class).replaceAsync(item);
                for (OfflineListener listener : listeners.values()) {
                    listener.onPaused(item);
                }
                for (OfflineQueueListener listener : queueListeners.values()) {
                    listener.onQueueChanged(getWaitingCount(), getActiveCount());
                }
                break;
            }
        }
        // The queue moves on, so the next waiting record can start.
        startNext();
    }

    @MainThread
    public void cancel(FileItem fileItem) {
        assertMainThread();
        final OfflineHandler handler = handlers.remove(getTaskKey(fileItem));
        if (handler != null) {
            handler.cancel();
        }
        for (Iterator<NewOfflineRecord> iterator = records.iterator(); iterator.hasNext(); ) {
            NewOfflineRecord record = iterator.next();
            if (getTaskKey(record.fileItem).equals(getTaskKey(fileItem))) {
                // The state is set to canceled before listeners see the record, and the stored
                // copy is deleted by its index.
                record.setState(OfflineState.canceled);
                iterator.remove();
                CoreData.getInstance().getDao(NewOfflineRecord.class).deleteByKeyAsync(record.getIndex());
                for (OfflineListener listener : listeners.values()) {
                    listener.onCanceled(record);
                }
                for (OfflineQueueListener listener : queueListeners.values()) {
                    listener.onQueueChanged(getWaitingCount(), getActiveCount());
                }
                break;
            }
        }
        startNext();
    }

    @MainThread
    public void cancelAll() {
        // Unlike cancel, no listener is told and startNext is not called; the stored table is
        // emptied with deleteAllAsync, finished records included.
        assertMainThread();
        for (Iterator<NewOfflineRecord> iterator = records.iterator(); iterator.hasNext(); ) {
            NewOfflineRecord record = iterator.next();
            final OfflineHandler handler = handlers.remove(getTaskKey(record.fileItem));
            if (handler != null) {
                handler.cancel();
            }
            record.setState(OfflineState.canceled);
            iterator.remove();
        }
        CoreData.getInstance().getDao(NewOfflineRecord.class).deleteAllAsync();
    }

    @MainThread
    public boolean isActive(FileItem fileItem) {
        assertMainThread();
        for (NewOfflineRecord item : records) {
            // Records waiting for network count as active here only if OfflineState.isWaiting,
            // isExecuting or isReady accepts them.
            if (getTaskKey(item.fileItem).equals(getTaskKey(fileItem))
                    && (OfflineState.isExecuting(item.getState())
                    || OfflineState.isWaiting(item.getState())
                    || OfflineState.isReady(item.getState()))) {
                return true;
            }
        }
        return false;
    }

    @MainThread
    public boolean isWaitingForNet(FileItem fileItem) {
        assertMainThread();
        for (NewOfflineRecord item : records) {
            if (getTaskKey(item.fileItem).equals(getTaskKey(fileItem))
                    && OfflineState.isWaitingForNet(item.getState())) {
                return true;
            }
        }
        return false;
    }

    @MainThread
    public List<NewOfflineRecord> getRecords() {
        assertMainThread();
        return new ArrayList<>(records);
    }

    @MainThread
    public boolean isEmpty() {
        assertMainThread();
        return records.isEmpty();
    }

    @MainThread
    public int getWaitingCount() {
        assertMainThread();
        int count = 0;
        for (NewOfflineRecord record : records) {
            if (OfflineState.isWaiting(record.getState())) {
                count++;
            }
        }
        return count;
    }

    @MainThread
    public int getActiveCount() {
        assertMainThread();
        int count = 0;
        for (NewOfflineRecord record : records) {
            if (OfflineState.isExecuting(record.getState())
                    || OfflineState.isReady(record.getState())
                    || OfflineState.isWaitingForNet(record.getState())) {
                count++;
            }
        }
        return count;
    }

    final String getTaskKey(FileItem fileItem) {
        // The two parts are joined without a separator; for example version key "abc" and id 12
        // give "abc12".
        return fileItem.getFile_version_key() + fileItem.getId();
    }

    /**
     * Where a file's offline copy is kept: one folder per version, the file under its own name.
     */
    public String getFileCachePath(Context context, FileItem fileItem) {
        // For example a cache dir of /data/cache, key "abc12" and name "a.pdf" give
        // "/data/cache/offline/abc12/a.pdf".
        return String.format("%s/%s/%s/%s", context.getCacheDir(), "offline", getTaskKey(fileItem), fileItem.getName());
    }

    private void loadRecords() {
        // Reads every stored record on an io thread and hands the list to the main thread, where
        // the in-memory list is touched.
        Observable.fromCallable(new Callable<List<NewOfflineRecord>>() {
            public List<NewOfflineRecord> call() {
                List<NewOfflineRecord> result = CoreData.getInstance().getDao(NewOfflineRecord.class).queryAll();
                if (result != null) {
                    // Sorted by inqueueTime ascending; a null result from the query becomes an
                    // empty list.
                    Collections.sort(result, new Comparator<NewOfflineRecord>() {
                        @Override
                        public int compare(NewOfflineRecord lhs, NewOfflineRecord rhs) {
                            return Long.compare(lhs.inqueueTime, rhs.inqueueTime);
                        }
                    });
                } else {
                    result = new ArrayList<>();
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NewOfflineRecord>>() {
                    @Override
                    public void accept(List<NewOfflineRecord> newOfflineRecords) {
                        // Records enqueued before the load stay, in place of their stored copies.
                        List<NewOfflineRecord> enqueued = new ArrayList<>(records);
                        records.clear();
                        records.addAll(newOfflineRecords);
                        // Example: stored [A, B] plus in-memory [B'] gives [A, B']: each in-memory
                        // record removes stored records with its key and is appended.
                        for (NewOfflineRecord record : enqueued) {
                            for (Iterator<NewOfflineRecord> iterator = records.iterator(); iterator.hasNext(); ) {
                                if (getTaskKey(iterator.next().fileItem).equals(getTaskKey(record.fileItem))) {
                                    iterator.remove();
                                }
                            }
                            records.add(record);
                        }
                        for (final NewOfflineRecord record : records) {
                            final String taskKey = getTaskKey(record.fileItem);
                            // Each unfinished record without a handler gets one: request_encrypt
                            // continues with encryption, anything else resumes its download.
                            if (!handlers.containsKey(taskKey) && !OfflineState.isFinished(record.getState())) {
                                final OfflineHandler handler;
                                if (record.getState() == OfflineState.request_encrypt) {
                                    handler = new FromEncryptHandler(record, internalListener);
                                } else {
                                    handler = new FromOfflineHandler(downloadManager, record, internalListener);
                                }
                                handlers.put(taskKey, handler);
                                // The wait state is set in memory only; it is not stored or sent
                                // to listeners here.
                                record.setState(OfflineState.wait);
                            }
                        }
                        // Starts the earliest waiting record once loading is done.
                        startNext();
                    }
                });
    }


    private void assertMainThread() {
        // Off the main thread this only logs an error through Witness and does not throw, so the
        // call still goes ahead.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            Witness.logError(ThrowableModel.create("OfflineHelper", new Throwable("all methods of OfflineHelper should be called in main thread!!")));
        }
    }

}
