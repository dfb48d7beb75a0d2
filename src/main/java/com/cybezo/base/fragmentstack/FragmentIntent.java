package com.cybezo.base.fragmentstack;

import android.os.Bundle;

/**
 * Names the page to open in a fragment stack and the arguments it gets.
 */
public class FragmentIntent {
    private final Class<? extends FragmentStackContext> target;
    private final Bundle extras;

    public FragmentIntent(Class<? extends FragmentStackContext> target, Bundle extras) {
        this.target = target;
        this.extras = extras;
    }

    public Class<? extends FragmentStackContext> getTarget() {
        return target;
    }

    public Bundle getExtras() {
        return extras;
    }
}
