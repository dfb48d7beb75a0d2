/*
 * Static logging front for the app. The log, d and info calls all go to Witness.logDebug, and the
 * error calls also record the throwable as a ThrowableModel, built from the tag and the error
 * only.
 */
package com.cybezo.ext;

import com.cybezo.CybezoApplication;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.ext.log.Witness;
import com.cybezo.ext.log.model.ThrowableModel;

/**
 * Debug logging of the app, written through Witness.
 */
public class AppDebug {
    /**
     * Whether this is a debug build: the app is debuggable.
     */
    public static boolean isDebugBuild() {
        // Gives false before the application instance exists, so it can be called early in
        // startup.
        return CybezoApplication.getInstance() != null && SystemHelper.isDebug(CybezoApplication.getInstance());
    }

    public static void log(String tag, String message) {
        Witness.logDebug(tag, message);
    }

    public static void d(String tag, String message) {
        log(tag, message);
    }

    public static void info(String tag, String message) {
        log(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        log(tag, message);
        Witness.logError(ThrowableModel.create(tag, error));
    }

    public static void logError(String tag, String message, Throwable error) {
        error(tag, message, error);
    }
}
