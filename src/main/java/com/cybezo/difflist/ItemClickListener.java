/*
 * Callback set for a list row's taps, long presses and check toggles, each a no-op unless
 * overridden, so one listener class can serve rows that report only some of these events.
 */
package com.cybezo.difflist;

import android.view.View;

/**
 * Hears a row's taps. Each form has a default, so a listener overrides only the ones it needs; a
 * tap reported with its view reaches onItemClick(T, int) unless that form is overridden.
 */
public interface ItemClickListener<T> {

    default void onItemClick(T data, int position) {
    }

    default void onItemClick(View view, T data, int position) {
        onItemClick(data, position);
    }

    default void onItemLongClick(T data, View view) {
    }

    default void onItemCheck(View view, T data, int position) {
    }
}
