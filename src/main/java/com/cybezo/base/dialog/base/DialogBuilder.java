package com.cybezo.base.dialog.base;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Builds a BaseDialog. setButtonText names a single button, the negative one.
 */
public class DialogBuilder {
    private final BaseDialog dialog = new BaseDialog();
    private boolean cancelable = true;

    public static DialogBuilder builder() {
        return new DialogBuilder();
    }

    public static Fragment find(FragmentManager manager, String tag) {
        return manager.findFragmentByTag(tag);
    }

    public DialogBuilder setTitle(String title) {
        dialog.title = title;
        return this;
    }

    public DialogBuilder setMessage(CharSequence message) {
        dialog.message = message;
        return this;
    }

    public DialogBuilder setContent(DialogContent content) {
        dialog.content = content;
        return this;
    }

    public DialogBuilder setContentView(DialogContent.ContentView content) {
        return setContent(content);
    }

    public DialogBuilder setButtonText(String text) {
        return setNegativeText(text);
    }

    public DialogBuilder setPositiveText(String text) {
        dialog.positiveText = text;
        return this;
    }

    public DialogBuilder setNegativeText(String text) {
        dialog.negativeText = text;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setOnClickListener(DialogInterface.OnClickListener listener) {
        dialog.clickListener = listener;
        return this;
    }

    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    public BaseDialog build() {
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
