/*
 * Handles one throwable per instance: forError creates the handler, the chainable setExtraAction
 * attaches a follow-up, and handle decides what the page shows. A NetworkException whose type asks
 * for two-step verification starts TwoStepVerifyActivity and shows no toast. Every other error,
 * null included, becomes an error toast. In both branches the extra action runs last, after the
 * activity is started or the toast is shown.
 */
package com.cybezo.base.framework;

import android.content.Intent;
import android.text.TextUtils;

import com.cybezo.base.R;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.net.NetworkException;
import com.cybezo.update.TwoStepVerifyActivity;

/**
 * Turns an error into what the user sees: its message (a NetworkException gives its localized
 * text), then the caller's extra action. The server's demand for two-step verification opens
 * its prompt instead: a notice (need_to_open_...) or a forced one (force_to_open_...).
 */
public class ErrorHandler {
    private final Throwable error;
    private Runnable extraAction;

    private ErrorHandler(Throwable error) {
        this.error = error;
    }

    public static ErrorHandler forError(Throwable error) {
        return new ErrorHandler(error);
    }

    public ErrorHandler setExtraAction(Runnable extraAction) {
        this.extraAction = extraAction;
        return this;
    }

    public void handle(BaseActivity activity) {
        // A null error or a non-network error leaves type null, so it never matches the
        // verification types and goes to the toast branch.
        NetworkException.NetExcep type = error instanceof NetworkException ? ((NetworkException) error).getExceptionType() : null;
        if (type == NetworkException.NetExcep.need_to_open_two_step_verification || type == NetworkException.NetExcep.force_to_open_two_step_verification) {
            activity.startActivity(new Intent(activity, TwoStepVerifyActivity.class)
                    .putExtra("isIn24Use", type == NetworkException.NetExcep.need_to_open_two_step_verification));
            // The extra action runs right after the prompt is started, without waiting for the
            // prompt's result.
            if (extraAction != null)
                extraAction.run();
            return;
        }
        String message = error == null ? null : error.getLocalizedMessage();
        // A null error, or one with a null or empty message, falls back to the unknown-error
        // string, so the toast is never blank.
        if (TextUtils.isEmpty(message))
            message = activity.getString(R.string.error_unknown);
        ToastHelper.show(activity, message, ToastType.error);
        if (extraAction != null)
            extraAction.run();
    }
}
