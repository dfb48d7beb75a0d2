/*
 * Binds recently used items into swipeable rows whose content is a RecentInfoHolder, with a
 * per-item swipe menu and an offline control. Each bind builds the menu from the item's
 * frequently-used flag and share permission and attaches the menu listener when one is set. It
 * then fills the content holder, its offline state and its tap action. The signed-in contact is
 * read once when the delegate is created and reused for every row's offline state.
 */
package com.cybezo.file.folderlist.adapters.delegates;

import android.content.Context;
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
import com.cybezo.file.folderlist.holder.OfflineRunnable;
import com.cybezo.file.folderlist.holder.RecentInfoHolder;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.RecentItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.service.permission.PermissionsManager;

import java.util.ArrayList;
import java.util.List;

public class RecentUseDelegate extends ListAdapterDelegate<RecentItem> {


    /**
     * Set through setItemClickListener and read only when a row is tapped.
     */
    ItemClickListener<RecentItem> itemClickListener;

    public void setMenuClickListener(OnSwipeMenuClickListener<RecentItem> menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    protected OnSwipeMenuClickListener<RecentItem> menuClickListener;

    private UserInfo userInfo;
    private Context context;
    private Drawable divider;


    public RecentUseDelegate(Context context) {
        this.context = context;
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
        // Captured once; rows bound later keep this snapshot even if the stored contact changes.
        userInfo = SettingProvider.getContact(context);
    }




    /**
     * The first entry is always present and flips its label: items already marked frequently used
     * get the remove label, others get the set label. The share entry is added only when the
     * item's permissions allow sharing. When sharing is forbidden it still appears, but with the
     * disabled text colour, so the list holds one or two entries.
     */
    private List<MenuItemBean> createMenuItems(RecentItem item, int position) {
        List<MenuItemBean> menus = new ArrayList<>();


        MenuItemBean isCommon = new MenuItemBean(context.getString(item.is_frequently_used() ? R.string.delete_common_use : R.string.set_as_common_use))
                .setTextColor(ContextCompat.getColor(context, R.color.white))
                .setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_common_use));
        menus.add(isCommon);
        FileItem fileItem = item.getFileItem();
        if (PermissionsManager.canShare(fileItem.parsePermissions())) {
            MenuItemBean share = new MenuItemBean(context.getString(R.string.share))
                    .setTextColor(ContextCompat.getColor(context, fileItem.isShareForbidden() ? R.color.swipe_button_text_disable : R.color.swipe_button_text))
                    .setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_share));
            menus.add(share);
        }
        return menus;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.recent_item, parent, false);
        return new SwipeViewHolder(context, parent, new RecentInfoHolder(rootView));
    }

    @Override
    protected void onBindViewHolder(@NonNull final RecentItem item, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        SwipeViewHolder swipeHolder = (SwipeViewHolder) holder;
        swipeHolder.setMenuItems(createMenuItems(item, position));
        if (menuClickListener != null) {

            swipeHolder.setMenuClickListener(item, menuClickListener);
        }
        RecentInfoHolder itemHolder = (RecentInfoHolder) swipeHolder.contentHolder;
        itemHolder.bind(item);
        // A new OfflineRunnable is built on every bind from this holder's offlineView and the
        // current file item, so the action passed in refers to the file this row now shows.
        itemHolder.setOfflineInfo(item.getFileItem(), userInfo, new OfflineRunnable(item.getFileItem(), itemHolder.offlineView, context));
        // Taps report the position given at this bind; there is no select mode here, so the action
        // is set on every bind.
        itemHolder.setItemClickAction(new Runnable() {
            @Override
            public void run() {
                itemClickListener.onItemClick(item, position);
            }
        });
        itemHolder.setDivider(divider);
    }


    public void setItemClickListener(ItemClickListener<RecentItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


}
