/*
 * Keeps a page's file item in step with offline download events for one version key. The listener
 * writes download state (local path, progress, downloading flag) straight onto the FileItem, and
 * updateFileItem notifies the page twice: once at once with the raw item, and again on the main
 * thread after calcStatus has run on an IO thread. observeOffline must be called for the key
 * before any events arrive, and cancelOffline removes the registration.
 */
package com.cybezo.file.preview.processor;

import android.content.Context;
import android.support.annotation.NonNull;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.io.offline.OfflineHelper;
import com.cybezo.io.offline.OfflineListener;
import com.cybezo.model.item.FileItem;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class UpdateEventPresenter extends BaseEventPresenter {
    /**
     * Receives every item update, once before and once after status calculation.
     */
    OnPageItemUpdateListener listener;
    /**
     * Page context captured at construction, used to resolve the offline cache path in
     * onDownloaded.
     */
    private Context context;

    public UpdateEventPresenter(@NonNull BasePageInterface page, @NonNull OnPageItemUpdateListener updateListener) {
        super(page);
        this.listener = updateListener;
        context = page.getContext();
    }

    private OfflineListener offlineListener = new OfflineListener() {
        @Override
        public void onError(FileItem item, boolean isOnline, Exception e) {
            // A failed download clears the local path, so the item no longer points at a partial
            // file.
            item.local_path = null;
            updateFileItem(item, null);
        }

        @Override
        public void onDownloaded(FileItem item) {
            item.local_path = OfflineHelper.instance.getFileCachePath(context, item);
            updateFileItem(item, null);
        }

        @Override
        public void onProcessing(FileItem item, boolean isOnline, long totalBytes, long processedBytes) {
            // Whole percentage from the byte counts. For example, 512 of 2048 bytes gives 51200 /
            // 2048 = 25.
            item.dowmloadProgress = (int) (processedBytes * 100 / totalBytes);
            item.isDownloading = true;
            // The item is also passed as oldItem here, so calcStatus runs on it in the background
            // before the second update.
            updateFileItem(item, item);
        }

        @Override
        public void onStart(FileItem item, boolean isOnline) {

        }

        @Override
        public void onCancel(FileItem item, boolean isOnline) {
            // Cancel resets progress and the downloading flag, but local_path is left unchanged.
            item.dowmloadProgress = 0;
            item.isDownloading = false;
            updateFileItem(item, null);
        }

        @Override
        public void onExisted(FileItem item) {

        }
    };

    /**
     * Registers the shared listener under this version key in the OfflineHelper singleton.
     */
    public void observeOffline(String version_key) {
        OfflineHelper.instance.addListener(version_key, offlineListener);
    }

    public void cancelOffline(String version_key) {
        OfflineHelper.instance.removeListener(version_key);
    }

    /**
     * 文件下载过程中更新
     */
    public void updateFileItem(final FileItem item, final FileItem oldItem) {
        // The first update is immediate and synchronous, with fields as set by the caller.
        // calcStatus then runs on the IO scheduler, and the result is delivered again on the main
        // thread.
        listener.onPageItemUpdate(item);
        Observable.fromCallable(new Callable<FileItem>() {
            @Override
            public FileItem call() throws Exception {
                //耗时操作，文件夹查询数据库，状态计算
                if (oldItem != null) {
                    oldItem.calcStatus();
                }
                item.calcStatus();
                return item;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FileItem>() {
                    @Override
                    public void accept(FileItem fileItem) throws Exception {
                        listener.onPageItemUpdate(fileItem);
                    }
                });
    }

}
