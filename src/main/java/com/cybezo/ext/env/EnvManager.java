/*
 * Singleton that treats the app as running against production when the configured server address
 * equals the one in the app's string resources.
 */
package com.cybezo.ext.env;

import com.cybezo.CybezoApplication;
import com.cybezo.hqu.R;
import com.cybezo.net.serverconfig.ServiceConfig;

/**
 * The server environment that the app runs against.
 */
public class EnvManager {
    public static final EnvManager instance = new EnvManager();

    /**
     * Whether the app talks to the production server: the address that the build names.
     */
    public boolean isProductionServer() {
        return ServiceConfig.getServerAddress().equals(CybezoApplication.getInstance().getString(R.string.server_address));
    }
}
