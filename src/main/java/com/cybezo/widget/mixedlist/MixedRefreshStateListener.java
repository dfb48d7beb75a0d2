/*
 * Implemented by whatever shows a MixedRecyclerView's loading state; the flags say whether this is
 * the first load, whether all sections are loaded, or whether the load is complete.
 */
package com.cybezo.widget.mixedlist;

/**
 * Told by a MixedRecyclerView when its sections start loading, when none is loading any more, and
 * when a section reports its refresh state.
 */
public interface MixedRefreshStateListener {

    void onLoadStarted(boolean firstStart);

    void onLoadFinished(boolean allLoaded);

    void onRefreshStateChanged(boolean loadComplete);
}
