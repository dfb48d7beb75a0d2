/*
 * Binds a bookmarked external collaborator. A user bookmark shows the user's name and user icon;
 * every other type is treated as an enterprise. The no-permission text is written on every bind,
 * but it is shown only for forbidden items.
 */
package com.cybezo.file.folderlist.home;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.file.R;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;

/**
 * The row of an external collaborator (folder_home_common_item): a user or an enterprise, with
 * the no-permission text when the user may no longer reach it.
 */
public class ExternalCoactorItemHolderV2 extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    private final TextView nameView;
    private final TextView descView;
    private final ImageView iconView;
    private Drawable divider;

    public ExternalCoactorItemHolderV2(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tv_name);
        descView = itemView.findViewById(R.id.tv_desc);
        iconView = itemView.findViewById(R.id.company_icon);
    }

    public void bind(BookMarkItem item) {
        // Anything that is not a user falls to the else branch and reads item.enterprise, so only
        // user and enterprise bookmarks should be bound here.
        if (item.isType(BookMarkType.user)) {
            nameView.setText(item.user.getName());
            iconView.setImageResource(R.drawable.vector_item_icon_external_user);
        } else {
            nameView.setText(item.enterprise.name);
            iconView.setImageResource(R.drawable.vector_item_icon_external_enterprise);
        }
        descView.setText(R.string.has_no_permission_or_has_been_deleted);
        // Visibility is set both ways, so a recycled row never keeps the previous item's forbidden
        // state.
        descView.setVisibility(item.isForbidden() ? View.VISIBLE : View.GONE);
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    @Nullable
    @Override
    public Drawable getDivider(int position) {
        return divider;
    }
}
