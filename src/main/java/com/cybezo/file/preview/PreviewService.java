/*
 * Builds a LoadPreviewRequest and starts PreviewActivity with it as the EXTRA_REQUEST extra, which
 * the activity reads back with getSerializableExtra. init keeps no state.
 */
package com.cybezo.file.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cybezo.io.preview.handler.LoadPreviewRequest;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.service.preview.IPreviewService;

/**
 * The preview service on route /preview/service/PreviewService: opens PreviewActivity on a file
 * or a version.
 */
public class PreviewService implements IPreviewService {
    @Override
    public void init(Context context) {
    }

    @Override
    public void previewFile(Activity activity, FileItem item, boolean offlineMode, String reviewId) {
        open(activity, new LoadPreviewRequest.Builder(item).offlineMode(offlineMode).reviewId(reviewId).build());
    }

    @Override
    public void previewVersion(Activity activity, DataTypes.FileVersion fileVersion) {
        // The version is converted to an item for the request and also attached to it, which gives
        // the activity's title its "V" prefix.
        open(activity, new LoadPreviewRequest.Builder(fileVersion.convertItem()).fileVersion(fileVersion).build());
    }

    private static void open(Activity activity, LoadPreviewRequest request) {
        activity.startActivity(new Intent(activity, PreviewActivity.class).putExtra(PreviewActivity.EXTRA_REQUEST, request));
    }
}
