/*
 * Holds one bookmark with a field per kind of target; type says which of own, collab, department,
 * user, enterprise, file or folder is meant, and getItem picks file or folder by it.
 */
package com.cybezo.model.bookmark;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.user.Department;
import com.cybezo.model.user.EnterpriseInfo;
import com.cybezo.model.user.User;

import java.io.Serializable;

/**
 * One of the user's bookmarks: a space (own, collab), a department, an external user or
 * enterprise, or a file or folder, which is missing when the user can no longer reach it.
 */
public class BookMarkItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public BookMarkType type;
    public boolean is_top;
    public boolean is_forbidden;
    public Data own;
    public Data collab;
    public Department department;
    public User user;
    public EnterpriseInfo enterprise;
    public FileItem file;
    public FolderItem folder;
    /**
     * The name of the file or folder when it was bookmarked.
     */
    public String item_name;

    /**
     * True when type equals any of the values given; with no arguments it returns false.
     */
    public boolean isType(BookMarkType... types) {
        for (BookMarkType t : types) {
            if (type == t) {
                return true;
            }
        }
        return false;
    }

    public boolean isTop() {
        return is_top;
    }

    public boolean isForbidden() {
        return is_forbidden;
    }

    public Data getOwn() {
        return own;
    }

    public Data getCollab() {
        return collab;
    }

    public BaseItem getItem() {
        // Every type but folder yields the file field, so a bookmark of a space, department, user
        // or enterprise also gets the file field back.
        return isType(BookMarkType.folder) ? folder : file;
    }

    public String getItem_name() {
        return item_name;
    }

    /**
     * What a bookmarked space holds.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The number of items in the bookmarked space.
         */
        public int item_count;

        public int getItem_count() {
            return item_count;
        }
    }
}
