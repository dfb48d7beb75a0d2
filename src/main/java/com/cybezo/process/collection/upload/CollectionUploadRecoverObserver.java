/*
 * Takes the single list of stored records and queues again those that were executing or waiting
 * for the network, earliest queued first.
 */
package com.cybezo.process.collection.upload;

import com.cybezo.ext.log.Witness;
import com.cybezo.ext.log.model.ThrowableModel;
import com.cybezo.model.transfer.CollectionUploadRecord;
import com.cybezo.model.transfer.UploadState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Queues again, in their order, the kept uploads that were under way or waiting for the network.
 */
public class CollectionUploadRecoverObserver implements Observer<List<CollectionUploadRecord>> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(List<CollectionUploadRecord> stored) {
        // Sorts a copy, leaving the emitted list as it came.
        List<CollectionUploadRecord> records = new ArrayList<>(stored);
        Collections.sort(records, new Comparator<CollectionUploadRecord>() {
            @Override
            public int compare(CollectionUploadRecord a, CollectionUploadRecord b) {
                // Ascending queue time: times 30, 10 and 20 are queued as 10, 20, 30; Long.compare
                // cannot overflow the way a subtraction could.
                return Long.compare(a.inqueueTime, b.inqueueTime);
            }
        });
        for (CollectionUploadRecord record : records) {
            // Failed, paused and finished records stay as they are.
            if (UploadState.isExecuting(record.getState()) || UploadState.isWaitingForNet(record.getState()))
                CollectionUploadHelper.INSTANCE.enqueueRecord(record);
        }
    }

    @Override
    public void onError(Throwable e) {
        // A failed read is only logged, and nothing is queued.
        Witness.logError(ThrowableModel.create("CollectionUploadRecoverObserver", e));
    }

    @Override
    public void onComplete() {
    }
}
