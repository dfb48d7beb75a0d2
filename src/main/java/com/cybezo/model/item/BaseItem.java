package com.cybezo.model.item;

import com.cybezo.ext.utils.CalUtils;

import java.io.Serializable;
import java.util.List;

/**
 * What files and folders share: the server's fields of an item and its local copy.
 */
public class BaseItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;

    public String name;

    public long size;

    public long modified_at;

    public long created_at;

    /**
     * The path of the item's copy on this device, if any.
     */
    public String local_path;

    public boolean is_encrypted;

    /**
     * The actions that the signed-in user may take on the item (PermissionsManager).
     */
    public List<String> permissions;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isFolder() {
        return false;
    }

    /**
     * Takes the server's fields from a newer copy of the same item.
     */
    public void update(BaseItem item) {
        name = item.name;
        size = item.size;
        modified_at = item.modified_at;
        created_at = item.created_at;
        is_encrypted = item.is_encrypted;
        permissions = item.permissions;
    }

    public boolean isShareForbidden() {
        return false;
    }

    /**
     * The same item: a file and a folder with one id are two items.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof BaseItem && ((BaseItem) obj).id == id && ((BaseItem) obj).isFolder() == isFolder();
    }

    @Override
    public int hashCode() {
        return ((31 * 17 + CalUtils.a(id)) * 31) + CalUtils.a(isFolder());
    }
}
