/*
 * Wraps the upload manager's callback listener in an Observable: each subscription starts a new
 * transfer, whose progress, completion and failure become onNext, onComplete and onError. upload
 * and resume differ only in which manager call starts the transfer. Emissions are moved to the
 * main thread before they reach the subscriber.
 */
package com.cybezo.process.collection.upload;

import com.cybezo.model.DataTypes;
import com.cybezo.model.json.JSON;
import com.cybezo.model.transfer.CollectionUploadRecord;
import com.xybean.transfermanager.upload.UploadListener;
import com.xybean.transfermanager.upload.UploadManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Cancellable;

/**
 * A record's upload through the upload manager, as an Observable of the bytes the server holds,
 * on the main thread. It completes once the file is stored (the record then has its fileItem);
 * disposing it stops the upload.
 */
public class RxCollectionUpload {
    private final UploadManager manager;

    public RxCollectionUpload(UploadManager manager) {
        this.manager = manager;
    }

    /**
     * A new upload of the record's file.
     */
    public Observable<Long> upload(CollectionUploadRecord record) {
        return create(record, false);
    }

    /**
     * Goes on with the record's upload from the parts the server holds.
     */
    public Observable<Long> resume(CollectionUploadRecord record) {
        return create(record, true);
    }

    private Observable<Long> create(final CollectionUploadRecord record, final boolean resume) {
        // Cold: nothing runs until subscription, and subscribing twice starts two transfers.
        return Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(final ObservableEmitter<Long> emitter) {
                UploadListener listener = new UploadListener() {
                    @Override
                    public void onProgress(int id, long uploaded, long total) {
                        // Only the uploaded count is emitted; total is dropped.
                        emitter.onNext(uploaded);
                    }

                    @Override
                    public void onCompleted(int id, String answer) {
                        // The answer's file is stored before completing, so the subscriber finds
                        // fileItem set when onComplete arrives.
                        record.fileItem = JSON.parseObject(answer, DataTypes.CollectionUpload.class).file;
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailed(int id, Exception e) {
                        // tryOnError drops an error that comes after disposal instead of passing
                        // it to the global RxJava error handler.
                        emitter.tryOnError(e);
                    }
                };
                final int id = resume ? manager.resume(record.fileSavePath, record, listener) : manager.upload(record.fileSavePath, record, listener);
                // The cancellable also runs when the emitter completes or fails, so stop is called
                // at every end, not only on dispose.
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        manager.stop(id);
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }
}
