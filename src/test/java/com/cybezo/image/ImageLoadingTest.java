/*
 * Checks that images reach ImageViews under Robolectric's native graphics. It covers a local file
 * shown through ImageCacheManager, file-list rows whose thumbnails come from a local test server,
 * and a thumbnail request the server refuses. awaitLoaded polls the main looper until a loaded
 * bitmap replaces the placeholder, and png builds solid-colour images so a centre pixel can be
 * compared. The server tests start their own server and shut it down in finally, so a failed
 * assertion does not leave it running.
 */
package com.cybezo.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybezo.base.R;
import com.cybezo.base.baseutils.imagecache.ImageLoadProcesser;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.file.folderlist.adapters.delegates.SimpleFileItemDelegate;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.json.JSON;
import com.cybezo.server.Accounts;
import com.cybezo.server.CybezoServer;
import com.cybezo.server.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest {

    /**
     * Idles the main looper until the view shows a drawable loaded by Glide (not from a resource)
     * or 10 s pass.
     */
    static Drawable awaitLoaded(ImageView view) throws InterruptedException {
        // Drawables inflated from a resource report a positive resource id, while a decoded bitmap
        // reports none (≤ 0); that is how the placeholder is told apart from the result. 200
        // rounds of 50 ms make up the 10 s. Whatever is shown at the end is returned, possibly
        // still the placeholder, so callers check its type.
        for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable
                && Shadows.shadowOf(view.getDrawable()).getCreatedFromResId() <= 0); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return view.getDrawable();
    }

    static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so every decoded pixel equals color
        // exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void displayImageShowsAFileInItsView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(30, 20, 0xFF3DBB6B));
        }
        ImageView view = new ImageView(activity);
        activity.setContentView(view);

        ImageCacheManager.getInstance().displayImage(activity, view, file.getAbsolutePath(),
                DisplayImageOptions.builder().scaleType(ImageView.ScaleType.FIT_CENTER).build());

        Drawable shown = awaitLoaded(view);
        assertTrue(shown instanceof BitmapDrawable);
        Bitmap loaded = ((BitmapDrawable) shown).getBitmap();
        // The source is 30×20, a 3:2 ratio, so width×2 must equal height×3 (30×2 = 20×3 = 60).
        // This passes even if the bitmap was scaled, as long as the ratio holds.
        assertEquals(loaded.getWidth() * 2, loaded.getHeight() * 3);
        assertEquals(0xFF3DBB6B, loaded.getPixel(loaded.getWidth() / 2, loaded.getHeight() / 2));
        assertEquals(ImageView.ScaleType.FIT_CENTER, view.getScaleType());
    }

    @Test
    public void fileRowsShowTheServersThumbnailWhereTheyMayPreview() throws Exception {
        CybezoServer server = CybezoServer.start().pointApp();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Accounts.Account account = server.accounts.signInApp(activity, server.accounts.add("li@cybezo.com", "secret", "李明"));
            Files.File photo = server.files.add(account, "photo.png", png(400, 200, 0xFFE8483F));
            FileItem shown = JSON.parseObject(photo.item.toString(), FileItem.class);
            FileItem hidden = JSON.parseObject(photo.item.toString(), FileItem.class);
            // The same file, but its permissions allow only "download". The second row must keep
            // the image type icon rather than show the thumbnail.
            hidden.permissions = Arrays.asList("download");
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            activity.setContentView(list);
            ListDelegationAdapter<BaseItem> adapter = new ListDelegationAdapter<>();
            adapter.addDelegate(new SimpleFileItemDelegate(activity, false));
            adapter.getItems().addAll(Arrays.<BaseItem>asList(shown, hidden));
            list.setAdapter(adapter);
            // A RecyclerView binds no rows until it is measured and laid out. Without these two
            // calls, findViewHolderForAdapterPosition would return null.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);

            ImageView thumb = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.album_thumb);
            Bitmap loaded = ((BitmapDrawable) awaitLoaded(thumb)).getBitmap();
            assertEquals(0xFFE8483F, loaded.getPixel(loaded.getWidth() / 2, loaded.getHeight() / 2));
            // The first request the server recorded must be the shown row's thumbnail fetch, with
            // the version key as a query parameter and the account's token in the Authorization
            // header.
            RecordedRequest request = server.takeRequest();
            assertEquals("/api/v2/file/" + photo.id() + "/thumbnail?file_version_key=" + shown.getFile_version_key(), request.getPath());
            assertEquals("token " + account.token, request.getHeader("Authorization"));
            ImageView icon = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.album_thumb);
            assertEquals(R.drawable.vector_type_file_image, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void aRefusedThumbnailLeavesTheIconAndIsReported() throws Exception {
        CybezoServer server = CybezoServer.start().pointApp();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Accounts.Account account = server.accounts.signInApp(activity, server.accounts.add("li@cybezo.com", "secret", "李明"));
            // A text file whose thumbnail the server is expected to refuse.
            Files.File text = server.files.add(account, "notes.txt", "不是图片".getBytes("UTF-8"));
            final List<String> failures = new ArrayList<>();
            ImageLoadProcesser processer = new ImageLoadProcesser() {
                @Override
                public void loadProgress(int current, int total) {
                }

                @Override
                public void loadFailed(String reason) {
                    failures.add(reason);
                }

                @Override
                public void loadComplete(Object data) {
                    // Success is also written into the list, so it ends the wait loop too but then
                    // fails the one-failure check.
                    failures.add("complete");
                }
            };
            ImageView view = new ImageView(activity);
            // Fixed 64×64 layout params give the view a size, which Glide needs before it starts a
            // request.
            activity.setContentView(view, new ViewGroup.LayoutParams(64, 64));
            ImageLoaderHelper.getInstance(activity).loadThumbnail(view, text.item.get("file_version_key").getAsString(),
                    text.id(), -1, R.drawable.vector_type_file_txt, processer);
            for (int i = 0; i < 200 && failures.isEmpty(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // Exactly one callback must come, naming the thumbnail path, and the view must still
            // show the placeholder it was given.
            assertEquals(1, failures.size());
            assertTrue(failures.get(0).contains("/file/" + text.id() + "/thumbnail"));
            assertEquals(R.drawable.vector_type_file_txt, Shadows.shadowOf(view.getDrawable()).getCreatedFromResId());
        } finally {
            server.shutdown();
        }
    }
}
