/*
 * Holder that looks up its text and arrow views once; each bind sets the text and its colour and
 * turns the arrow to match the expanded state.
 */
package com.cybezo.file.folderlist.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.file.R;

/**
 * The expand row: its text, and an arrow that points up while expanded and down while collapsed.
 */
public class ExpandArrowItemHolder extends RecyclerView.ViewHolder {

    private TextView textView;
    private ImageView arrowView;

    public ExpandArrowItemHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.expand_text);
        arrowView = itemView.findViewById(R.id.expand_arrow);
    }

    /**
     * Sets the rotation absolutely rather than adding to it, so rebinding a recycled holder never
     * piles up turns.
     */
    public void bind(String text, boolean expand, int textColor) {
        textView.setText(text);
        textView.setTextColor(textColor);
        // the arrow art points left: a quarter turn makes it point up, three make it point down
        arrowView.setRotation(expand ? 90 : 270);
    }
}
