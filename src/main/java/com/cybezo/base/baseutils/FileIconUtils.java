/*
 * Picks a file's type from its name and tells whether an item has a server thumbnail.
 */
package com.cybezo.base.baseutils;

import android.content.Context;

import com.cybezo.model.FileType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;

/**
 * Which icon or thumbnail a file gets.
 */
public class FileIconUtils {

    /**
     * The FileType of a file name, from its extension.
     */
    public static int getFileType(String name) {
        // The text after the last dot is taken as the extension, so "a.tar.gz" gives "gz". A null
        // name or a name with no dot gives UNKNOWN.
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? FileType.UNKNOWN : FileType.getFileType(name.substring(dot + 1));
    }

    /**
     * Whether the server has a thumbnail of the item: files whose small thumbnail is made.
     */
    public static boolean canShowThumbnail(Context context, BaseItem item) {
        // The context is not used, and any item that is not a FileItem always gets false.
        return item instanceof FileItem && ((FileItem) item).isSmall_thumbnail_generated();
    }
}
