package com.cybezo.ext.log.core;

import android.content.Context;

/**
 * general logger interface.
 */

public interface ILogger {
    /**
     * initialize with context object.
     *
     * @param context application context is recommended.
     */
    void init(Context context);

    /**
     * log debug info.
     *
     * @param tag tag of log node
     * @param text log text body.
     */
    void logDebug(String tag, String text);

    /**
     * log error info.
     *
     * @param tag tag of log node
     * @param text log text body
     */
    void logError(String tag, String text);

    /**
     * report exception.
     *
     * @param error throwable
     */
    void reportException(Throwable error);

    /**
     * put user data if you want to report
     *
     * @param context application context is recommended.
     * @param key     key of user data
     * @param value   value of user data
     */
    void putUserData(Context context, String key, String value);

    /**
     * clear all user data.
     *
     * @param context application context is recommended.
     */
    void clearUserData(Context context);
}
