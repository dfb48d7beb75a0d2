/*
 * Base of the items the server sends: files and folders share these fields, and isFolder,
 * overridden in FolderItem, is part of identity, so equals and hashCode tell apart a file and a
 * folder that share an id. update copies the server's fields from a fresher copy while keeping
 * local state, and calcStatus squares the local download fields with what is on disk.
 */
package com.cybezo.model.item;

import com.cybezo.ext.utils.CalUtils;
import com.cybezo.model.SpaceType;
import com.cybezo.model.user.Department;
import com.cybezo.model.user.User;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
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
     * The download of the item's copy: its percent done, and whether it is under way.
     */
    public int dowmloadProgress;

    public boolean isDownloading;

    /**
     * The actions that the signed-in user may take on the item (PermissionsManager).
     */
    public List<String> permissions;

    public boolean locked;

    public boolean is_need_behavior_review;

    /**
     * Where the item lives: its department, its space and its owner (each may be missing), and
     * the folders from there down to it.
     */
    public Department department;

    public SpaceType full_space;

    public User owned_by;

    public List<FolderItem> path_for_collab;

    /**
     * The folders above the item, the outermost first.
     */
    public List<FolderItem> path;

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
     * The actions of permissions, none where the server listed none.
     */
    public List<String> parsePermissions() {
        // Returns the item's own list, not a copy, so changes to it change the item.
        return permissions == null ? Collections.<String>emptyList() : permissions;
    }

    /**
     * Takes the server's fields from a newer copy of the same item.
     */
    public void update(BaseItem item) {
        // id, local_path, path and the download fields are left untouched, so a refresh keeps the
        // local copy and progress; path is not copied either.
        name = item.name;
        size = item.size;
        modified_at = item.modified_at;
        created_at = item.created_at;
        is_encrypted = item.is_encrypted;
        permissions = item.permissions;
        locked = item.locked;
        is_need_behavior_review = item.is_need_behavior_review;
        department = item.department;
        full_space = item.full_space;
        owned_by = item.owned_by;
        path_for_collab = item.path_for_collab;
    }

    /**
     * Works out the item's state from its copy on this device: a local_path whose file is gone is
     * dropped, and an item whose copy is there is no longer downloading.
     */
    public void calcStatus() {
        // isFile is used, so a directory at the path also counts as a missing copy.
        if (local_path != null && !new File(local_path).isFile()) {
            local_path = null;
        }
        // When the copy is missing, isDownloading keeps whatever it was.
        if (local_path != null) {
            isDownloading = false;
        }
    }

    public boolean isShareForbidden() {
        return false;
    }

    /**
     * The same item: a file and a folder with one id are two items.
     */
    @Override
    public boolean equals(Object obj) {
        // Other fields such as name are ignored, so a stale and a fresh copy of one item are
        // equal.
        return obj instanceof BaseItem && ((BaseItem) obj).id == id && ((BaseItem) obj).isFolder() == isFolder();
    }

    @Override
    public int hashCode() {
        // Uses the same two values that equals compares, so equal items get equal hashes.
        return ((31 * 17 + CalUtils.hashCode(id)) * 31) + CalUtils.hashCode(isFolder());
    }
}
