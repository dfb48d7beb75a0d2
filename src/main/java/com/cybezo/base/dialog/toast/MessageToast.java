package com.cybezo.base.dialog.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message.
 */
public class MessageToast {
    public static void show(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
