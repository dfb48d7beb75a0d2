/*
 * Shows plain file rows, each with a thumbnail, a name and an optional more button, with no click
 * handling of its own. One inflater, one divider and one more-button flag serve all rows. Each
 * bind hands the item to the holder and reapplies the divider and the flag.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.file.R;
import com.cybezo.model.item.BaseItem;
import com.cybezo.service.permission.PermissionsManager;

import java.util.List;

public class SimpleFileItemDelegate extends ListAdapterDelegate<BaseItem> {


    private Context context;
    /**
     * Fixed at construction, so every row of one delegate shows or hides the more button alike.
     */
    private boolean moreVisible;

    private LayoutInflater inflater;
    private Drawable divider;

    public SimpleFileItemDelegate(Context context, boolean moreVisible) {
        this.context = context;
        this.moreVisible = moreVisible;
        inflater = LayoutInflater.from(context);
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_default_v2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new SimpleFileItemHolder(inflater.inflate(R.layout.simple_file_item_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull BaseItem item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final SimpleFileItemHolder itemHolder = (SimpleFileItemHolder) holder;
        itemHolder.bind(item);
        itemHolder.setDivider(divider);
        itemHolder.setMoreVisible(moreVisible);
    }

    /**
     * Exposes its divider to ListDividerItemDecoration through getDivider, which ignores the
     * position and returns whatever the last setDivider call stored.
     */
    private static class SimpleFileItemHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {

        private ImageView thumbView;
        private TextView nameView;
        private View moreView;
        private Drawable divider;

        public SimpleFileItemHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.album_thumb);
            nameView = itemView.findViewById(R.id.album_name);
            moreView = itemView.findViewById(R.id.item_more);
        }

        public void bind(BaseItem item) {
            ItemHolderTools.bindName(itemView.getContext(), item, nameView);
            // The preview permission check tells bindThumbnail whether this item may show a
            // preview.
            ItemHolderTools.bindThumbnail(itemView.getContext(), item, thumbView, PermissionsManager.hasPreviewPermission(item));
        }

        @Override
        public Drawable getDivider(int position) {
            return divider;
        }

        public void setMoreVisible(boolean visible) {
            // Layouts without an item_more view are tolerated; the flag is then ignored.
            if (moreView != null) {
                moreView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        public void setDivider(Drawable divider) {
            this.divider = divider;
        }
    }
}
