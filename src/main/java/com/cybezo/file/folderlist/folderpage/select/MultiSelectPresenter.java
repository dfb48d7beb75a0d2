/*
 * Holds the select-mode flag and a hash set of chosen items, so items need consistent equals and
 * hashCode. Toggling works even outside select mode, and leaving the mode empties the set.
 */
package com.cybezo.file.folderlist.folderpage.select;

import java.util.HashSet;
import java.util.Set;

/**
 * Whether a list is in select mode, and which of its items are selected.
 */
public class MultiSelectPresenter<T> {
    private boolean selectMode;
    private final Set<T> selected = new HashSet<>();

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Leaving select mode drops the selection.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            selected.clear();
        }
    }

    public boolean isSelected(T item) {
        return selected.contains(item);
    }

    public void toggleSelected(T item) {
        // remove returns false when the item was absent, so a single lookup decides between
        // deselecting and selecting.
        if (!selected.remove(item)) {
            selected.add(item);
        }
    }
}
