package com.cybezo.base.dialog.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * The app's dialog: a title, a content, up to two buttons whose clicks reach the listener. A
 * dialog that can be cancelled closes on a button; one that cannot stays until its owner closes
 * it.
 */
public class BaseDialog extends DialogFragment {
    String title;
    CharSequence message;
    DialogContent content;
    String positiveText;
    String negativeText;
    DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnDismissListener dismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);
        if (content != null)
            builder.setView(content.createView());
        if (positiveText != null)
            builder.setPositiveButton(positiveText, null);
        if (negativeText != null)
            builder.setNegativeButton(negativeText, null);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(isCancelable());
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                bindButton(dialog, DialogInterface.BUTTON_POSITIVE);
                bindButton(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        return dialog;
    }

    private void bindButton(final AlertDialog dialog, final int which) {
        View button = dialog.getButton(which);
        if (button == null)
            return;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onClick(dialog, which);
                if (isCancelable() && isAdded())
                    dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }
}
