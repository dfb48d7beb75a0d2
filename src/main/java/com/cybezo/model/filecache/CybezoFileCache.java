/*
 * Classifies a file by comparing its preview_category string with fixed values, and names the
 * cache file that holds one rendering of a version.
 */
package com.cybezo.model.filecache;

import android.content.Context;

import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;

import java.io.File;

/**
 * What the device keeps of files, and which kind of preview a file gets (its preview_category).
 */
public class CybezoFileCache {
    public static boolean isPictureItem(FileItem item) {
        // A null category gives false, since equals is called on the literal; a null item throws.
        return "image".equals(item.getPreview_category());
    }

    public static boolean isYiqixieItem(FileItem item) {
        return "yiqixie".equals(item.getPreview_category());
    }

    public static boolean isPdfItem(FileItem item) {
        return isPdfItem(item.getPreview_category());
    }

    public static boolean isPdfItem(String previewCategory) {
        return "pdf".equals(previewCategory);
    }

    /**
     * Where the preview of a version is kept: a version never changes, so its preview stays good.
     */
    public static File getPreviewFile(Context context, String fileVersionKey, PreviewType.Category category) {
        File folder = new File(context.getCacheDir(), "preview");
        // The result is ignored: this makes the folder on first use and does nothing once it
        // exists.
        folder.mkdirs();
        // E.g. key abc with image_1024 gives preview/abc_image_1024 under the cache dir; a null
        // category gives abc_null.
        return new File(folder, fileVersionKey + "_" + category);
    }
}
