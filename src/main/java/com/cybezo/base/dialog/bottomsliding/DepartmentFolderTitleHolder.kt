/*
 * Fills the header row for one item with its name, info line, thumbnail and lock badge. Unless the
 * enterprise setting hides full paths, it also shows a breadcrumb of where the item lives. bind
 * assigns every view field, so it must run before any of those fields are read, and a null item
 * returns before that happens. The breadcrumb starts with the source name after the from-label and
 * an opening quote, then lists each collab folder, and the closing quote is appended to the last
 * entry.
 */
package com.cybezo.base.dialog.bottomsliding

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cybezo.base.R
import com.cybezo.base.item.ItemHolderTools
import com.cybezo.model.AppDataCache
import com.cybezo.model.SpaceType
import com.cybezo.model.item.BaseItem
import com.cybezo.model.item.FileItem
import com.cybezo.model.item.FolderItem

class DepartmentFolderTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    internal lateinit var thumbView: ImageView
    internal lateinit var nameView: TextView
    internal lateinit var dateView: TextView
    internal lateinit var lockTagView: ImageView
    internal lateinit var pathView: ExpandPathView

    fun bind(item: BaseItem?, isCompact: Boolean) {
        if (item == null) {
            return
        }
        // Views are looked up on every bind
        thumbView = itemView.findViewById(R.id.album_thumb)
        nameView = itemView.findViewById(R.id.album_name)
        dateView = itemView.findViewById(R.id.album_date)
        lockTagView = itemView.findViewById(R.id.lock_tag)
        pathView = itemView.findViewById(R.id.epv_folder_path)
        val context = itemView.context
        ItemHolderTools.bindName(context, item, nameView)
        ItemHolderTools.bindInfo(context, item, dateView, isCompact)
        // Only file and folder items get a thumbnail here; any other BaseItem keeps whatever image
        // the view already showed.
        if (item is FileItem) {
            ItemHolderTools.bindThumbnail(context, item, thumbView, isCompact)
        } else if (item is FolderItem) {
            ItemHolderTools.bindThumbnail(context, item, thumbView, isCompact)
        }
        lockTagView.visibility = if (item.locked) View.VISIBLE else View.GONE
        val userInfo = AppDataCache.getUserInfo()
        // When full paths are hidden, pathView is left as the layout or an earlier bind set it.
        if (!userInfo.enterprise.is_collab_hide_full_path) {
            val path_for_collab = item.path_for_collab
            val list = ArrayList<String>()
            pathView.visibility = View.VISIBLE
            // The source is taken from the item's department first, then from a department space's
            // department, then from the owner; if none is set, the path view is hidden.
            if (item.department != null) {
                list.add(context.getString(R.string.from) + context.getString(R.string.left_quotation_mark) + item.department.name)
            } else if (item.full_space != null && item.full_space.isType(SpaceType.Type.department_space)) {
                list.add(context.getString(R.string.from) + context.getString(R.string.left_quotation_mark) + item.full_space.department.name)
            } else if (item.owned_by != null) {
                list.add(context.getString(R.string.from) + context.getString(R.string.left_quotation_mark) + item.owned_by.name)
            } else
                pathView.visibility = View.GONE
            if (path_for_collab != null && !path_for_collab.isEmpty()) {
                for (folder in path_for_collab) {
                    list.add(folder.name)

                }
            }
            // For department Sales and folders A and B, the list becomes from-label plus quote
            // plus Sales, then A, then B plus the closing quote.
            if (list.isNotEmpty()) {
                list[list.size - 1] = list.last() + context.getString(R.string.right_quotation_mark)
            }
            pathView.setPaths(list)
        }
    }
}
