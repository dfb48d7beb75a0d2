package com.cybezo.ext;

import com.cybezo.ext.log.Witness;

/**
 * Debug logging of the app, written through Witness.
 */
public class AppDebug {
    public static void log(String tag, String message) {
        Witness.logDebug(tag, message);
    }
}
