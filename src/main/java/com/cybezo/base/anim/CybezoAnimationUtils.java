/*
 * Holds page transitions. A call takes effect only right after finish or startActivity.
 */
package com.cybezo.base.anim;

import android.app.Activity;

/**
 * The app's page transitions.
 */
public class CybezoAnimationUtils {
    /**
     * A closing page slides out to the right, uncovering the one below.
     */
    public static void overrideCloseAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
