/*
 * Robolectric tests, in native graphics mode so real pixels are encoded and decoded, for
 * ImageUtil's thumbnail decoding, EXIF orientation reading, rotation, recycling and scaled asset
 * loading. photo writes a 40x20 JPEG whose left 20 columns are red and the rest blue, then stamps
 * the chosen EXIF orientation onto the saved file. The tests then decode, read and rotate that
 * file through ImageUtil.
 */
package com.cybezo.ext.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A 40x20 photo, red on its left half, saved as JPEG with the given EXIF orientation. */
    private String photo(int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < 20; x++)
            for (int y = 0; y < 20; y++)
                bitmap.setPixel(x, y, Color.RED);
        File file = temp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the lossy JPEG colours near pure red and blue, so the channel
            // checks above 200 hold.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The orientation is written after compress, and saveAttributes rewrites the file in
        // place.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file.getPath();
    }

    @Test
    public void photoIsTurnedUprightByItsExifOrientation() throws Exception {
        String path = photo(ExifInterface.ORIENTATION_ROTATE_90);
        // Decoding the 40x20 file to fit 20x10 halves both sides.
        Bitmap thumbnail = ImageUtil.decodeThumbnail(path, 20, 10);
        assertEquals(20, thumbnail.getWidth());
        assertEquals(10, thumbnail.getHeight());

        int orientation = ImageUtil.getExifOrientation(path);
        // As the last assertion shows, the thumbnail passed in is recycled and a new rotated
        // bitmap is returned.
        Bitmap upright = ImageUtil.rotateBitmap(thumbnail, orientation);

        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, orientation);
        // A 90-degree turn swaps the sides: 20x10 becomes 10x20.
        assertEquals(10, upright.getWidth());
        assertEquals(20, upright.getHeight());
        // the left (red) half turns to the top
        assertTrue(Color.red(upright.getPixel(5, 2)) > 200);
        // Pixel (5,17) lies in the lower half, where the blue right half of the original lands.
        assertTrue(Color.blue(upright.getPixel(5, 17)) > 200);
        assertTrue(thumbnail.isRecycled());
    }

    @Test
    public void orientationWithoutExifOrFileAndUnrotatedBitmaps() throws Exception {
        assertEquals(ExifInterface.ORIENTATION_NORMAL, ImageUtil.getExifOrientation(photo(ExifInterface.ORIENTATION_NORMAL)));
        // A missing file yields 0, the value of ORIENTATION_UNDEFINED, with no exception.
        assertEquals(0, ImageUtil.getExifOrientation(new File(temp.getRoot(), "missing.jpg").getPath()));

        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        // NORMAL and UNDEFINED hand back the same object and leave it unrecycled.
        assertSame(bitmap, ImageUtil.rotateBitmap(bitmap, ExifInterface.ORIENTATION_NORMAL));
        assertSame(bitmap, ImageUtil.rotateBitmap(bitmap, ExifInterface.ORIENTATION_UNDEFINED));
        assertFalse(bitmap.isRecycled());

        // TRANSVERSE mirrors and turns a quarter, so the 4x2 bitmap becomes 2 wide, and the source
        // is recycled.
        Bitmap mirrored = ImageUtil.rotateBitmap(bitmap, ExifInterface.ORIENTATION_TRANSVERSE);
        assertEquals(2, mirrored.getWidth());
        assertTrue(bitmap.isRecycled());
        ImageUtil.recycleBitmap(mirrored);
        // A second recycle of an already recycled bitmap must not throw.
        ImageUtil.recycleBitmap(mirrored);
        assertTrue(mirrored.isRecycled());
    }

    @Test
    public void assetIsTurnedAndScaledToTheWidth() {
        Context context = RuntimeEnvironment.getApplication();
        // the 120x60 logo turns to 60x120
        Bitmap scaled = ImageUtil.loadScaledAsset(context, 30, "zh-CN/aboutlogo.png");
        assertEquals(30, scaled.getWidth());
        // Scaling the turned 60x120 image to width 30 keeps the 1:2 ratio, giving height 60.
        assertEquals(60, scaled.getHeight());
        // A missing asset gives null instead of an exception.
        assertNull(ImageUtil.loadScaledAsset(context, 30, "missing.png"));
    }
}
