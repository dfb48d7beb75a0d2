/*
 * Binds file and folder bookmarks through FileInfoHolder. It does a generic item bind and
 * permission-aware info text, then falls back to the stored name and a no-permission icon when the
 * bookmark has no item. The offline control is shown for files only, and the encryption flag,
 * divider and enabled state come next. Row clicks go to whatever listener setClickListener last
 * stored, together with the bookmark and the offset from the bind.
 */
package com.cybezo.file.bookmark.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.holder.FileInfoHolder;
import com.cybezo.file.folderlist.holder.OfflineRunnable;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.service.permission.PermissionsManager;

public class BookMarkFolderFileDelegate extends BookMarkBaseItemDelegate {
    private Drawable divider;
    private UserInfo user;
    /**
     * Holds the same Context that the constructor also hands to the base class; here it is used
     * for OfflineRunnable.
     */
    private Context context;
    /**
     * Read when a click happens; while it is null, clicks are ignored.
     */
    ItemClickListener<BookMarkItem> clickListener;

    public BookMarkFolderFileDelegate(Context context) {
        super(context);
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
        user = SettingProvider.getContact(context);
        this.context = context;

    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new FileInfoHolder(getContext(), LayoutInflater.from(getContext()).inflate(R.layout.file_item, parent, false));
    }

    @Override
    protected void bindItem(@NonNull BookMarkItem data, int offset, @NonNull RecyclerView.ViewHolder holder) {

        if (holder instanceof FileInfoHolder) {
            FileInfoHolder fileHolder = (FileInfoHolder) holder;
            BaseItem item = data.getItem();
            fileHolder.bind(item, false, true);
            ItemHolderTools.bindInfo(getContext(), item, fileHolder.descView, PermissionsManager.hasItemPermission(item));
            // With no item, the generic bind's name and icon are overwritten by the bookmark's
            // stored name and a no-permission icon.
            if (data.getItem() == null) {
                fileHolder.nameView.setText(data.getItem_name());
                fileHolder.iconView.setImageResource(R.drawable.vector_type_file_no_permission);
            }
            // The offline control is bound only for non-folder items, which are cast to FileItem.
            // Folders and missing items hide the offline view and tag it with the bookmark.
            if (item != null && !item.isFolder()) {
                fileHolder.bindOfflineState(item, user, new OfflineRunnable((FileItem) item, fileHolder.offlineView, context));
            } else {
                fileHolder.offlineView.setTag(data);
                fileHolder.offlineView.setVisibility(View.GONE);
            }
            // The encryption flag is set only when an item exists.
            if(item!=null)
                fileHolder.setEncrypted(item.is_encrypted);
            fileHolder.setDivider(decorateDivider(data, divider));
            // Every row is enabled here, whether or not permission was granted.
            fileHolder.setItemEnabled(true);
            // forwards clicks on the row with the bookmark and its position
            fileHolder.setItemClickListener(new ItemClickListener<BookMarkItem>() {
                @Override
                public void onItemCheck(View v, BookMarkItem clickedData, int position) {
                    if (clickListener != null) {
                        // The arguments from the holder are ignored; the bookmark and offset
                        // captured at bind time are forwarded in their place.
                        clickListener.onItemCheck(v, data, offset);
                    }
                }


                @Override
                public void onItemClick(View v, BookMarkItem clickedData, int position) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, data, offset);
                    }
                }
            });
        }
    }

    @Override
    public boolean isForViewType(@NonNull Object data) {
        return data instanceof BookMarkItem && ((BookMarkItem) data).isType(BookMarkType.file, BookMarkType.folder);
    }

    /**
     * Replaces any earlier listener; rows already bound use the new one from their next click on.
     */
    public void setClickListener(ItemClickListener<BookMarkItem> listener) {
        this.clickListener = listener;
    }
}
