/*
 * Every helper forwards to the page given at construction, so a presenter's context, strings,
 * UI-thread posting and error handling all follow that page. A subclass overrides onActivityResult
 * to claim a result.
 */
package com.cybezo.base.framework.eventprocesser;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.cybezo.base.framework.BasePageInterface;

/**
 * Base of the presenters that do a page's event work: it keeps the page and hands on its context,
 * strings, UI thread and error handling. The page passes its activity results on through
 * onActivityResult; true means the presenter took the result.
 */
public class BaseEventPresenter {
    protected final BasePageInterface pageInterface;

    public BaseEventPresenter(@NonNull BasePageInterface pageInterface) {
        this.pageInterface = pageInterface;
    }

    public BasePageInterface getPage() {
        return pageInterface;
    }

    public Context getContext() {
        return pageInterface.getContext();
    }

    /**
     * Resolves through the page's context, so it uses whatever resources that context supplies.
     */
    public String getString(@StringRes int resId) {
        return getContext().getString(resId);
    }

    public void runOnUiThread(Runnable runnable) {
        pageInterface.runOnUiThread(runnable);
    }

    public boolean handleException(Throwable th) {
        return pageInterface.handleException(th);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base never claims a result, so the page goes on handling it unless a subclass
        // overrides this.
        return false;
    }
}
