/*
 * Connects the history page to the data and preview services. loadVersions fetches a file's
 * version bundle through ItemOperatorHelper and hands the list to the listener; failures go to the
 * base class's exception handling instead. getVersionNumber and getVersionAt map between list
 * entries and numbers counted from the end of the list. openVersion decides what tapping a version
 * does. The only state is the listener, which is set in the constructor.
 */
package com.cybezo.file.folderlist.originversion;

import android.support.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.common.ItemOperatorHelper;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.service.preview.IPreviewService;

import java.util.List;

public class HistoryVersionEventPresenter extends BaseEventPresenter {
    IHistoryVersionEvent listener;

    public HistoryVersionEventPresenter(@NonNull BasePageInterface basePageInterface, @NonNull IHistoryVersionEvent listener) {
        super(basePageInterface);
        this.listener = listener;
    }

    /**
     * Returns true only when the action equals the localized original-version label, and forwards
     * the item's version key and id to the listener; any other action is left to the caller.
     */
    public boolean handleItemAction(FileItem clickItem, String action) {
        if (getString(R.string.originversion).equals(action)) {
            listener.onVersionSelected(clickItem.getFile_version_key(), clickItem.id);
            return true;
        }
        return false;
    }

    public void loadVersions(FileItem item) {
        ItemOperatorHelper.getInstance(getContext()).loadFileVersions(item, new ItemOperatorHelper.OnItemOperatorCallback<DataTypes.FileVersionBundle>() {
            @Override
            public void onSuccess(DataTypes.FileVersionBundle result) {
                // A null bundle becomes a null list, which the fragment treats as no change to the
                // rows.
                listener.onVersionsLoaded(result != null ? result.file_versions : null);
            }

            @Override
            public void onFailure(Exception exception) {
                HistoryVersionEventPresenter.this.handleException(exception);
            }
        });
    }

    // Position of the given version counted from the end of the list
    public int getVersionNumber(DataTypes.FileVersion fv, List<DataTypes.FileVersion> fileVersions) {
        // Trace with three entries: a match at index 0 gives i=1 and returns 3, and a match at
        // index 2 gives i=3 and returns 1. With no match the loop ends with i equal to size, so
        // the result is 1.
        int i = 0;
        for (DataTypes.FileVersion item : fileVersions) {
            i++;
            if (item.file_version_key.equals(fv.file_version_key)) {
                break;
            }
        }
        return fileVersions.size() - i + 1;
    }

    public DataTypes.FileVersion getVersionAt(int position, List<DataTypes.FileVersion> fileVersions) {
        // This is the inverse of getVersionNumber. With three entries, position 3 maps to index 0
        // and position 1 to index 2. Position 0 maps to index 3, and positions above the size map
        // to negative indexes; both are rejected as null.
        position = fileVersions.size() - position;
        if (position < 0 || position >= fileVersions.size()) {
            return null;
        } else {
            return fileVersions.get(position);
        }
    }

    public void openVersion(DataTypes.FileVersion fileVersion, FileItem item, boolean isCurrentVersion) {
        BaseActivity activity = pageInterface.getBaseActivity();
        // The current version returns to the previous page. A negative id previews the file item
        // itself, and any other id previews that stored version. Each call looks up the preview
        // service by its ARouter path.
        if (isCurrentVersion) {
            activity.onBackPressed();
        } else if (fileVersion.id < 0) {
            ((IPreviewService) ARouter.getInstance().build("/preview/service/PreviewService").navigation()).previewFile(activity, item, false, null);
        } else {
            ((IPreviewService) ARouter.getInstance().build("/preview/service/PreviewService").navigation()).previewVersion(activity, fileVersion);
        }
    }
}
