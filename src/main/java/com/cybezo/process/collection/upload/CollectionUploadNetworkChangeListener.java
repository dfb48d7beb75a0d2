/*
 * When connectivity comes back, reads every stored upload record and queues again those waiting
 * for the network; losing connectivity does nothing.
 */
package com.cybezo.process.collection.upload;

import com.coredata.core.CoreData;
import com.cybezo.model.transfer.CollectionUploadRecord;
import com.cybezo.model.transfer.UploadState;
import com.cybezo.net.monitor.NetworkChangeListener;

/**
 * Queues again the uploads that wait for the network when it comes back.
 */
public class CollectionUploadNetworkChangeListener implements NetworkChangeListener {
    @Override
    public void onNetworkChanged(boolean available) {
        if (!available)
            return;
        // Runs on the thread that delivers the connectivity broadcast, so the full query runs
        // there; records are queued in the store's order, not sorted by queue time.
        for (CollectionUploadRecord record : CoreData.getInstance().getDao(CollectionUploadRecord.class).queryAll()) {
            if (UploadState.isWaitingForNet(record.getState()))
                CollectionUploadHelper.INSTANCE.enqueueRecord(record);
        }
    }
}
