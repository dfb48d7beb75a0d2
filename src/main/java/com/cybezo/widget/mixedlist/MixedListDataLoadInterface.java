/*
 * A section's own load hook: loadData starts the load and onLoadFinished ends it.
 */
package com.cybezo.widget.mixedlist;

/**
 * A section that loads its own data when the list asks it to.
 */
public interface MixedListDataLoadInterface {

    void loadData();

    void onLoadFinished();
}
