/*
 * Robolectric tests for the logging layer. Installing Witness with a null logger makes AppDebug
 * write through to the Android log. A BuglyLogger built from an app id stores and clears user data
 * in the Bugly SDK while a SecurityManager records any outgoing connection. The builder refuses a
 * null or empty app id. ThrowableModel formats a throwable as a stack trace with its suppressed
 * exceptions, causes, folded frames and a cause cycle.
 */
package com.cybezo.ext.log;

import android.content.Context;
import android.util.Log;

import com.cybezo.ext.AppDebug;
import com.cybezo.ext.log.core.DefaultLogger;
import com.cybezo.ext.log.model.ThrowableModel;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class WitnessTest {
    @Test
    public void appDebugLogsThroughTheInstalledDefaultLogger() {
        // The null second argument selects no custom logger; the assertions below expect output
        // from the default logger.
        Witness.install(RuntimeEnvironment.getApplication(), null);
        // Clears Robolectric's captured log, so the counts below see only this call's entries.
        ShadowLog.clear();

        AppDebug.error("upload", "failed", new IOException("disk full"));

        // The call leaves two entries under the tag; the second, at ERROR level, holds the
        // exception's toString followed by frames from this test class.
        assertEquals(2, ShadowLog.getLogsForTag("upload").size());
        ShadowLog.LogItem error = ShadowLog.getLogsForTag("upload").get(1);
        assertEquals(Log.ERROR, error.type);
        assertTrue(error.msg.startsWith("java.io.IOException: disk full\n\tat com.cybezo.ext.log.WitnessTest."));
    }

    @Test
    public void buglyLoggerKeepsUserDataInTheBuglySdk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // nothing leaves this machine: the SDK's reports wait longer than the tests run
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppReportDelay(TimeUnit.HOURS.toMillis(1));
        // CopyOnWriteArrayList because checkConnect may run on the SDK's own threads while the
        // test thread reads the list at the end.
        final List<String> tried = new CopyOnWriteArrayList<>();
        SecurityManager previous = System.getSecurityManager();
        // Grants every permission but records each connection to a host other than the loopback
        // literal as host:port.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkConnect(String host, int port) {
                if (!"127.0.0.1".equals(host))
                    tried.add(host + ":" + port);
            }
        });
        // The finally block restores the previous manager even when an assertion fails, so later
        // tests do not run under this one.
        try {
            Witness.install(context, BuglyLogger.Builder.create().setAppId("cybezo-test").setStrategy(strategy).build());

            // Two keys are stored but only one is read back; the clear below must remove both.
            Witness.putUserData(context, "user", "42");
            Witness.putUserData(context, "space", "7");
            assertEquals("42", CrashReport.getUserData(context, "user"));

            Witness.clearUserData(context);
            // An empty key set proves clearUserData removed every key, not just the one read back.
            assertTrue(CrashReport.getAllUserDataKeys(context).isEmpty());
            // the SDK's first call to its server would come within a second of its start
            for (int i = 0; i < 20; i++) {
                // Twenty rounds of 100ms give about two seconds of wall time, and each round also
                // runs tasks posted to the main looper, so the SDK's startup work gets a chance to
                // connect.
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            System.setSecurityManager(previous);
        }
        // Comparing with the list's printed form makes a failure show every recorded host:port.
        assertEquals("[]", tried.toString());
    }

    @Test
    public void buglyLoggerIsRefusedWithoutAppId() {
        // Both null and the empty string must throw IllegalArgumentException; reaching fail means
        // the builder accepted that id.
        for (String appId : new String[]{null, ""}) {
            try {
                BuglyLogger.Builder.create().setAppId(appId).build();
                fail("built without app id: " + appId);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void throwableModelPrintsSuppressedCausesAndCycles() {
        IOException cause = new IOException("disk full");
        RuntimeException error = new RuntimeException("upload failed", cause);
        error.addSuppressed(new IllegalStateException("close failed"));
        // initCause works because IOException(String) leaves the cause unset. It closes the loop
        // error to cause to error that the formatter must cut.
        cause.initCause(error);

        // The formatted trace is read from getMessage.
        String text = ThrowableModel.create("tag", error).getMessage();

        String[] lines = text.split("\n");
        assertEquals("java.lang.RuntimeException: upload failed", lines[0]);
        assertTrue(text.contains("\n\tSuppressed: java.lang.IllegalStateException: close failed\n"));
        assertTrue(text.contains("\nCaused by: java.io.IOException: disk full\n"));
        // frames shared with the enclosing trace are folded into "... n more"
        assertTrue(text.matches("(?s).*\n\t\t\\.\\.\\. \\d+ more\n.*"));
        // The loop is cut at the second visit to error, which is printed as a CIRCULAR REFERENCE
        // line with its toString.
        assertTrue(text.endsWith("\t[CIRCULAR REFERENCE:" + error + "]\n"));
        // Two traces printed in full would need at least twice the frame count; folding the shared
        // frames keeps the output below that.
        assertTrue(lines.length < error.getStackTrace().length * 2);
    }
}
