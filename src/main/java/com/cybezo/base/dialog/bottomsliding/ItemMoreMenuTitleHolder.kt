/*
 * Fills the title row of an item's more-menu sheet, either from a regular item through the shared
 * ItemHolderTools binders or from an entry inside a zip archive. Views are found once in the
 * constructor, so each bind only writes to them.
 */
package com.cybezo.base.dialog.bottomsliding

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cybezo.base.R
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper
import com.cybezo.base.item.ItemHolderTools
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.model.FileType
import com.cybezo.model.item.BaseItem
import com.cybezo.model.item.FileItem
import com.cybezo.model.item.FolderItem
import com.cybezo.model.zip.ZipInnerItem

class ItemMoreMenuTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val thumbView: ImageView = itemView.findViewById(R.id.album_thumb)
    private val nameView: TextView = itemView.findViewById(R.id.album_name)
    private val dateView: TextView = itemView.findViewById(R.id.album_date)
    private val lockTagView: ImageView = itemView.findViewById(R.id.lock_tag)

    /**
     * A null item returns early and leaves the row's previous content in place.
     */
    fun bind(item: BaseItem?, isCompact: Boolean) {
        if (item == null) {
            return
        }
        val context = itemView.context
        ItemHolderTools.bindName(context, item, nameView)
        ItemHolderTools.bindInfo(context, item, dateView, isCompact)
        if (item is FileItem) {
            ItemHolderTools.bindThumbnail(context, item, thumbView, isCompact)
        } else if (item is FolderItem) {
            ItemHolderTools.bindThumbnail(context, item, thumbView, isCompact)
        }
        lockTagView.visibility = if (item.locked) View.VISIBLE else View.GONE
    }

    /**
     * Zip entries show their formatted size in the date line; directories get the personal folder
     * icon, and files get an icon chosen by file type from their extension.
     */
    fun bindZipItem(item: ZipInnerItem?) {
        if (item == null) return
        nameView.text = item.name
        dateView.text = SystemHelper.formatFileSize(item.size)
        if(item.is_dir)  thumbView.setImageResource(com.cybezo.base.R.drawable.vector_type_folder_personal)
        else thumbView.setImageResource(ImageLoaderHelper.getFileIconRes(FileType.getFileType(item.extension)))
    }
}
