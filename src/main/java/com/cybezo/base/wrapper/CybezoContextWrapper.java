/*
 * Wraps a context so that getResources returns a CybezoResourcesWrapper, built once over the base
 * context's resources and then reused.
 */
package com.cybezo.base.wrapper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

/**
 * The context every page runs in: its texts come through CybezoResourcesWrapper.
 */
public class CybezoContextWrapper extends ContextWrapper {
    private Resources resources;

    public CybezoContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context) {
        return new CybezoContextWrapper(context);
    }

    @Override
    public Resources getResources() {
        // Created on the first call and cached, so every later caller of this wrapper gets the
        // same Resources object.
        if (resources == null)
            resources = new CybezoResourcesWrapper(getBaseContext(), super.getResources());
        return resources;
    }
}
