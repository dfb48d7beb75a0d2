/*
 * Called with whether a network is connected, after connectivity changes.
 */
package com.cybezo.net.monitor;

public interface NetworkChangeListener {
    void onNetworkChanged(boolean available);
}
