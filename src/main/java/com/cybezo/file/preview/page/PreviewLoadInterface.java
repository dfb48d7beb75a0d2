/*
 * PreviewLoadPresenter.load calls setRequest first, then reads getFileVersionKey and
 * getDecryptPassword to find and open the cached preview; each load ends with showPreview or
 * showError.
 */
package com.cybezo.file.preview.page;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.io.preview.handler.LoadPreviewRequest;

/**
 * The page that a PreviewLoadPresenter loads a preview for. Its calls come on any thread.
 */
public interface PreviewLoadInterface {
    void startPreview(LoadPreviewRequest request);

    void setRequest(LoadPreviewRequest request);

    String getFileVersionKey();

    String getDecryptPassword();

    /**
     * @param progress in thousandths
     */
    void updateProgress(int progress, String text);

    void showPreview(PreviewParams params);

    void showError(Exception e, String message);

    void dismissLoading();
}
