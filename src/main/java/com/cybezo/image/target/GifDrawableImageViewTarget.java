/*
 * Shows a GifDrawable in an ImageView and starts its animation, after setting how many times it
 * loops.
 */
package com.cybezo.image.target;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 图片资源加载后放入给定的目标ImageView
 */
public class GifDrawableImageViewTarget extends ImageViewTarget<GifDrawable> {

    private int loopCount;

    public GifDrawableImageViewTarget(ImageView view) {
        // The one-argument form passes 0, which onResourceReady turns into endless looping; for
        // example 3 gives three loops, while 0 or -2 give GifDrawable.LOOP_FOREVER.
        this(view, 0);
    }

    public GifDrawableImageViewTarget(ImageView view, int loopCount) {
        super(view);
        this.loopCount = loopCount;
    }

    @Override
    public void onResourceReady(GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
        // a non-positive count means loop forever (-1)
        resource.setLoopCount(loopCount > 0 ? loopCount : GifDrawable.LOOP_FOREVER);
        // The loop count is set before the base class hands the drawable to setResource, so it is
        // already in place when start runs.
        super.onResourceReady(resource, transition);
    }

    @Override
    protected void setResource(@Nullable GifDrawable resource) {
        // Null arrives when Glide shows a placeholder or clears the target; it is skipped so that
        // start is never called on null.
        if (resource != null) {
            view.setImageDrawable(resource);
            resource.start();
        }
    }
}
