/*
 * Tells whether this build is customised, which holds exactly when the service configuration
 * returns a non-empty product id.
 */
package com.cybezo;

import android.text.TextUtils;

import com.cybezo.net.serverconfig.ServiceConfig;

/**
 * What a customised build of the app is: one that names its product (product_id).
 */
public class CustomizedInfo {
    public static boolean isCustomized() {
        return !TextUtils.isEmpty(ServiceConfig.getProductId());
    }
}
