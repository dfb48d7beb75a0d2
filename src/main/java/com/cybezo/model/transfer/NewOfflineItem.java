/*
 * Marks one file as kept offline. The row is keyed by the file's id and holds the FileItem and the
 * version key of the stored copy.
 */
package com.cybezo.model.transfer;

import com.coredata.annotation.Entity;
import com.coredata.annotation.PrimaryKey;
import com.cybezo.model.item.FileItem;

/**
 * A file kept on the device for offline use, stored under its file's id with the version it
 * holds.
 */
@Entity
public class NewOfflineItem {
    @PrimaryKey
    public long file_id;
    public FileItem fileItem;
    public String file_version_key;

    /**
     * Copies the id into the primary key, so the key always matches the item. Assigning fileItem
     * directly leaves file_id unchanged. fileItem must not be null.
     */
    public void setFileItem(FileItem fileItem) {
        this.fileItem = fileItem;
        file_id = fileItem.id;
    }
}
