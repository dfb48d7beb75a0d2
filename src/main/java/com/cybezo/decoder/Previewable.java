/*
 * Contract shared by the preview views: preview gives the file, getPageCount reports its pages,
 * and listeners receive page taps and the preview's success or failure.
 */
package com.cybezo.decoder;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.listener.OnPreviewStateListener;
import com.cybezo.decoder.listener.OnTouchPageListener;

/**
 * A view of a previewed file's content: a picture, a PDF's pages.
 */
public interface Previewable {
    void preview(PreviewParams params);

    int getPageCount();

    void setOnTouchPageListener(OnTouchPageListener listener);

    void setOnPreviewStateListener(OnPreviewStateListener listener);
}
