package com.cybezo.base.framework;

import android.text.TextUtils;

import com.cybezo.base.R;
import com.cybezo.base.dialog.toast.ToastType;

/**
 * Turns an error into what the user sees: its message (a NetworkException gives its localized
 * text), then the caller's extra action.
 */
public class ErrorHandler {
    private final Throwable error;
    private Runnable extraAction;

    private ErrorHandler(Throwable error) {
        this.error = error;
    }

    public static ErrorHandler generateWRongException(Throwable error) {
        return new ErrorHandler(error);
    }

    public ErrorHandler setExtraAction(Runnable extraAction) {
        this.extraAction = extraAction;
        return this;
    }

    public void handle(BaseActivity activity) {
        String message = error == null ? null : error.getLocalizedMessage();
        if (TextUtils.isEmpty(message))
            message = activity.getString(R.string.error_unknown);
        ToastHelper.show(activity, message, ToastType.error);
        if (extraAction != null)
            extraAction.run();
    }
}
