/*
 * Resumes an offline record's download at the byte count stored in record.current, so bytes
 * fetched before are kept; OfflineHandler.download then runs the rest of the record.
 */
package com.cybezo.io.offline.handler;

import com.cybezo.model.transfer.NewOfflineRecord;
import com.xybean.transfermanager.download.DownloadManager;

/**
 * An unfinished download: the file is fetched on from the bytes the record holds.
 */
public class FromOfflineHandler extends OfflineHandler {
    public FromOfflineHandler(DownloadManager downloadManager, NewOfflineRecord record, OfflineInternalListener listener) {
        super(downloadManager, record, listener);
    }

    @Override
    public void start() {
        download(record.current);
    }
}
