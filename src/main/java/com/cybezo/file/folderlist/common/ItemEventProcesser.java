/*
 * Downloads a file item on a background thread while a loading dialog shows, writing it into the
 * app's external downloads folder under the item's name. Both outcomes return to the UI thread
 * through the page, close the dialog, and then report. Success shows a toast and calls the
 * callback's onSuccess; failure goes through the page's exception handling and then onFailure.
 */
package com.cybezo.file.folderlist.common;

import android.app.Activity;
import android.os.Environment;

import com.cybezo.api.FileApi;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.file.R;
import com.cybezo.model.item.FileItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Does what a page's item actions ask for: here, keeping a file's bytes on the device.
 */
public class ItemEventProcesser {
    private final BasePageInterface page;
    private final ItemOperatorHelper.OnItemOperatorCallback<File> downloadCallback;

    /**
     * @param downloadCallback hears where a download went or why it failed; may be null
     */
    public ItemEventProcesser(BasePageInterface page, ItemOperatorHelper.OnItemOperatorCallback<File> downloadCallback) {
        this.page = page;
        this.downloadCallback = downloadCallback;
    }

    /**
     * Downloads the file's version into the app's download folder behind a loading dialog; a
     * toast tells where it went.
     */
    public void downloadItem(final Activity activity, final FileItem item) {
        // The dialog is shown on the caller's thread before the worker starts; both branches below
        // dismiss it.
        LoadingBuilder.builder().setMessage(activity.getString(R.string.downloading)).build().show(page.getSupportFragmentManager());
        new Thread() {
            @Override
            public void run() {
                // Same folder and same name each time, so an existing file of that name is
                // overwritten.
                final File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), item.name);
                // try-with-resources closes both the response and the file whether or not the
                // write succeeds.
                try (ResponseBody body = FileApi.openBytes(FileApi.downloadUrl(item.id, item.getFile_version_key()));
                     OutputStream out = new FileOutputStream(file)) {
                    // bytes() loads the whole file into memory, then writes it in a single call.
                    out.write(body.bytes());
                    page.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingBuilder.dismiss(page.getSupportFragmentManager());
                            page.getBaseActivity().showToast(activity.getString(R.string.downloaded_to, file.getPath()), ToastType.success);
                            if (downloadCallback != null) {
                                downloadCallback.onSuccess(file);
                            }
                        }
                    });
                } catch (final Exception e) {
                    page.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingBuilder.dismiss(page.getSupportFragmentManager());
                            page.handleException(e);
                            if (downloadCallback != null) {
                                downloadCallback.onFailure(e);
                            }
                        }
                    });
                }
            }
        }.start();
    }
}
