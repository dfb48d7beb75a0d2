package com.hp.mss.hpprint.model.asset;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the HP mobile print SDK (not served): a picture to print. It keeps its own copy of
 * the bitmap, which the caller may recycle.
 */
public class ImageAsset {
    public enum MeasurementUnits {
        INCHES
    }

    private final Bitmap bitmap;

    /**
     * The page takes the picture's own size in pixels; the size given here is not read.
     */
    public ImageAsset(Context context, Bitmap bitmap, MeasurementUnits units, float width, float height) {
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
