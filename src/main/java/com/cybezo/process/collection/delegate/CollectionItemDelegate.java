/*
 * Shows one file of a collection as a row, in one of two modes picked at construction. The
 * originator mode has a thumbnail, permission checks and a more button; the participant mode has a
 * type icon plus size and time. The isOriginator flag selects the layout in onCreateViewHolder,
 * the branch in bindItem and whether a divider exists, so the three must stay in step. The holder
 * serves as a divider source for ListDividerItemDecoration. Taps on the more button go to the
 * listener set through setItemClickListener, along with the item and its position.
 */
package com.cybezo.process.collection.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.folderlist.holder.FileInfoHolder;
import com.cybezo.hqu.R;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.process.CollectionItem;
import com.cybezo.service.permission.PermissionsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：征集内容item
 */

public class CollectionItemDelegate extends ListAdapterDelegate<CollectionItem> {
    ItemClickListener<CollectionItem> itemClickListener;
    private Context context;
    private boolean isOriginator;
    protected Drawable divider;

    public CollectionItemDelegate(Context context, boolean isOriginator) {
        this.context = context;
        this.isOriginator = isOriginator;
        // Only participants load a divider; for originators the field stays null.
        if(!isOriginator){
            divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
        }
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        // Any CollectionItem matches with no further check, so this delegate claims every
        // CollectionItem in the list.
        if (item instanceof CollectionItem) {
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        if (isOriginator) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_originator_collection_file, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_participant_collection_file, parent, false));
        }
    }


    @Override
    protected void onBindViewHolder(@NonNull final CollectionItem item, final int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        ViewHolder vh = (ViewHolder) viewHolder;
        vh.bindItem(item, position);
    }

    public void setItemClickListener(ItemClickListener<CollectionItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    class ViewHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
        @ViewBind(id = R.id.tv_name)
        private TextView tvName;
        @ViewBind(id = R.id.tv_date)
        private TextView tvDate;
        @ViewBind(id = R.id.iv_thumb)
        private ImageView ivThumb;
        @ViewBind(id = R.id.item_more)
        private ImageView ivMore;
        private View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
            this.itemView = itemView;
        }

        public void bindItem(final CollectionItem item, final int position) {
            ItemHolderTools.bindName(context, item.item, tvName);
            // Originator rows bind the thumbnail whatever the deleted state, passing whether the
            // item may be previewed.
            if (isOriginator) {
                //显示缩略图
                ItemHolderTools.bindThumbnail(context, item.item, ivThumb, PermissionsManager.hasPreviewPermission(item.item));
                if(!item.isDeleted()){
                    ItemHolderTools.bindInfo(context, item.item, tvDate, PermissionsManager.hasItemPermission(item.item));
                    // The operate-permission check takes a list, so the single item is wrapped in
                    // a one-element list.
                    List<FileItem> fileItems = new ArrayList<>();
                    fileItems.add(item.item);
                    if (PermissionsManager.hasOperatePermission(context, fileItems) && !item.isDeleted()) {
                        // Clickability and the enabled state of the more button follow the operate
                        // permission, and both are reset in the else branch so a recycled holder
                        // does not keep the previous row's state.
                        itemView.setClickable(true);
                        FileInfoHolder.setMoreEnabled(true, ivMore);
                        if (itemClickListener != null) {
                            ivMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    itemClickListener.onItemClick(v, item, position);
                                }
                            });
                        }
                    } else {
                        itemView.setClickable(false);
                        FileInfoHolder.setMoreEnabled(false, ivMore);
                    }
                }else{
                    // A deleted item keeps its thumbnail but loses the more button and the row
                    // click, and the date line is replaced by the removed-or-deleted message.
                    FileInfoHolder.setMoreEnabled(false, ivMore);
                    ivMore.setEnabled(false);
                    tvDate.setText(context.getString(R.string.file_has_been_removed_or_deleted));
                    itemView.setClickable(false);
                }
            } else {
                // Participants see a static icon chosen from the type derived from the file name
                // rather than a thumbnail.
                int fileType = FileIconUtils.getFileType(item.item.getName());
                int resId = ImageLoaderHelper.getFileIconRes(fileType);
                // Any image the loader has bound to this reused view is cleared before the static
                // icon is set.
                ImageLoaderHelper.getInstance(context).clear(ivThumb);
                ivThumb.setImageResource(resId);
                StringBuilder builder = new StringBuilder();
                builder.append(SystemHelper.formatFileSize(item.item.size));
                // The time shown prefers modified_at and falls back to created_at; with both zero
                // only the size is shown, with no trailing comma.
                if (item.item.modified_at != 0) {
                    builder.append(", ");
                    builder.append(TimeUtils.formatTime(context.getResources(), item.item.modified_at));
                } else if (item.item.created_at != 0) {
                    builder.append(", ");
                    builder.append(TimeUtils.formatTime(context.getResources(), item.item.created_at));
                }
                tvDate.setText(builder.toString());
            }

        }

        @Override
        public Drawable getDivider(int position) {
            // Originators get null; participants get the drawable loaded in the constructor.
            return !isOriginator? divider : null;
        }
    }
}
