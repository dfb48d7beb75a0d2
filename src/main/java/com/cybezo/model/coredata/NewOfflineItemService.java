/*
 * Singleton over the NewOfflineItem table, keyed by file id; OfflineHandler writes an entry here
 * when a record completes.
 */
package com.cybezo.model.coredata;

import com.coredata.core.CoreData;
import com.cybezo.model.transfer.NewOfflineItem;

/**
 * The files kept offline, in CoreData.
 */
public class NewOfflineItemService {
    private static final NewOfflineItemService instance = new NewOfflineItemService();

    public static NewOfflineItemService instance() {
        return instance;
    }

    public NewOfflineItem queryByFileId(long fileId) {
        return CoreData.getInstance().getDao(NewOfflineItem.class).queryByKey(fileId);
    }

    public void replace(NewOfflineItem item) {
        // Queued asynchronously: a queryByFileId made at once may not see the item yet.
        CoreData.getInstance().getDao(NewOfflineItem.class).replaceAsync(item);
    }
}
