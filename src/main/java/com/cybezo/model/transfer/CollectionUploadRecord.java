/*
 * A stored upload row for one file going to one collection. The constructor sets only the key and
 * the file and collection identity. State, sizes, queue time, the resume URL and token, and the
 * resulting FileItem start empty and are filled in as the upload proceeds.
 */
package com.cybezo.model.transfer;

import com.coredata.annotation.Entity;
import com.coredata.annotation.PrimaryKey;
import com.cybezo.model.item.FileItem;

/**
 * One file uploaded to a collection, kept until the upload is done.
 */
@Entity
public class CollectionUploadRecord {
    /**
     * One record per file and collection.
     */
    @PrimaryKey
    public String index;
    public String fileSavePath;
    public String fileName;
    public long processId;
    public UploadState state;
    public long inqueueTime;
    public long fileSize;
    public long uploadedSize;
    /**
     * The server's upload of this file, which keeps the parts sent so far, and the token that
     * sends the next.
     */
    public String uploadUrl;
    public String uploadToken;
    /**
     * The file as stored, once uploaded.
     */
    public FileItem fileItem;

    public CollectionUploadRecord(String fileSavePath, String fileName, long processId) {
        // Builds the key from the path and the collection id. For example, "/sdcard/a.pdf" sent to
        // collection 7 gets "/sdcard/a.pdf#7". The same file sent to collection 8 is a separate
        // record, and re-queuing it for 7 reuses the same key.
        this.index = fileSavePath + "#" + processId;
        this.fileSavePath = fileSavePath;
        this.fileName = fileName;
        this.processId = processId;
    }

    public UploadState getState() {
        return state;
    }

    /**
     * Whether the upload may go on from the parts the server holds.
     */
    public boolean supportResumable() {
        // An upload with no URL yet has nothing kept on the server and must start from the
        // beginning.
        return uploadUrl != null;
    }
}
