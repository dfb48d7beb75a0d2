/*
 * Looks up the page's option dialog by TAG in its activity's fragment manager, and holds the
 * activity until release.
 */
package com.cybezo.widget.optiondialog;

import android.support.v4.app.Fragment;

import com.cybezo.base.framework.BaseActivity;

/**
 * Keeps track of the option dialog of a page: the dialog fragment tagged TAG in its fragment
 * manager.
 */
public class OptionDialogManager {
    public static final String TAG = "option_dialog";
    private BaseActivity activity;

    public OptionDialogManager(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns false after release, when no fragment has TAG, or when that fragment is no longer
     * added.
     */
    public boolean isShowing() {
        Fragment dialog = activity == null ? null : activity.getSupportFragmentManager().findFragmentByTag(TAG);
        return dialog != null && dialog.isAdded();
    }

    public void release() {
        activity = null;
    }
}
