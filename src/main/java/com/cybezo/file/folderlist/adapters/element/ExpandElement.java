/*
 * Serializable data for the expand and collapse row. The expanded state, item count and text
 * colour are public fields, while the gravity (centred by default) and an optional background are
 * set only through the longer constructor.
 */
package com.cybezo.file.folderlist.adapters.element;

import android.support.annotation.ColorInt;
import android.view.Gravity;

import java.io.Serializable;

/**
 * The "view all (count)" / "collapse" row of ExpandElementDelegate.
 */
public class ExpandElement implements Serializable {
    public boolean expand;
    public int count;
    @ColorInt
    public int textColor;
    private int gravity = Gravity.CENTER;
    /**
     * Boxed so that null can mean no background was given.
     */
    private Integer background;

    public ExpandElement(boolean expand, int count, @ColorInt int textColor) {
        this.expand = expand;
        this.count = count;
        this.textColor = textColor;
    }

    public ExpandElement(boolean expand, int count, @ColorInt int textColor, int gravity, Integer background) {
        // Chains to the short constructor, then replaces the centred default gravity.
        this(expand, count, textColor);
        this.gravity = gravity;
        this.background = background;
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * A drawable resource, or null to keep the row's own background.
     */
    public Integer getBackground() {
        return background;
    }
}
