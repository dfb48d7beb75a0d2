/*
 * Renders offline-saved file rows as swipeable rows whose content is a FileInfoHolder, with a
 * swipe menu offering cancel-offline and update. Each bind rebuilds the menu, then sets up the
 * content holder according to whether the shared MultiSelectPresenter reports select mode. In
 * normal mode swiping is on and taps go to the item click listener. In select mode swiping is off,
 * the divider changes and taps toggle a checkbox backed by the presenter. The click, menu and
 * presenter collaborators are injected through setters and read at bind or tap time.
 */
package com.cybezo.file.folderlist.adapters.delegates;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.common.swipedelegate.SwipeViewHolder;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.file.folderlist.holder.FileInfoHolder;
import com.cybezo.model.transfer.NewOfflineItem;

import java.util.ArrayList;
import java.util.List;

public class OfflineItemDelegate extends ListAdapterDelegate<NewOfflineItem> {


    /**
     * Set through setItemClickListener and read inside the click callbacks, so it is looked up
     * when the user acts, not when the row is bound.
     */
    ItemClickListener<NewOfflineItem> itemClickListener;


    private Context context;
    /**
     * Normal-mode divider; selectDivider replaces it in select mode. Both are loaded once in the
     * constructor and shared by every row.
     */
    private Drawable folderDivider;
    private Drawable selectDivider;


    protected OnSwipeMenuClickListener<NewOfflineItem> menuClickListener;

    public OfflineItemDelegate(Context context) {
        this.context = context;
        folderDivider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
        selectDivider = ContextCompat.getDrawable(context, R.drawable.item_divider_contact_select_v2);
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        return item instanceof NewOfflineItem;
    }

    /**
     * Builds a fresh two-entry list on each bind, cancel-offline first and update second. Neither
     * entry depends on the item or position, so every offline row gets the same menu.
     */
    protected List<MenuItemBean> createMenuItems(NewOfflineItem item, int position) {
        List<MenuItemBean> menus = new ArrayList<>();
        Resources rec = context.getResources();
        MenuItemBean cancelOffline = new MenuItemBean(context.getString(R.string.cancel_offline))
                .setTextColor(rec.getColor(R.color.white))
                .setBgColor(rec.getColor(R.color.swipe_button_bg_cancel_offline));
        menus.add(cancelOffline);
        MenuItemBean update = new MenuItemBean(context.getString(R.string.update))
                .setTextColor(rec.getColor(R.color.white))
                .setBgColor(rec.getColor(R.color.swipe_button_bg_update));
        menus.add(update);
        return menus;
    }


    /**
     * Optional; while it is null the delegate treats the list as never being in select mode.
     */
    MultiSelectPresenter<NewOfflineItem> multiSelectPresenter;

    /**
     * Called several times per bind rather than cached, so each step reads the presenter's current
     * state.
     */
    private boolean isMultiSelectMode() {
        return multiSelectPresenter != null && multiSelectPresenter.isSelectMode();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.file_item, parent, false);
        return new SwipeViewHolder(context, parent, new FileInfoHolder(context, rootView));
    }

    @Override
    protected void onBindViewHolder(@NonNull final NewOfflineItem item, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        SwipeViewHolder swipeHolder = (SwipeViewHolder) holder;
        swipeHolder.setMenuItems(createMenuItems(item, position));
        if (menuClickListener != null) {

            swipeHolder.setMenuClickListener(item, menuClickListener);
        }
        // Swiping is blocked in select mode so a drag cannot open the menu while rows are being
        // checked.
        swipeHolder.setSwipeEnabled(!isMultiSelectMode());
        final FileInfoHolder itemHolder = (FileInfoHolder) swipeHolder.contentHolder;
        itemHolder.bind(item.fileItem, isMultiSelectMode(), true);
        itemHolder.setOfflineMode(true);

        // A null action in select mode leaves taps to the checkbox handling below instead of
        // opening the item.
        itemHolder.setItemClickAction(isMultiSelectMode() ? null : new Runnable() {
            @Override
            public void run() {
                itemClickListener.onItemClick(item, position);
            }
        });
        // Returning true consumes the long press, so no ordinary click fires after it; this
        // listener is attached in both modes.
        itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemClickListener.onItemLongClick(item, v);
                return true;
            }
        });
        itemHolder.setBehaviorReviewVisible(item.fileItem.is_need_behavior_review);

        itemHolder.setDivider(isMultiSelectMode() ? selectDivider : folderDivider);
        itemHolder.setSelectMode(isMultiSelectMode());
        if (isMultiSelectMode()) {
            // The checkbox shows the presenter's current selection, and the runnable flips that
            // selection in the presenter.
            itemHolder.setChecked(multiSelectPresenter.isSelected(item), new Runnable() {
                @Override
                public void run() {
                    multiSelectPresenter.toggleSelected(item);
                }
            });
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemHolder.toggleChecked();
                }
            });
        } else {
            // Clearing matters because views are recycled: a row last bound in select mode would
            // otherwise keep its toggle listener after select mode ends.
            itemHolder.itemView.setOnClickListener(null);
        }


    }


    public void setItemClickListener(ItemClickListener<NewOfflineItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setMenuClickListener(OnSwipeMenuClickListener<NewOfflineItem> menuClickListener) {
        this.menuClickListener = menuClickListener;
    }


    public void setMultiSelectPresenter(MultiSelectPresenter<NewOfflineItem> multiSelectPresenter) {
        this.multiSelectPresenter = multiSelectPresenter;
    }
}
