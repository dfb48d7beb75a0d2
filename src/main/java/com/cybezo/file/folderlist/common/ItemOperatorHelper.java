/*
 * Wraps NetEngine requests on file items and adapts its listener to the simpler
 * OnItemOperatorCallback; getInstance builds a new helper on every call and does not use the
 * context.
 */
package com.cybezo.file.folderlist.common;

import android.content.Context;

import com.cybezo.api.FileApi;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.net.scene.CybezoResponseError;
import com.cybezo.net.scene.NetEngine;

/**
 * Runs the server calls on items, answering on the main thread.
 */
public class ItemOperatorHelper {

    public static ItemOperatorHelper getInstance(Context context) {
        return new ItemOperatorHelper();
    }

    public void loadFileVersions(FileItem item, final OnItemOperatorCallback<DataTypes.FileVersionBundle> callback) {
        NetEngine.request(FileApi.fileVersions(item.id)).execute(new NetEngine.CybezoNetResponseListener() {
            @Override
            public void onSuccess(Object response) {
                // The untyped response is cast to the bundle type that the file-versions request
                // returns.
                callback.onSuccess((DataTypes.FileVersionBundle) response);
            }

            @Override
            public boolean onFailed(int failedType, CybezoResponseError error) {
                callback.onFailure(error.getException());
                return true;
            }
        });
    }

    /**
     * Shared with ItemEventProcesser; each operation here calls exactly one of its two methods.
     */
    public interface OnItemOperatorCallback<T> {
        void onSuccess(T result);

        void onFailure(Exception exception);
    }
}
