/*
 * Static checks on whether an activity, a service or a process of the app is still alive, each
 * answered from the current system state without caching.
 */
package com.cybezo.ext.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

/**
 * Answers whether parts of the app are still alive.
 */
public class AppStateManager {
    /**
     * @return true when the activity is gone, finishing or destroyed
     */
    public static boolean isReleased(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * @param serviceName the service's class name
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the full class name, so a simple name never matches; Integer.MAX_VALUE asks for
        // every running service.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(info.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * @return true when one of the app's running processes has that name in its own, as
     * ":pushservice" in "com.cybezo.hqu:pushservice"
     */
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Both the manager and the process list are checked for null before looping; either being
        // null gives false.
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                // A substring match, so a short name can match several processes, and the first
                // hit is enough.
                if (info.processName.contains(processName))
                    return true;
            }
        }
        return false;
    }
}
