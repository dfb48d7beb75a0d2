package com.cybezo.base.common.swipedelegate;

import android.view.View;

/**
 * Hears the taps on a row's swipe menu: the button, its label, the row's item and the button's
 * position in the menu.
 */
public abstract class OnSwipeMenuClickListener<T> {
    public abstract void onMenuClick(View view, String menu, T data, int position);
}
