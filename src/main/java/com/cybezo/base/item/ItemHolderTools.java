package com.cybezo.base.item;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.R;
import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;

/**
 * How the item rows show an item's parts.
 */
public class ItemHolderTools {

    public static void setItemName(Context context, BaseItem item, TextView nameView) {
        nameView.setText(item.name);
    }

    /**
     * A folder shows the folder icon; a file its thumbnail where it has one and may be previewed,
     * else the icon of its type.
     */
    public static void setItemThumbnail(Context context, BaseItem item, ImageView thumbView, boolean canPreview) {
        int icon = item.isFolder() ? R.drawable.vector_type_folder_personal : ImageLoaderHelper.getFileIconRes(FileIconUtils.getFileType(item.name));
        if (canPreview && FileIconUtils.canShowThumbnail(context, item)) {
            ImageLoaderHelper.getInstance(context).loadThumbnail(thumbView, ((FileItem) item).getFile_version_key(), item.id, -1, icon, null);
        } else {
            ImageLoaderHelper.getInstance(context).clear(thumbView);
            thumbView.setImageResource(icon);
        }
    }
}
