package com.cybezo.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row's unread badge.
 */
public class DotView extends View {
    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
