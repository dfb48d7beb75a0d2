package com.cybezo.base.baseutils;

import com.cybezo.model.FileType;

/**
 * Which icon or thumbnail a file gets.
 */
public class FileIconUtils {

    /**
     * The FileType of a file name, from its extension.
     */
    public static int getFileType(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? FileType.UNKNOWN : FileType.getFileType(name.substring(dot + 1));
    }
}
