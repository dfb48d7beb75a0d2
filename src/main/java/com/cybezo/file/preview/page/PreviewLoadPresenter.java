/*
 * load picks a preview category and finds the cached file for the version key and that category. A
 * cached file is shown at once on the calling thread. Otherwise a shared pool thread downloads the
 * file, posts progress, and then posts showPreview or showError to the UI thread. destroy stops a
 * running download at its next chunk, and nothing more is shown for it. The cache and HDUtils
 * agree on the file location through CybezoFileCache.getPreviewFile.
 */
package com.cybezo.file.preview.page;

import android.support.annotation.NonNull;

import com.cybezo.api.FileApi;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.file.R;
import com.cybezo.io.preview.handler.LoadPreviewRequest;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

/**
 * Loads the preview that a request asks for: from the device's cache, else from the server into
 * the cache with its progress; then the page shows it, or the error.
 */
public class PreviewLoadPresenter extends BaseEventPresenter {
    /**
     * Static, so every presenter shares one pool; a cached pool makes a new thread whenever none
     * is idle.
     */
    private static final ExecutorService loader = Executors.newCachedThreadPool();
    private final PreviewLoadInterface view;
    /**
     * Written by destroy and read by the loader thread, so it is volatile for the loader to see
     * the change.
     */
    private volatile boolean destroyed;

    public PreviewLoadPresenter(@NonNull BasePageInterface page, @NonNull PreviewLoadInterface view) {
        super(page);
        this.view = view;
    }

    public void load(final LoadPreviewRequest request) {
        view.setRequest(request);
        final FileItem item = request.getFileItem();
        final String fileVersionKey = view.getFileVersionKey();
        // The request's own category wins; otherwise a picture uses image_1024 and a PDF uses pdf.
        // Any other file gets null, which goes to the server URL as a null category name.
        final PreviewType.Category category = request.getCategory() != null ? request.getCategory()
                : request.isPicture() ? PreviewType.Category.image_1024
                : CybezoFileCache.isPdfItem(item) ? PreviewType.Category.pdf : null;
        final File file = CybezoFileCache.getPreviewFile(getContext(), fileVersionKey, category);
        final String password = view.getDecryptPassword();
        // Only a finished download is ever renamed to this path, so its existence alone means the
        // preview is complete.
        if (file.exists()) {
            view.showPreview(new PreviewParams(file.getPath(), password));
            return;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = FileApi.previewUrl(item.id, fileVersionKey, category == null ? null : category.name(),
                            request.isUseWps(), request.getReviewId());
                    // A false result means the page was destroyed, so nothing is posted at all.
                    if (download(url, file)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.showPreview(new PreviewParams(file.getPath(), password));
                            }
                        });
                    }
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.showError(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * @return false when the page went away before the bytes were all there
     */
    private boolean download(String url, File file) throws Exception {
        // Bytes go to a ".part" sibling first, so a download cut off midway never sits at the path
        // that load checks.
        File part = new File(file.getPath() + ".part");
        try (ResponseBody body = FileApi.openBytes(url); InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
            long total = body.contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked after each read, so a destroyed page stops the copy within one 8192-byte
                // chunk and the part file is never renamed.
                if (destroyed)
                    return false;
                out.write(buffer, 0, read);
                done += read;
                // Skipped when the server gives no length (contentLength is -1). Example: 4096 of
                // 8192 bytes gives 500 thousandths.
                if (total > 0)
                    progress((int) (done * 1000 / total));
            }
        }
        // The rename happens after the try block has closed the output stream, so every written
        // byte is flushed before the file takes its final name.
        if (!part.renameTo(file))
            throw new IOException("cannot keep the preview in " + file);
        return true;
    }

    private void progress(final int progress) {
        // The thousandths are divided down to a whole percent for the text: 505 shows as 50.
        final String text = getContext().getString(R.string.preview_loading_progress, progress / 10);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.updateProgress(progress, text);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
