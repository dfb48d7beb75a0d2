package com.cybezo.ext.framework;

import android.app.Activity;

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
}
