/*
 * Serializable row data: the title and icon come from the constructor, while the divider and arrow
 * default to shown and the checkbox to off until callers set the public fields.
 */
package com.cybezo.file.folderlist.adapters.element;

import java.io.Serializable;

/**
 * A row of CommonElementDelegate: a title with an optional icon, checkbox and right arrow.
 */
public class CommonElement implements Serializable {
    public String title;
    /**
     * -1: no icon.
     */
    public int icon;
    public boolean dividerVisible = true;
    public boolean rightArrowVisible = true;
    public boolean checkable;
    public boolean isChecked;
    /**
     * 0 or less keeps the layout's height.
     */
    public int height;

    public CommonElement(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
