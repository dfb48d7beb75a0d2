/*
 * A single shared instance. displayImage turns the uri into a Glide model and loads it into a
 * CustomImageTarget for the view. Its listener acts only on completion, putting the drawable, and
 * the options' scale type if any, on the view.
 */
package com.cybezo.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cybezo.image.listener.ImageLoadingListener;
import com.cybezo.image.target.CustomImageTarget;

/**
 * Shows images through Glide, which caches them in memory and on disk.
 */
public class ImageCacheManager {

    private static final ImageCacheManager instance = new ImageCacheManager();

    public static ImageCacheManager getInstance() {
        return instance;
    }

    /**
     * uri: an http(s) address, an absolute file path, or a path under the app's assets.
     */
    public void displayImage(Context context, ImageView imageView, String uri, final DisplayImageOptions options) {
        String model = uri.startsWith("/") || uri.contains("://") ? uri : "file:///android_asset/" + uri;
        // The target keeps the original uri as the key, not the asset-prefixed model.
        Glide.with(context).load(model).into(new CustomImageTarget<Drawable>(imageView, uri, options, new ImageLoadingListener<Drawable>() {
            @Override
            public void onLoadingStarted(String key, View view) {
            }

            @Override
            public void onLoadingFailed(String key, View view) {
            }

            @Override
            public void onLoadingComplete(String key, View view, Drawable resource) {
                // A null resource comes from a cleared load, and then the view is left as it is.
                if (resource != null) {
                    if (options.getScaleType() != null) {
                        ((ImageView) view).setScaleType(options.getScaleType());
                    }
                    ((ImageView) view).setImageDrawable(resource);
                }
            }
        }) {
        });
    }
}
