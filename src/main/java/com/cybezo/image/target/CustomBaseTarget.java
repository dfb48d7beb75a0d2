/*
 * Forwards Glide's load lifecycle for a request that has no view to an optional
 * ImageLoadingListener, tagging each event with a caller-given key. Glide asks for the size
 * through getSize, which answers at once with the width and height fixed at construction, so no
 * size callback is ever held. Start, failure, delivered resource and clear each become one
 * listener call with null as the view.
 */
package com.cybezo.image.target;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.cybezo.image.listener.ImageLoadingListener;

public class CustomBaseTarget<Z> extends BaseTarget<Z> {
    private String key;
    private ImageLoadingListener<Z> listener;
    private int width;
    private int height;

    public CustomBaseTarget(String key, int width, int height, ImageLoadingListener<Z> listener) {
        this.key = key;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    public String getKey() {
        return key;
    }

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> transition) {
        // The listener is optional; when it is null every event is dropped and the target only
        // supplies the size for the request.
        if (listener != null) {
            listener.onLoadingComplete(getKey(), null, resource);
        }
    }

    /**
     * Reports the fixed size given in the constructor.
     */
    @Override
    public void getSize(SizeReadyCallback cb) {
        cb.onSizeReady(width, height);
    }

    /**
     * Left empty, so there is nothing to undo for the callback passed to getSize.
     */
    @Override
    public void removeCallback(SizeReadyCallback cb) {

    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        if (listener != null) {
            listener.onLoadingStarted(getKey(), null);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (listener != null) {
            listener.onLoadingFailed(getKey(), null);
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        super.onLoadCleared(placeholder);
        if (listener != null) {
            // A clear reaches the listener as a completion with a null resource, not as a separate
            // event.
            listener.onLoadingComplete(getKey(), null, null);
        }
    }
}
