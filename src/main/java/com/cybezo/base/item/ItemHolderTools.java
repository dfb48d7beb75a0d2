/*
 * Static helpers that fill an item row's name, thumbnail and info views from a BaseItem, and give
 * a SpaceType's display name. They keep no state, and every call writes straight into the views it
 * is given. When no thumbnail is loaded, the thumbnail path sets the image to an icon, so a
 * recycled row does not keep an earlier picture.
 */
package com.cybezo.base.item;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.R;
import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;

/**
 * How the item rows show an item's parts.
 */
public class ItemHolderTools {

    public static void bindName(Context context, BaseItem item, TextView nameView) {
        nameView.setText(item.name);
    }

    /**
     * A folder shows the folder icon; a file its thumbnail where it has one and may be previewed,
     * else the icon of its type.
     */
    public static void bindThumbnail(Context context, BaseItem item, ImageView thumbView, boolean canPreview) {
        // The icon is worked out first because it is passed to the thumbnail load and is also the
        // image in the no-thumbnail branch.
        int icon = item.isFolder() ? R.drawable.vector_type_folder_personal : ImageLoaderHelper.getFileIconRes(FileIconUtils.getFileType(item.name));
        if (canPreview && FileIconUtils.canShowThumbnail(context, item)) {
            // The cast relies on canShowThumbnail accepting only FileItem instances, so a folder
            // must never pass that check.
            ImageLoaderHelper.getInstance(context).loadThumbnail(thumbView, ((FileItem) item).getFile_version_key(), item.id, -1, icon, null);
        } else {
            // The view may be recycled from a row that loaded a thumbnail, so the loader's hold on
            // it is cleared before the icon is set.
            ImageLoaderHelper.getInstance(context).clear(thumbView);
            thumbView.setImageResource(icon);
        }
    }

    /**
     * A file's size and time, a folder's time; without permission (or without the item) the
     * no-permission text.
     */
    public static void bindInfo(Context context, BaseItem item, TextView infoView, boolean hasPermission) {
        // The null check comes before any field is read, so a missing item shows the same text as
        // a missing permission.
        if (item == null || !hasPermission) {
            infoView.setText(R.string.has_no_permission_or_has_been_deleted);
        } else if (item.isFolder()) {
            infoView.setText(TimeUtils.formatTime(context.getResources(), item.modified_at));
        } else {
            // Example: a file of 2048 bytes shows formatFileSize(2048), then ", ", then its
            // formatted modification time.
            infoView.setText(SystemHelper.formatFileSize(item.size) + ", " + TimeUtils.formatTime(context.getResources(), item.modified_at));
        }
    }

    /**
     * The name of a space; a department's space is named after the department.
     */
    public static String getSpaceName(Context context, SpaceType space) {
        if (space.isType(SpaceType.Type.personal_space)) {
            return context.getString(R.string.personal_space);
        } else if (space.isType(SpaceType.Type.collab_space)) {
            return context.getString(R.string.collab_space);
        }
        // Any type other than personal or collab lands here: the department's name when one is
        // set, else the generic department-space text.
        return space.department != null ? space.department.name : context.getString(R.string.department_space);
    }
}
