/*
 * Pairs an uploaded file with its upload time in seconds and reports deletion from the file
 * itself.
 */
package com.cybezo.model.process;

import com.cybezo.model.item.FileItem;

import java.io.Serializable;

/**
 * A file uploaded to a collection.
 */
public class CollectionItem implements Serializable {
    public FileItem item;
    public long created_at;

    /**
     * item must be set, because the deleted flag is read from the FileItem.
     */
    public boolean isDeleted() {
        return item.is_deleted();
    }
}
