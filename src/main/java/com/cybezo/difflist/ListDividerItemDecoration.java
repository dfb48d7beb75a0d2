/*
 * RecyclerView decoration that reserves, below each row, the intrinsic height of the divider its
 * holder returns, and paints the divider into that gap; a row whose holder returns no divider gets
 * no gap. The row below can stop the painting, but the gap stays reserved, because getItemOffsets
 * looks only at the row itself.
 */
package com.cybezo.difflist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws under each row the divider that its holder gives (DividerOperateInterface); a row whose
 * holder is a PreviousDividerInterface answering false hides the divider of the row above it.
 */
public class ListDividerItemDecoration extends RecyclerView.ItemDecoration {

    public interface DividerOperateInterface {
        @Nullable
        Drawable getDivider(int position);
    }

    public interface PreviousDividerInterface {
        boolean showPreviousDivider();
    }

    /**
     * The context is not kept; dividers come only from the holders.
     */
    public ListDividerItemDecoration(Context context) {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Drawable divider = getDivider(parent.getChildViewHolder(view));
        outRect.set(0, 0, 0, divider != null ? divider.getIntrinsicHeight() : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            Drawable divider = getDivider(holder);
            if (divider == null) {
                continue;
            }
            // Looks up the row below by adapter position; if that row is off screen or not yet
            // laid out, the lookup gives null and the divider is drawn.
            RecyclerView.ViewHolder next = parent.findViewHolderForAdapterPosition(holder.getAdapterPosition() + 1);
            if (next instanceof PreviousDividerInterface && !((PreviousDividerInterface) next).showPreviousDivider()) {
                continue;
            }
            // Adding the translation keeps the divider attached to a row while it animates; the
            // divider spans the parent's width inside its horizontal padding.
            int top = child.getBottom() + Math.round(child.getTranslationY());
            divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }

    private static Drawable getDivider(RecyclerView.ViewHolder holder) {
        if (holder instanceof DividerOperateInterface) {
            return ((DividerOperateInterface) holder).getDivider(holder.getAdapterPosition());
        }
        return null;
    }
}
