package com.cybezo.io.offline;

/**
 * Hears the offline queue's counts change.
 */
public interface OfflineQueueListener {
    /**
     * @param waitingCount records waiting their turn
     * @param activeCount  records running, ready to run or waiting for the network
     */
    void onQueueChanged(int waitingCount, int activeCount);
}
