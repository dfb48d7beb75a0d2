/*
 * Implemented by the list that shows all sections. MixedManager.attach hands it to each section
 * through setMixedList, and the sections call back into it.
 */
package com.cybezo.widget.mixedlist;

/**
 * The list that shows the sections' rows: each section reports here when its load begins and
 * ends and which of its rows changed.
 */
public interface MixedListInterface {

    /**
     * The section starts loading; firstStart is handed to MixedRefreshStateListener.onLoadStarted.
     */
    void beginItemLoad(MixedListItemInterface item, boolean firstStart);

    /**
     * The section's load has ended; with anim its rows (and those of the sections that depend on
     * it) are shown anew.
     */
    void finishItemLoad(MixedListItemInterface item, boolean anim);

    /**
     * Shows the section's rows anew; refreshItemAt does the same for one of its rows.
     */
    void refreshItem(MixedListItemInterface item);

    void refreshItemAt(MixedListItemInterface item, int localPos);

    void notifyRefreshState(boolean loadComplete);
}
