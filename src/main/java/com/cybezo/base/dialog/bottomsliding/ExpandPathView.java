package com.cybezo.base.dialog.bottomsliding;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * Shows where an item lives: its path's entries, from the top down, joined by " / ".
 */
public class ExpandPathView extends TextView {

    public ExpandPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaths(List<String> paths) {
        setText(TextUtils.join(" / ", paths));
    }
}
