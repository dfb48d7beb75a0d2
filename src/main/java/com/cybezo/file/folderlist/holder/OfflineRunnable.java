/*
 * Checks, when the posted runnable finally runs, whether NewOfflineItemService holds a record for
 * the file's id, and shows the view for a found record or hides it otherwise.
 */
package com.cybezo.file.folderlist.holder;

import android.content.Context;
import android.view.View;

import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.item.FileItem;

/**
 * Shows on a row's offline view whether its file is kept offline. The holder tags the view with
 * the item it shows and runs this later, so a view rebound to another item meanwhile is left
 * alone.
 */
public class OfflineRunnable implements Runnable {
    private final FileItem fileItem;
    private final View offlineView;

    public OfflineRunnable(FileItem fileItem, View offlineView, Context context) {
        this.fileItem = fileItem;
        this.offlineView = offlineView;
    }

    @Override
    public void run() {
        // The tag is compared by identity, so the view counts as rebound even when it now carries
        // a new but equal FileItem.
        if (offlineView.getTag() == fileItem) {
            boolean offline = NewOfflineItemService.instance().queryByFileId(fileItem.id) != null;
            offlineView.setVisibility(offline ? View.VISIBLE : View.GONE);
        }
    }
}
