/*
 * Looks up a list row's check box and more button once by id, and keeps a divider drawable that
 * ListDividerItemDecoration reads back through getDivider. The visibility setters use GONE, so a
 * hidden control takes no space in the row.
 */
package com.cybezo.base.item;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.base.R;
import com.cybezo.difflist.ListDividerItemDecoration;

/**
 * A row of an item list: its divider, its check box and its more button.
 */
public class BaseItemHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    private final View checkBox;
    private final View moreView;
    private Drawable divider;

    public BaseItemHolder(View itemView) {
        super(itemView);
        // Both ids must be in the row's layout, because the setters below call the views without a
        // null check.
        checkBox = itemView.findViewById(R.id.cb_select);
        moreView = itemView.findViewById(R.id.item_more);
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public Drawable getDivider(int position) {
        // The position is ignored, and each holder returns the one divider set on it, which may be
        // null.
        return divider;
    }

    public void setCheckable(boolean checkable) {
        checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
    }

    public void setMoreVisible(boolean visible) {
        moreView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
