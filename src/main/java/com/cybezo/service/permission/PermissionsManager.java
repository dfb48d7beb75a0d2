package com.cybezo.service.permission;

import com.cybezo.model.item.BaseItem;

/**
 * What the signed-in user may do with an item, from the actions the server lists in its
 * permissions.
 */
public class PermissionsManager {

    public static final String PREVIEW = "preview";

    public static boolean canPreview(BaseItem item) {
        return item != null && item.permissions != null && item.permissions.contains(PREVIEW);
    }
}
