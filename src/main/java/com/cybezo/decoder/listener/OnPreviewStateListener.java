/*
 * Receives a preview's result: the page count, or the exception that stopped the preview.
 */
package com.cybezo.decoder.listener;

/**
 * Hears whether a Previewable could show its file.
 */
public interface OnPreviewStateListener {
    void onPreviewSuccess(int pageCount);

    void onPreviewFailed(Exception e);
}
