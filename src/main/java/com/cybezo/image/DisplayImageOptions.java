/*
 * Options are immutable once built: build copies the builder's scale type, so later changes to the
 * builder leave built options alone. A builder whose scaleType is never called yields null.
 */
package com.cybezo.image;

import android.widget.ImageView;

/**
 * How ImageCacheManager shows an image.
 */
public class DisplayImageOptions {

    private ImageView.ScaleType scaleType;

    private DisplayImageOptions(Builder builder) {
        scaleType = builder.scaleType;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Null keeps the view's own scale type.
     */
    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public static class Builder {
        private ImageView.ScaleType scaleType;

        public Builder scaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
