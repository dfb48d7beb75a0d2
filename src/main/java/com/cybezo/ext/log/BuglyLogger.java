/*
 * Routes the ILogger calls to the Bugly crash-reporting SDK: debug and error lines go to BuglyLog,
 * while caught throwables and user key-value data go to CrashReport. Instances come only from the
 * nested Builder, which refuses to build without an app id. init hands the stored app id, debug
 * flag and strategy to CrashReport in a single call.
 */
package com.cybezo.ext.log;

import android.content.Context;
import android.text.TextUtils;

import com.cybezo.ext.log.core.ILogger;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Iterator;

/**
 * bugly logger impl.
 */
public class BuglyLogger implements ILogger {
    private CrashReport.UserStrategy strategy;
    private boolean debug;
    private String appId;

    private BuglyLogger(CrashReport.UserStrategy strategy, boolean debug, String appId) {
        this.strategy = strategy;
        this.debug = debug;
        this.appId = appId;
    }

    @Override
    public void init(Context context) {
        // Whatever context is passed in, only its application context reaches the SDK.
        CrashReport.initCrashReport(context.getApplicationContext(), appId, debug, strategy);
    }

    @Override
    public void logDebug(String tag, String msg) {
        BuglyLog.d(tag, msg);
    }

    @Override
    public void logError(String tag, String msg) {
        BuglyLog.e(tag, msg);
    }

    @Override
    public void reportException(Throwable error) {
        CrashReport.postCatchedException(error);
    }

    @Override
    public void putUserData(Context context, String key, String value) {
        CrashReport.putUserData(context, key, value);
    }

    @Override
    public void clearUserData(Context context) {
        // Empties the key collection returned by CrashReport by removing each element through its
        // iterator; next() must be called before each remove(), or the iterator throws.
        Iterator<String> iterator = CrashReport.getAllUserDataKeys(context).iterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }

    /**
     * Collects the settings before construction; strategy may stay null and is passed through as
     * is, and debug defaults to false.
     */
    public static class Builder {
        private CrashReport.UserStrategy strategy;
        private boolean debug = false;
        private String appId;

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        /**
         * set bugly UserStrategy
         *
         * @param strategy strategy instance
         * @return Builder
         */
        public Builder setStrategy(CrashReport.UserStrategy strategy) {
            this.strategy = strategy;
            return this;
        }

        /**
         * set debug mode.
         */
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * set bugly app id.
         */
        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * buildup
         */
        public BuglyLogger build() {
            // isEmpty is true for both a null and an empty app id, so either one makes build throw
            // instead of creating a logger.
            if (TextUtils.isEmpty(appId)) {
                throw new IllegalArgumentException("you must set bugly app id firstly!!!");
            }
            return new BuglyLogger(strategy, debug, appId);
        }
    }
}
