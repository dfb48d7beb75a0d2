/*
 * ImageCacheManager implements this inline and acts only in onLoadingComplete, where it puts a
 * non-null drawable on the view.
 */
package com.cybezo.image.listener;

import android.view.View;

/**
 * Hears one image load, told by its key (the image's address) and its view (null for targets
 * without a view).
 */
public interface ImageLoadingListener<Z> {

    void onLoadingStarted(String key, View view);

    void onLoadingFailed(String key, View view);

    /**
     * A cleared load completes with a null resource.
     */
    void onLoadingComplete(String key, View view, Z resource);
}
