/*
 * Binds a bookmarked department. The caller's hasDepartmentSpace flag picks the icon, and the
 * item's forbidden state shows or hides the description view. bind never sets the description's
 * text, only its visibility. The divider is kept for the list decoration, as in the other row
 * holders.
 */
package com.cybezo.file.space.holder;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.file.R;
import com.cybezo.model.bookmark.BookMarkItem;

/**
 * A department's row (department_item_v2): its name, the department space icon where the
 * enterprise has department spaces, and the no-permission text when the user may no longer reach
 * it.
 */
public class DepartmentSpaceHolderV2 extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    private final ImageView iconView;
    private final TextView nameView;
    private final TextView descView;
    private Drawable divider;

    public DepartmentSpaceHolderV2(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.department_icon);
        nameView = itemView.findViewById(R.id.department_name);
        descView = itemView.findViewById(R.id.department_desc);
    }

    public void bind(BookMarkItem item, boolean hasDepartmentSpace) {
        nameView.setText(item.department.name);
        // The flag comes from the caller, not from the item, so every row must be given the
        // enterprise's current setting.
        iconView.setImageResource(hasDepartmentSpace ? R.drawable.vector_item_icon_department_space : R.drawable.vector_item_icon_department);
        // Set both ways, so a recycled row never keeps an earlier item's state.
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
