package com.cybezo.file.folderlist.adapters.element;

import java.io.Serializable;

/**
 * A footer text row of FooterElementDelegate.
 */
public class FooterElement implements Serializable {
    public String text;
    /**
     * -1 keeps the layout's text colour.
     */
    public int footerColor = -1;
    public boolean dividerVisible;

    public FooterElement(String text) {
        this.text = text;
    }
}
