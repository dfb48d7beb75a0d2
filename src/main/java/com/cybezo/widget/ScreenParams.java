/*
 * Reads the screen width in pixels from the resources of the given context.
 */
package com.cybezo.widget;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * The size of the screen a page is on.
 */
public class ScreenParams {
    private final Context context;

    public ScreenParams(Context context) {
        this.context = context;
    }

    /**
     * The fragment must be attached, because its context is taken here.
     */
    public ScreenParams(Fragment fragment) {
        this(fragment.getContext());
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
