/*
 * Wraps a FileItem with the frequently-used flag; getFileItem returns the file field as it is,
 * null when unset.
 */
package com.cybezo.model.item;

import java.io.Serializable;

/**
 * A file the user opened lately; frequently used ones are kept on top.
 */
public class RecentItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public FileItem file;
    public boolean is_frequently_used;

    public boolean is_frequently_used() {
        return is_frequently_used;
    }

    public FileItem getFileItem() {
        return file;
    }
}
