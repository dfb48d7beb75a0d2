/*
 * Checks permissions as plain action names: the list checks need a non-null list, and the item
 * checks treat a null item as having no permission.
 */
package com.cybezo.service.permission;

import android.content.Context;

import com.cybezo.model.item.BaseItem;

import java.util.List;

/**
 * What the signed-in user may do with an item, from the actions the server lists in its
 * permissions: the can* rules take those actions (BaseItem.parsePermissions()), the has*Permission
 * rules an item, which may be missing.
 */
public class PermissionsManager {

    public static final String PREVIEW = "preview";
    public static final String DOWNLOAD = "download";
    public static final String SHARE = "share";

    public static boolean canShare(List<String> permissions) {
        return permissions.contains(SHARE);
    }

    public static boolean canDownload(List<String> permissions) {
        return permissions.contains(DOWNLOAD);
    }

    public static boolean hasPreviewPermission(BaseItem item) {
        // parsePermissions runs anew on every check.
        return item != null && item.parsePermissions().contains(PREVIEW);
    }

    /**
     * Whether the user may reach the item at all: it is there and they hold an action on it.
     */
    public static boolean hasItemPermission(BaseItem item) {
        // An item with no listed action counts as out of reach.
        return item != null && !item.parsePermissions().isEmpty();
    }

    /**
     * Whether the user may act on every one of the items.
     */
    public static boolean hasOperatePermission(Context context, List<? extends BaseItem> items) {
        // An empty list gives true; an item with no action, or a null item, stops the walk with
        // false.
        for (BaseItem item : items) {
            if (!hasItemPermission(item))
                return false;
        }
        return true;
    }
}
