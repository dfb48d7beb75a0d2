/*
 * Wraps ActionLayoutManager. The activity must implement BasePageInterface, or the cast in setup
 * throws ClassCastException. The title and back visibility go into one Params, and a back click
 * reports ActionBarActions.back to the callback. The callback that setupActionBar passes simply
 * finishes the activity.
 */
package com.cybezo.base.actionbar;

import android.app.Activity;
import android.view.View;

import com.cybezo.base.framework.BasePageInterface;

/**
 * Sets up a page's action bar in one call: a title and an optional back action.
 */
public class ActionBarHelperNew {
    public enum ActionBarActions {
        back
    }

    public interface ActionBarCallback {
        void onActionClicked(ActionBarActions actionBarAction);
    }

    /**
     * Back finishes the activity.
     */
    public static void setupActionBar(final Activity activity, String title, boolean back) {
        setup(activity, title, back, new ActionBarCallback() {
            @Override
            public void onActionClicked(ActionBarActions actionBarAction) {
                activity.finish();
            }
        });
    }

    public static void setup(Activity activity, String title, boolean back, final ActionBarCallback callback) {
        ActionLayoutManager manager = ((BasePageInterface) activity).getActionLayoutManager();
        manager.setParams(ActionLayoutManager.Params.builder()
                .setTitle(title)
                .setBackVisible(back)
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onActionClicked(ActionBarActions.back);
                    }
                })
                .build());
    }
}
