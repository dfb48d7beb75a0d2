/*
 * Holds the states of an upload. The static checks split them into running, finished, and waiting
 * for the network.
 */
package com.cybezo.model.transfer;

/**
 * Where an upload stands.
 */
public enum UploadState {
    wait, ready_for_upload, uploading, waiting_for_net, paused, failed, canceled, succeed;

    /**
     * Queued or running.
     */
    public static boolean isExecuting(UploadState state) {
        // Unlike OfflineState, a record still waiting in the queue counts as executing here.
        return state == wait || state == ready_for_upload || state == uploading;
    }

    /**
     * Not to run again unless queued anew.
     */
    public static boolean isFinished(UploadState state) {
        // waiting_for_net falls in neither this set nor isExecuting, so it needs its own check.
        return state == paused || state == failed || state == canceled || state == succeed;
    }

    public static boolean isWaitingForNet(UploadState state) {
        return state == waiting_for_net;
    }

    public static boolean isPaused(UploadState state) {
        return state == paused;
    }

    public static boolean isFailed(UploadState state) {
        return state == failed;
    }
}
