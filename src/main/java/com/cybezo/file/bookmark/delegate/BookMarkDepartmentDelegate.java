/*
 * Binds department bookmarks through DepartmentSpaceHolderV2. The contact UserInfo is read once,
 * when the delegate is built. On each bind its department status becomes a boolean flag, passed in
 * together with the bookmark, and the shared divider after decorateDivider.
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
import com.cybezo.file.space.holder.DepartmentSpaceHolderV2;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;

public class BookMarkDepartmentDelegate extends BookMarkBaseItemDelegate {
    private UserInfo user;
    private Drawable divider;

    public BookMarkDepartmentDelegate(Context context) {
        super(context);
        // Stored for the delegate's lifetime and read on every bind, so this delegate instance
        // uses the object fetched here.
        user = SettingProvider.getContact(context);
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }


    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new DepartmentSpaceHolderV2(LayoutInflater.from(getContext()).inflate(R.layout.department_item_v2, parent, false));
    }

    @Override
    protected void bindItem(@NonNull BookMarkItem data, int offset, @NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof DepartmentSpaceHolderV2) {
            DepartmentSpaceHolderV2 viewHolder = (DepartmentSpaceHolderV2) holder;
            // The flag is true only when getSpaceDepartmentStatus equals exactly 1; any other
            // value, such as 0 or 2, gives false.
            viewHolder.bind(data, user.getSpaceDepartmentStatus() == 1);
            viewHolder.setDivider(decorateDivider(data, divider));
        }
    }

    @Override
    public boolean isForViewType(@NonNull Object data) {
        // Claims only department bookmarks, so it does not overlap with the sibling delegates'
        // types.
        return data instanceof BookMarkItem && ((BookMarkItem) data).isType(BookMarkType.department);
    }

}
