package com.cybezo.base.common.swipedelegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.base.R;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.widget.view.SwipeMenuLayout;

import java.util.List;

/**
 * A row with a left-swipe menu: a SwipeMenuLayout holding the content holder's view, then a button
 * for each menu item. The row's divider is the content holder's.
 */
public class SwipeViewHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    public final RecyclerView.ViewHolder contentHolder;
    private final SwipeMenuLayout swipeLayout;
    private Object item;
    private OnSwipeMenuClickListener listener;

    public SwipeViewHolder(Context context, ViewGroup parent, RecyclerView.ViewHolder contentHolder) {
        super(new SwipeMenuLayout(context));
        this.contentHolder = contentHolder;
        swipeLayout = (SwipeMenuLayout) itemView;
        swipeLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        swipeLayout.addView(contentHolder.itemView);
    }

    /**
     * Puts the buttons of these items after the content, in their order.
     */
    public void setMenuItems(List<MenuItemBean> items) {
        swipeLayout.close();
        swipeLayout.removeViews(1, swipeLayout.getChildCount() - 1);
        int width = itemView.getResources().getDimensionPixelSize(R.dimen.swipe_menu_width);
        for (final MenuItemBean bean : items) {
            TextView button = new TextView(itemView.getContext());
            button.setText(bean.getText());
            button.setTextColor(bean.getTextColor());
            button.setBackgroundColor(bean.getBgColor());
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Object tapped = item;
                    final OnSwipeMenuClickListener tappedListener = listener;
                    if (tappedListener != null) {
                        swipeLayout.closeMenu(new Runnable() {
                            @Override
                            public void run() {
                                tappedListener.onClick(tapped, v, bean);
                            }
                        });
                    }
                }
            });
            swipeLayout.addView(button, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * A menu tap closes the menu, then reaches the listener with this item.
     */
    public void setMenuClickListener(Object item, OnSwipeMenuClickListener listener) {
        this.item = item;
        this.listener = listener;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeLayout.setSwipeEnable(enabled);
    }

    @Nullable
    @Override
    public Drawable getDivider(int position) {
        if (contentHolder instanceof ListDividerItemDecoration.DividerOperateInterface) {
            return ((ListDividerItemDecoration.DividerOperateInterface) contentHolder).getDivider(position);
        }
        return null;
    }
}
