/*
 * Binds bookmarks of user and enterprise type. It reuses the folder_home_common_item layout with
 * ExternalCoactorItemHolderV2, which is given the whole bookmark and then the shared divider after
 * decorateDivider.
 */
package com.cybezo.file.bookmark.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.file.R;
import com.cybezo.file.folderlist.home.ExternalCoactorItemHolderV2;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;

public class BookMarkExternalCoactorDelegate extends BookMarkBaseItemDelegate {

    private Drawable divider;

    public BookMarkExternalCoactorDelegate(Context context) {
        super(context);
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }


    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        // Same layout as the common delegate, but a different holder class does the binding.
        return new ExternalCoactorItemHolderV2(LayoutInflater.from(getContext()).inflate(R.layout.folder_home_common_item, parent, false));
    }

    @Override
    protected void bindItem(@NonNull BookMarkItem data, int offset, @NonNull RecyclerView.ViewHolder holder) {
        // A holder of any other type is left unbound.
        if (holder instanceof ExternalCoactorItemHolderV2) {
            ExternalCoactorItemHolderV2 itemHolder = (ExternalCoactorItemHolderV2) holder;
            itemHolder.bind(data);
            itemHolder.setDivider(decorateDivider(data, divider));
        }
    }


    @Override
    public boolean isForViewType(@NonNull Object data) {
        // Accepts either of two types, user or enterprise.
        return data instanceof BookMarkItem && ((BookMarkItem) data).isType(BookMarkType.user, BookMarkType.enterprise);
    }
}
