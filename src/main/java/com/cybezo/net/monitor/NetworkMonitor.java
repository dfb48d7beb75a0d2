/*
 * One shared instance registers a connectivity broadcast receiver on start and passes each change
 * of availability to every listener. The last known state is kept in available, which start seeds.
 * A broadcast that repeats that state, such as the one delivered at registration, is therefore
 * dropped.
 */
package com.cybezo.net.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.cybezo.net.NetworkManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watches connectivity and tells its listeners, one per key, when the network comes or goes.
 */
public class NetworkMonitor {
    public static final NetworkMonitor instance = new NetworkMonitor();
    private final Map<String, NetworkChangeListener> listeners = new ConcurrentHashMap<>();
    /**
     * Null until start runs; after that, the state last told to listeners.
     */
    private Boolean available;

    public void start(Context context) {
        available = NetworkManager.isNetworkAvailable();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean now = NetworkManager.isNetworkAvailable();
                // Only a change goes out: true followed by true is ignored, while true followed by
                // false tells every listener false.
                if (available != null && available == now)
                    return;
                available = now;
                for (NetworkChangeListener listener : listeners.values())
                    listener.onNetworkChanged(now);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * One listener per key: a second add under the same key replaces the first.
     */
    public void addListener(String key, NetworkChangeListener listener) {
        listeners.put(key, listener);
    }
}
