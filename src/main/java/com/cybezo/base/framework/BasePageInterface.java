/*
 * Contract that both BaseActivity and BaseFragment fulfil. Shared code can post UI work, wait for
 * a lifecycle state, reach the action bar, host activity and fragment manager, and start
 * activities without knowing which kind of page it holds. Error handling comes from
 * ExceptionHandleCallBack.
 */
package com.cybezo.base.framework;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.cybezo.base.actionbar.ActionLayoutManager;

public interface BasePageInterface extends ExceptionHandleCallBack {
    void runOnUiThreadDelayed(Runnable runnable, long delay);

    void runWhenState(Runnable runnable, Lifecycle.State lifecycle);

    ActionLayoutManager getActionLayoutManager();

    BaseActivity getBaseActivity();

    Context getContext();

    /**
     * For a BaseFragment this is its child fragment manager.
     */
    FragmentManager getSupportFragmentManager();

    boolean isActionBarMode();

    void runOnUiThread(Runnable runnable);

    void startActivity(Intent intent, @Nullable Bundle options);

    void startActivityForResult(Intent intent, int requestCode);

    Lifecycle getLifecycle();
}
