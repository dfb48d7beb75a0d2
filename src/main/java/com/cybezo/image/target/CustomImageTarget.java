/*
 * Wraps Glide's ImageViewTarget so that load events for an ImageView go to an optional
 * ImageLoadingListener together with a key, and keeps DisplayImageOptions for later reads. The
 * size comes from the view through the base class. Start, failure and clear run the base handling
 * first and then the listener; a delivered resource reaches setResource, which only notifies the
 * listener and does not put the resource into the view.
 */
package com.cybezo.image.target;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.cybezo.image.DisplayImageOptions;
import com.cybezo.image.listener.ImageLoadingListener;

/**
 * 从给定的ImageView中摘取尺寸
 */
public abstract class CustomImageTarget<Z> extends ImageViewTarget<Z> {
    private String key;
    private DisplayImageOptions options;
    private ImageLoadingListener<Z> listener;

    public CustomImageTarget(ImageView view, String key, DisplayImageOptions options) {
        // Without a listener, events are handled only by the base class.
        this(view, key, options, null);
    }

    public CustomImageTarget(ImageView view, String key, DisplayImageOptions options, ImageLoadingListener<Z> listener) {
        super(view);
        this.key = key;
        this.options = options;
        this.listener = listener;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        if (listener != null) {
            listener.onLoadingStarted(key, view);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (listener != null) {
            listener.onLoadingFailed(getKey(), getView());
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        super.onLoadCleared(placeholder);
        if (listener != null) {
            listener.onLoadingComplete(getKey(), getView(), null);
        }
    }

    @Override
    protected void setResource(Z resource) {
        if (listener != null) {
            listener.onLoadingComplete(getKey(), getView(), resource);
        }
    }

    public String getKey() {
        return key;
    }

    public DisplayImageOptions getOptions() {
        return options;
    }

    public ImageLoadingListener getListener() {
        return listener;
    }

}
