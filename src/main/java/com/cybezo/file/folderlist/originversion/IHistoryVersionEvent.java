/*
 * Callbacks from HistoryVersionEventPresenter to the history page: one for a chosen version key
 * and item id, one for a loaded, possibly null, version list.
 */
package com.cybezo.file.folderlist.originversion;

import com.cybezo.model.DataTypes;

import java.util.List;

public interface IHistoryVersionEvent {
    void onVersionSelected(String filVersionKey, long itemId);

    void onVersionsLoaded(List<DataTypes.FileVersion> fileVersions);
}
