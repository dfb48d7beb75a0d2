/*
 * Holds the states of an offline record. The static checks group them: wait, ready, executing
 * (downloading or request_encrypt), wait_for_net, and finished (paused, canceled, failed or
 * completed).
 */
package com.cybezo.model.transfer;

/**
 * Where an offline record is: waiting its turn, handed to the download manager, fetching its
 * bytes, fetching its password, waiting for the network, or done one way or another.
 */
public enum OfflineState {
    wait,
    ready,
    downloading,
    request_encrypt,
    wait_for_net,
    paused,
    canceled,
    failed,
    completed;

    public static boolean isWaiting(OfflineState state) {
        return state == wait;
    }

    public static boolean isReady(OfflineState state) {
        return state == ready;
    }

    /**
     * Fetching the password counts as executing, so a record still holds its turn while it waits
     * for that password.
     */
    public static boolean isExecuting(OfflineState state) {
        return state == downloading || state == request_encrypt;
    }

    public static boolean isWaitingForNet(OfflineState state) {
        return state == wait_for_net;
    }

    public static boolean isFailed(OfflineState state) {
        return state == failed;
    }

    /**
     * A finished record no longer holds or awaits the queue's one slot.
     */
    public static boolean isFinished(OfflineState state) {
        // wait, ready, executing and wait_for_net are all outside this set. A record waiting for
        // the network therefore still counts as unfinished.
        return state == paused || state == canceled || state == failed || state == completed;
    }
}
