package com.cybezo.base.common.swipedelegate;

import android.support.annotation.NonNull;
import android.view.View;

import com.cybezo.base.common.MenuItemBean;

/**
 * Hears the taps on a row's swipe menu. A listener overrides the form it needs: the swipe rows
 * (SwipeViewHolder) report a tap with its menu item, which reaches onMenuClick with the item's
 * label unless onClick is overridden; the message rows call onMenuClick themselves.
 */
public abstract class OnSwipeMenuClickListener<T> {

    /**
     * @param object the item that the row shows
     */
    @SuppressWarnings("unchecked")
    public void onClick(Object object, @NonNull View view, @NonNull MenuItemBean itemBean) {
        onMenuClick(view, itemBean.getText(), (T) object, 0);
    }

    /**
     * The button, its label, the row's item and the button's position in the menu (0 where the
     * row does not tell it, as from onClick).
     */
    public void onMenuClick(View view, String menu, T data, int position) {
    }
}
