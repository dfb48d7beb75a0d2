/*
 * Reports whether the active network is connected, using the application's ConnectivityManager; a
 * missing service or no active network counts as unavailable.
 */
package com.cybezo.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cybezo.CybezoApplication;

public class NetworkManager {
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) CybezoApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
