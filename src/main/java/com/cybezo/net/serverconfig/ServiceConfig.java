/*
 * Reads the server address from private preferences, falling back to a string resource, and builds
 * API addresses under it; the product id comes from resources only.
 */
package com.cybezo.net.serverconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybezo.CybezoApplication;
import com.cybezo.hqu.R;

/**
 * Where the app's server is: a setting, by default the address the build names.
 */
public class ServiceConfig {
    private static final String PREFS = "service_config";
    private static final String KEY_SERVER_ADDRESS = "server_address";

    private static SharedPreferences prefs() {
        return CybezoApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getProductId() {
        return CybezoApplication.getInstance().getString(R.string.product_id);
    }

    public static String getServerAddress() {
        // The resource is used only while no address has been stored.
        return prefs().getString(KEY_SERVER_ADDRESS, CybezoApplication.getInstance().getString(R.string.server_address));
    }

    public static void setServerAddress(String address) {
        // apply writes to disk in the background, but the next read already sees the new address.
        prefs().edit().putString(KEY_SERVER_ADDRESS, address).apply();
    }

    /**
     * @return the address of an API path, such as "user/info"
     */
    public static String getApiUrl(String path) {
        String address = getServerAddress();
        // The slash is added only when missing, so "a" and "a/" with path "user/info" both give
        // "a/api/v2/user/info".
        return (address.endsWith("/") ? address : address + "/") + "api/v2/" + path;
    }
}
