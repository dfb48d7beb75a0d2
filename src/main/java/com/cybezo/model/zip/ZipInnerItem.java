/*
 * Describes one entry of a zip file: its name, size, whether it is a folder, and its extension.
 */
package com.cybezo.model.zip;

import java.io.Serializable;

/**
 * An entry of a zip file.
 */
public class ZipInnerItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public long size;
    public boolean is_dir;
    /**
     * The entry's extension, without the dot.
     */
    public String extension;
}
