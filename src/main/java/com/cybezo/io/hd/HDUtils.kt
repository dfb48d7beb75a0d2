/*
 * Both checks read only the item itself and the device's cache. The cached check looks for the
 * image_2048 file under the item's file version key, the same place PreviewLoadPresenter stores
 * the renderings it downloads.
 */
package com.cybezo.io.hd

import com.cybezo.CybezoApplication
import com.cybezo.model.filecache.CybezoFileCache
import com.cybezo.model.item.FileItem
import com.cybezo.model.item.PreviewType

/**
 * A picture's original view: its 2048-pixel rendering, beside the smaller one a preview starts
 * with.
 */
object HDUtils {
    /**
     * Decided only by CybezoFileCache.isPictureItem, so other files never offer the original.
     */
    fun canViewOriginal(item: FileItem): Boolean = CybezoFileCache.isPictureItem(item)

    /**
     * Whether the device already keeps that rendering.
     */
    fun isOriginalCached(item: FileItem): Boolean =
        CybezoFileCache.getPreviewFile(CybezoApplication.getInstance(), item.getFile_version_key(), PreviewType.Category.image_2048).exists()
}
