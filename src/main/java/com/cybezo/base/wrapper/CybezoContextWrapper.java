package com.cybezo.base.wrapper;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context every page runs in.
 */
public class CybezoContextWrapper extends ContextWrapper {
    public CybezoContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context) {
        return new CybezoContextWrapper(context);
    }
}
