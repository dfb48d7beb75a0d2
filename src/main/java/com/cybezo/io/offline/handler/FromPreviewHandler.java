/*
 * Restarts an offline record's download at byte zero: start clears the stored progress first, so
 * the listener sees 0 of 0 until the task reports figures, then hands over to
 * OfflineHandler.download.
 */
package com.cybezo.io.offline.handler;

import com.cybezo.model.transfer.NewOfflineRecord;
import com.xybean.transfermanager.download.DownloadManager;

/**
 * A record with no bytes to go on: the file is fetched from its start.
 */
public class FromPreviewHandler extends OfflineHandler {
    public FromPreviewHandler(DownloadManager downloadManager, NewOfflineRecord record, OfflineInternalListener listener) {
        super(downloadManager, record, listener);
    }

    @Override
    public void start() {
        record.current = 0;
        record.total = 0;
        download(0);
    }
}
