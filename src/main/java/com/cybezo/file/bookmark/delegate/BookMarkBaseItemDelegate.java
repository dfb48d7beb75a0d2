/*
 * Wraps each bookmark row in three nested holders: a swipe holder with delete and top menu
 * buttons, a middle holder that adds a top tag image, and an inner holder that a subclass builds.
 * Subclasses supply createItemViewHolder and bindItem. onBindViewHolder sets up the swipe menu,
 * shows or hides the tag from isTop, then hands the innermost holder to bindItem. Swipe-menu
 * clicks go to whichever listener setMenuClickListener last stored, and it is looked up at click
 * time, so a later set works without rebinding. Subclasses narrow isForViewType to their own
 * bookmark types, and any of them may override decorateDivider.
 */
package com.cybezo.file.bookmark.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.common.swipedelegate.SwipeViewHolder;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.file.R;
import com.cybezo.model.bookmark.BookMarkItem;

import java.util.Arrays;
import java.util.List;

public abstract class BookMarkBaseItemDelegate extends ListAdapterDelegate<BookMarkItem> {
    private Context context;
    /**
     * Package-private so the anonymous listener in onBindViewHolder can read it on each click;
     * while it is null, menu clicks are dropped.
     */
    OnSwipeMenuClickListener<BookMarkItem> menuClickListener;

    public BookMarkBaseItemDelegate(Context context) {
        this.context = context;
    }


    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Nesting order is fixed. onBindViewHolder casts contentHolder back to BookMarkHolder and
        // binds its contentHolder, so any other shape would skip or break binding.
        return new SwipeViewHolder(context, parent, new BookMarkHolder(context, parent, createItemViewHolder(parent)));
    }

    /**
     * Must return a non-null holder, because BookMarkHolder adds that holder's itemView as a child
     * of its own layout.
     */
    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent);

    @Override
    protected final void onBindViewHolder(@NonNull BookMarkItem data, int offset, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // Holders not built by onCreateViewHolder are left unbound.
        if (holder instanceof SwipeViewHolder) {
            SwipeViewHolder swipeHolder = (SwipeViewHolder) holder;
            //左滑的配置
            MenuItemBean delete = new MenuItemBean(context.getString(R.string.delete_common_use))
                    .setTextColor(ContextCompat.getColor(context, R.color.white)).setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_common_use));
            // The second button toggles: a bookmark that is already topped offers cancel_from_top,
            // any other offers set_to_top.
            MenuItemBean top = new MenuItemBean(context.getString(data.isTop() ? R.string.cancel_from_top : R.string.set_to_top))
                    .setTextColor(ContextCompat.getColor(context, R.color.white)).setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_top));
            // Delete is listed before top, and this order is the order of the menu items handed to
            // the swipe holder.
            swipeHolder.setMenuItems(Arrays.asList(delete, top));
            // A new wrapper is made on every bind and carries this row's data. It reads
            // menuClickListener only when a click happens.
            swipeHolder.setMenuClickListener(data, new OnSwipeMenuClickListener<BookMarkItem>() {
                @Override
                public void onClick(Object object, @NonNull View view, @NonNull MenuItemBean itemBean) {
                    if (menuClickListener != null) {
                        menuClickListener.onClick(object, view, itemBean);
                    }
                }
            });
            // Relies on onCreateViewHolder having put a BookMarkHolder here.
            BookMarkHolder bookMarkHolder = (BookMarkHolder) swipeHolder.contentHolder;
            if (bookMarkHolder != null) {
                bookMarkHolder.setTopped(data.isTop());
                bindItem(data, offset, bookMarkHolder.contentHolder);
            }
        }
    }

    /**
     * Receives the inner holder that createItemViewHolder returned, not the swipe or tag wrapper
     * around it.
     */
    protected abstract void bindItem(@NonNull BookMarkItem data, int offset, @NonNull RecyclerView.ViewHolder holder);

    @Override
    public boolean isForViewType(@NonNull Object data) {
        // Accepts every BookMarkItem; each subclass overrides this to accept only its own bookmark
        // types.
        return data instanceof BookMarkItem;
    }

    protected Context getContext() {
        return context;
    }

    public void setMenuClickListener(OnSwipeMenuClickListener<BookMarkItem> menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    /**
     * Middle layer: it inflates a layout that holds the top tag image and inserts the content view
     * at child index 0, ahead of the tag.
     */
    private static class BookMarkHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
        private ImageView topTagView;
        private final RecyclerView.ViewHolder contentHolder;

        public BookMarkHolder(Context context, ViewGroup parent, @NonNull RecyclerView.ViewHolder contentHolder) {
            super(LayoutInflater.from(context).inflate(R.layout.bookmark_base_layout_with_top, parent, false));
            topTagView = itemView.findViewById(R.id.img_top_tag);
            this.contentHolder = contentHolder;
            ((ViewGroup) itemView).addView(contentHolder.itemView, 0);
        }

        public void setTopped(boolean isTop) {
            // GONE rather than INVISIBLE, so the hidden tag takes up no layout space.
            topTagView.setVisibility(isTop ? View.VISIBLE : View.GONE);
        }

        @Nullable
        @Override
        public Drawable getDivider(int position) {
            // The divider choice is passed on to the inner holder; if that holder does not
            // implement the interface, no drawable is returned.
            if (contentHolder instanceof ListDividerItemDecoration.DividerOperateInterface) {
                return ((ListDividerItemDecoration.DividerOperateInterface) contentHolder).getDivider(position);
            } else {
                return null;
            }
        }
    }

    /**
     * Hook for subclasses that returns the drawable unchanged by default. Each shown subclass runs
     * its shared divider through it before giving it to the holder.
     */
    protected Drawable decorateDivider(BookMarkItem item, Drawable drawable) {
        return drawable;
    }
}
