/*
 * Lets shared code reach a page's OptionDialogManager and its activity.
 */
package com.cybezo.widget.optiondialog;

import android.app.Activity;

/**
 * A page that owns an OptionDialogManager.
 */
public interface OptionDialogManagerImpl {
    OptionDialogManager getOptionDialogManager();

    Activity asActivity();
}
