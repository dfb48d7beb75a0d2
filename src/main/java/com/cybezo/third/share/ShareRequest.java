/*
 * Base of the per-target share requests: it keeps the context, params and callback, and registers
 * itself with ShareManager when share runs.
 */
package com.cybezo.third.share;

import android.content.Context;
import android.content.Intent;

/**
 * One share to a target app. share makes it the current request, which the target's answer is
 * handed to.
 */
public abstract class ShareRequest {
    public static class Params {
        public final ShareType type;

        public Params(ShareType type) {
            this.type = type;
        }
    }

    protected Context context;
    protected Params params;
    protected ShareManager.Callback callback;

    public ShareRequest(Context context, Params params) {
        this.context = context;
        this.params = params;
    }

    /**
     * Must run before a subclass delivers an answer, since callback is set only here.
     */
    public void share(ShareManager.Callback callback) {
        this.callback = callback;
        ShareManager.getInstance().currentRequest = this;
    }

    /**
     * Does nothing here; a subclass that gets its answer as an activity result can override it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
