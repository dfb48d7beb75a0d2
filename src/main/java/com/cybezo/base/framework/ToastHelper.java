/*
 * Shows a plain Android toast for a page; error and warning types get LENGTH_LONG, and any other
 * type, null included, gets LENGTH_SHORT.
 */
package com.cybezo.base.framework;

import android.widget.Toast;

import com.cybezo.base.dialog.toast.ToastType;

/**
 * Shows a page's short messages. Errors and warnings stay on screen longer.
 */
public class ToastHelper {
    public static void show(BaseActivity activity, String content, ToastType type) {
        int duration = type == ToastType.error || type == ToastType.warning ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(activity, content, duration).show();
    }
}
