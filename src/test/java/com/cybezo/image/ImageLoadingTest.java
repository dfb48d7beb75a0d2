package com.cybezo.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest {

    /**
     * Idles the main looper until the view shows a drawable or 10 s pass.
     */
    static Drawable awaitDrawable(ImageView view) throws InterruptedException {
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return view.getDrawable();
    }

    @Test
    public void displayImageShowsAFileInItsView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3DBB6B);
        File file = new File(activity.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(activity);
        activity.setContentView(view);

        ImageCacheManager.getInstance().displayImage(activity, view, file.getAbsolutePath(),
                DisplayImageOptions.builder().scaleType(ImageView.ScaleType.FIT_CENTER).build());

        Drawable shown = awaitDrawable(view);
        assertTrue(shown instanceof BitmapDrawable);
        Bitmap loaded = ((BitmapDrawable) shown).getBitmap();
        assertEquals(loaded.getWidth() * 2, loaded.getHeight() * 3);
        assertEquals(0xFF3DBB6B, loaded.getPixel(loaded.getWidth() / 2, loaded.getHeight() / 2));
        assertEquals(ImageView.ScaleType.FIT_CENTER, view.getScaleType());
    }
}
