package com.cybezo.ext.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.InputStream;

public class ImageUtil
{
    /**
     * Calls are serialized on the class lock. A missing tag gives ORIENTATION_NORMAL, any failure
     * gives 0.
     */
    public static synchronized int getExifOrientation(String filepath)
    {
        try
        {
            return new ExifInterface(filepath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        }
        catch (Exception ioe)
        {
            ioe.printStackTrace();
        }

        return 0;

    }

    /**
     * Normal or unknown orientations return b itself. Otherwise b is recycled once a new bitmap
     * exists, so callers must not use it afterwards; OutOfMemoryError returns null and leaves b
     * intact.
     */
    public static Bitmap rotateBitmap(Bitmap b, int orientation)
    {
        Bitmap result = null;
        Matrix matrix = new Matrix();

        switch (orientation)
        {
        // 1 - The 0th row is at the top, and the 0th column is on the left.
            case ExifInterface.ORIENTATION_NORMAL:
                return b;

            // 2 - The 0th row is at the top, and the 0th column is on the right.
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;

            // 3 - The 0th row is at the bottom, and the 0th column is on the right.
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;

            // 4 - The 0th row is at the bottom, and the 0th column is on the left.
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;

            // 5 - The 0th row is on the left, and the 0th column is the top.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;

            // 6 - The 0th row is on the right, and the 0th column is the top.
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;

            // 7 - The 0th row is on the right, and the 0th column is the bottom.

            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;

            // 8 - The 0th row is on the left, and the 0th column is the bottom.
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;

            default:
                return b;
        }

        try
        {
            // createBitmap may return the same instance when the matrix changes nothing, so b is
            // recycled only when they differ.
            result = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            // recycle source bitmap

            if (result != b)
            {
                b.recycle();
            }
        }
        catch (OutOfMemoryError ex)
        {
            ex.printStackTrace();
            result = null;
        }

        return result;
    }

    
    public static Bitmap decodeThumbnail(String filePath, int thumnailW, int thumnailH)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        opts.inJustDecodeBounds = false;
        int w = opts.outWidth;
        int h = opts.outHeight;
        // The sample size is the smaller integer ratio, at least 1, so neither side drops below
        // the thumbnail; e.g. 4000x3000 to 200x200 gives min(20, 15) = 15.
        int widthRatio = w / thumnailW;
        int heightRatio = h / thumnailH;
        int zoom = widthRatio < heightRatio ? widthRatio : heightRatio;
        opts.inSampleSize = zoom > 0 ? zoom : 1;
        // extractThumbnail crops to exactly the requested size and recycles the decoded bitmap.
        return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath, opts), thumnailW, thumnailH,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
    
    public static Bitmap loadScaledAsset(Context context, int width, String path){
        Bitmap reBitmap = null;
        // Any error, including OutOfMemoryError, is swallowed and null is returned.
        try {
            InputStream stream = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            // Every asset is turned 90 degrees before scaling; e.g. 600x800 becomes 800x600, and
            // width 400 gives height 300.
            Bitmap rotated = rotateBitmap(bitmap, ExifInterface.ORIENTATION_ROTATE_90);
            float scale = (float)width / rotated.getWidth();
            int newHeight = 0;
            newHeight = (int) ((double) scale * rotated.getHeight());
            reBitmap = Bitmap.createScaledBitmap(rotated, width, newHeight, true);
            bitmap.recycle();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return reBitmap;
    }
    
    public static void recycleBitmap(Bitmap bitmap) {
        // Null and already recycled bitmaps are ignored.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
    
}
