/*
 * Scales dp by the display density and rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
 * so 28 px.
 */
package com.cybezo.ext.utils;

import android.content.Context;

/**
 * Sizes on the screen.
 */
public class ViewUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
