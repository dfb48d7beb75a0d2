/*
 * Lets Glide measure any View through ViewTarget and forwards start, failure, resource and clear
 * events to an optional ImageLoadingListener with a key and that view. The resource is never
 * applied to the view here; only the listener receives it, and a clear is reported as a completion
 * with a null resource.
 */
package com.cybezo.image.target;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cybezo.image.listener.ImageLoadingListener;

/**
 * 从给定的View中摘取尺寸
 */
public class CustomViewTarget<V extends View, Z> extends ViewTarget<V, Z> {
    private ImageLoadingListener<Z> listener;
    /**
     * Package-private, so other classes in this package can read or change the key sent with every
     * listener call.
     */
    String key;

    public CustomViewTarget(V view, String key, ImageLoadingListener<Z> listener) {
        super(view);
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> transition) {
        if (listener != null) {
            listener.onLoadingComplete(key, getView(), resource);
        }
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        super.onLoadStarted(placeholder);
        if (listener != null) {
            listener.onLoadingStarted(key, getView());
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (listener != null) {
            listener.onLoadingFailed(key, getView());
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        super.onLoadCleared(placeholder);
        if (listener != null) {
            listener.onLoadingComplete(key, getView(), null);
        }
    }


}
