/*
 * Maps a file's name to a FileIconUtils file type, so two files with the same extension get the
 * same kind whatever else differs.
 */
package com.cybezo.io.offline;

import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.model.item.FileItem;

public class OfflineUtils {
    /**
     * The kind of an offline record: the file's FileType, from its name.
     */
    public static int getKind(FileItem fileItem) {
        return FileIconUtils.getFileType(fileItem.getName());
    }
}
