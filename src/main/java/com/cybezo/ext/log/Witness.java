/*
 * Static front for logging: every call forwards to one shared ILogger. That logger starts as a
 * DefaultLogger and is replaced by install, which also runs the new logger's init.
 */
package com.cybezo.ext.log;

import android.content.Context;

import com.cybezo.ext.log.core.DefaultLogger;
import com.cybezo.ext.log.core.ILogger;
import com.cybezo.ext.log.model.LogModel;

/**
 * 事情见证者
 */

public final class Witness {
    private static volatile boolean enabled = false;
    private static ILogger logger;

    static {
        logger = new DefaultLogger();
    }

    public static void install(Context context, ILogger logger) {
        // A null logger falls back to DefaultLogger, so the later forwarding calls always have a
        // target.
        Witness.logger = logger == null ? new DefaultLogger() : logger;
        Witness.logger.init(context);
    }

    public static void logError(LogModel model) {
        logger.logError(model.getTag(), model.getMessage());
    }

    public static void logDebug(String tag, String text) {
        logger.logDebug(tag, text);
    }

    public static void reportException(Throwable error) {
        logger.reportException(error);
        // After an exception is reported, the enabled flag is cleared.
        setEnabled(false);
    }

    public static void putUserData(Context context, String key, String value) {
        logger.putUserData(context, key, value);
    }

    public static void clearUserData(Context context) {
        logger.clearUserData(context);
    }

    public static void setEnabled(boolean enabled) {
        Witness.enabled = enabled;
    }
}
