package com.cybezo.base.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.cybezo.base.R;

/**
 * Builds the blocking loading dialog: a spinner with a message. A page has at most one; dismiss
 * closes the one its fragment manager shows.
 */
public class LoadingBuilder {
    public static final String TAG = "loading_dialog";
    private String message;
    private boolean cancelable = true;

    public static LoadingBuilder builder() {
        return new LoadingBuilder();
    }

    public LoadingBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public LoadingBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public LoadingDialog build() {
        LoadingDialog dialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static void dismiss(FragmentManager manager) {
        Fragment fragment = manager == null ? null : manager.findFragmentByTag(TAG);
        if (fragment instanceof DialogFragment)
            ((DialogFragment) fragment).dismissAllowingStateLoss();
    }

    public static class LoadingDialog extends DialogFragment {
        public void show(FragmentManager manager) {
            LoadingBuilder.dismiss(manager);
            manager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            View view = dialog.getLayoutInflater().inflate(R.layout.dialog_loading, null);
            ((TextView) view.findViewById(R.id.loading_message)).setText(getArguments().getString("message"));
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
