/*
 * A BaseItem marked as a folder: isFolder returning true keeps it apart from a file with the same
 * id.
 */
package com.cybezo.model.item;

public class FolderItem extends BaseItem {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean isFolder() {
        return true;
    }
}
