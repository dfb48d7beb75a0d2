package com.cybezo.service.preview;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;

/**
 * Opens the preview of a file (route /preview/service/PreviewService).
 */
public interface IPreviewService extends IProvider {
    /**
     * Previews the file as it is now.
     *
     * @param offlineMode whether the device's offline copy names the version
     * @param reviewId    the review that the file is reached through, or null
     */
    void previewFile(Activity activity, FileItem item, boolean offlineMode, String reviewId);

    /**
     * Previews an older version of a file.
     */
    void previewVersion(Activity activity, DataTypes.FileVersion fileVersion);
}
