package com.cybezo.base.dialog;

import android.content.DialogInterface;

import com.cybezo.base.dialog.base.BaseDialog;
import com.cybezo.base.dialog.base.DialogBuilder;

/**
 * Builds a plain message dialog with a confirm or a cancel button.
 */
public class SimpleDialogBuilder {
    private final DialogBuilder builder = DialogBuilder.builder();

    public static SimpleDialogBuilder builder() {
        return new SimpleDialogBuilder();
    }

    public SimpleDialogBuilder setContent(String content) {
        builder.setMessage(content);
        return this;
    }

    public SimpleDialogBuilder setConfirmText(String text) {
        builder.setPositiveText(text);
        return this;
    }

    public SimpleDialogBuilder setCancelButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeText(text).setOnClickListener(listener);
        return this;
    }

    public BaseDialog build() {
        return builder.build();
    }
}
