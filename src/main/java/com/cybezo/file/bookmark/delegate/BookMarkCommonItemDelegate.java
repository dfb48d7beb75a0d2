/*
 * Draws the personal-space and collaboration-space bookmarks as a fixed row with an icon, a space
 * name and a count line. bindItem picks the icon, name and description from the bookmark type. It
 * passes them, together with the divider after decorateDivider, to the private ViewHolder. That
 * holder keeps the divider so that ListDividerItemDecoration can read it through getDivider.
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
import android.widget.TextView;

import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.file.R;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;

public class BookMarkCommonItemDelegate extends BookMarkBaseItemDelegate {
    private Drawable divider;

    public BookMarkCommonItemDelegate(Context context) {
        super(context);
        // The drawable is loaded once per delegate and the same instance is handed to every row it
        // binds.
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.folder_home_common_item, parent, false));
    }

    @Override
    protected void bindItem(@NonNull BookMarkItem data, int offset, @NonNull RecyclerView.ViewHolder holder) {
        Context context = getContext();
        if (holder instanceof ViewHolder) {
            String name;
            String count;
            int iconRes;
            // Anything that is not own is drawn as collab, because isForViewType only admits these
            // two types.
            if (data.isType(BookMarkType.own)) {
                iconRes = R.drawable.vector_item_icon_internal_personal;
                name = ItemHolderTools.getSpaceName(context, new SpaceType(SpaceType.Type.personal_space));
                // A forbidden personal bookmark shows a no-permission message instead of a count.
                if (!data.isForbidden()) {
                    BookMarkItem.Data own = data.getOwn();
                    // Missing own data counts as zero and gives the empty text; for example, an
                    // item_count of 3 gives folder_file_counts formatted with 3.
                    int itemCount = own == null ? 0 : own.getItem_count();
                    count = itemCount <= 0 ? context
                            .getString(R.string.folder_file_empty)
                            : context.getString(R.string.folder_file_counts, itemCount);
                } else {
                    count = context.getString(R.string.has_no_permission_or_has_been_deleted);
                }
            } else {
                iconRes = R.drawable.vector_item_icon_internal_cooperation;
                name = ItemHolderTools.getSpaceName(context, new SpaceType(SpaceType.Type.collab_space));
                // The collab branch has no forbidden check and uses the folder_empty and
                // folder_counts strings. A null collab counts as 0 and shows folder_empty.
                int itemCount = data.getCollab() == null ? 0 : data.getCollab().getItem_count();
                count = itemCount <= 0 ? context.getString(R.string.folder_empty) : context.getString(R.string.folder_counts, itemCount);
            }
            ((ViewHolder) holder).bind(name, count, iconRes, decorateDivider(data, divider));
        }
    }

    @Override
    public boolean isForViewType(@NonNull Object data) {
        return data instanceof BookMarkItem && ((BookMarkItem) data).isType(BookMarkType.collab, BookMarkType.own);
    }

    /**
     * Any of the three views may be absent from the inflated layout; bind skips each one that
     * findViewById left null.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
        private TextView nameView;
        private TextView descView;
        private ImageView iconView;
        private Drawable divider;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_desc);
            iconView = itemView.findViewById(R.id.company_icon);
        }

        public void bind(String name, String desc, int icon, Drawable divider) {
            if (nameView != null) {
                nameView.setText(name);
            }

            if (descView != null) {
                descView.setText(desc);
                // Made visible on every bind, since each path in bindItem supplies a description.
                descView.setVisibility(View.VISIBLE);
            }
            if (iconView != null) {
                iconView.setImageResource(icon);
            }
            // Stored so that getDivider can return it; the same drawable comes back whatever
            // position is asked for.
            this.divider = divider;

        }

        @Nullable
        @Override
        public Drawable getDivider(int position) {
            return divider;
        }
    }
}
