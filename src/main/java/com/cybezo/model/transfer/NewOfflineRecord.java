/*
 * A persisted offline download job. It holds the file, its queue time, its kind, its byte
 * progress, its OfflineState, and whether it brings a newer version.
 */
package com.cybezo.model.transfer;

import com.coredata.annotation.Entity;
import com.coredata.annotation.PrimaryKey;
import com.cybezo.model.item.FileItem;

import java.util.UUID;

/**
 * One file in the offline queue, with its progress; stored so that the queue outlives the app.
 */
@Entity
public class NewOfflineRecord {
    @PrimaryKey
    private String index = UUID.randomUUID().toString();

    public FileItem fileItem;

    /**
     * When the record last joined the queue; the earliest runs first.
     */
    public long inqueueTime;

    /**
     * The FileType of the file (OfflineUtils.getKind).
     */
    public int kind;

    /**
     * The bytes held, and the file's whole length (0 while unknown).
     */
    public long current;

    public long total;

    /**
     * Null until setState is called, and the OfflineState helpers then answer false for every
     * check.
     */
    private OfflineState state;

    /**
     * Whether the record brings a newer version of a file kept offline.
     */
    private boolean update;

    public String getIndex() {
        return index;
    }

    public OfflineState getState() {
        return state;
    }

    public void setState(OfflineState state) {
        this.state = state;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
