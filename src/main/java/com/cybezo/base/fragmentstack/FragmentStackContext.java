package com.cybezo.base.fragmentstack;

import android.support.annotation.NonNull;

/**
 * A page that can live in a fragment stack.
 */
public interface FragmentStackContext {
    void onIntentReceived(FragmentIntent fragmentIntent);

    @NonNull
    String getFragmentKey();

    FragmentStackContext navigateTo(FragmentIntent fragmentIntent);
}
