/*
 * Fallback ILogger that writes debug and error text to the platform Log, while init, exception
 * reporting and user data calls do nothing.
 */
package com.cybezo.ext.log.core;

import android.content.Context;
import android.util.Log;

/**
 * default logger implementation.
 */

public class DefaultLogger implements ILogger {
    @Override
    public void logDebug(String tag, String text) {
        Log.d(tag, text);
    }

    @Override
    public void logError(String tag, String text) {
        Log.e(tag, text);
    }

    /**
     * Reported throwables are dropped here, and nothing is logged for them.
     */
    @Override
    public void reportException(Throwable error) {

    }

    @Override
    public void putUserData(Context context, String key, String value) {

    }

    @Override
    public void clearUserData(Context context) {

    }

    @Override
    public void init(Context context) {

    }
}
