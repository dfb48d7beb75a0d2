/*
 * Tests the preview page end to end against a local test server. The tests cover a picture that
 * loads at a reduced size and then at its original size, an encrypted PDF with page thumbnails, a
 * file with no preview that offers a download, a failed load with reload, and a deleted file that
 * closes the page. Fixtures are real PNG and PDF bytes drawn in known colours, so tests can check
 * actual pixels, which is why native graphics mode is used. preview opens the page the way the app
 * does, by calling the preview service from a host activity and then building PreviewActivity from
 * the intent it started. await pumps the main looper until an asynchronous result appears.
 * storePassword must finish before an encrypted file is opened.
 */
package com.cybezo.file.preview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coredata.core.CoreData;
import com.cybezo.decoder.pdf.PDFDecodeFragment;
import com.cybezo.decoder.thumb.PreviewItemViewHolder;
import com.cybezo.file.R;
import com.cybezo.file.preview.imagegrid.PreviewThumbGridAdapter;
import com.cybezo.file.preview.page.PreviewLoadFragment;
import com.cybezo.image.ImageSize;
import com.cybezo.io.hd.HDUtils;
import com.cybezo.model.coredata.EncryptRepretationService;
import com.cybezo.model.item.EncryptRepretation;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.json.JSON;
import com.cybezo.net.serverconfig.ServiceConfig;
import com.cybezo.server.Accounts;
import com.cybezo.server.CybezoServer;
import com.cybezo.server.Files;
import com.cybezo.service.preview.IPreviewService;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {
    /**
     * Opaque ARGB colours used both to fill fixtures and to compare against getPixel results.
     */
    public static final int RED = 0xFFE8483F;
    public static final int BLUE = 0xFF1E6FD9;
    private CybezoServer server;
    private Accounts.Account owner;

    @Before
    public void setUp() throws Exception {
        server = CybezoServer.start().pointApp();
        owner = server.accounts.signInApp(RuntimeEnvironment.getApplication(), server.accounts.add("li@cybezo.com", "secret", "李明"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Idles the main looper until the condition holds or 10 s pass.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms is the 10 s limit. Each round idles the main looper so posted
        // callbacks run, and the condition is checked once more in the assert so a timeout fails
        // with a message.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("waited 10 s", condition.call());
    }

    public static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so every pixel decodes back to exactly the fill colour.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * A PDF of one coloured page a colour, protected by the password where one is given.
     */
    public static byte[] pdf(String password, int... colors) throws Exception {
        // PDFBox on Android must be initialised with a context before any document is built.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        PDDocument document = new PDDocument();
        for (int color : colors) {
            // Every page is 200×100 points, a 2:1 shape that the 80×40 thumbnails later keep.
            PDPage page = new PDPage(new PDRectangle(200, 100));
            document.addPage(page);
            PDPageContentStream content = new PDPageContentStream(document, page);
            // Takes 0–255 components and drops alpha. RED gives 0xE8, 0x48, 0x3F.
            content.setNonStrokingColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
            content.addRect(0, 0, 200, 100);
            content.fill();
            content.close();
        }
        // A null password leaves the document unprotected. Otherwise the given text becomes the
        // user password under a fixed owner password, with default access permissions.
        if (password != null)
            document.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The document is saved to memory before it is closed, and the bytes are returned.
        document.save(out);
        document.close();
        return out.toByteArray();
    }

    /**
     * Keeps the password of an encrypted version on the device as the app gets it: AES with the
     * build's key, Base64 with -, _ and ~.
     */
    public static void storePassword(String fileVersionKey, String password) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_PLACEHOLDER".getBytes("UTF-8"), "AES"),
                new IvParameterSpec("S.|/GS`MwxQ\"n/8n".getBytes()));
        // The result is unwrapped Base64 with per-character swaps, so the length does not change.
        String sealed = Base64.encodeToString(cipher.doFinal(password.getBytes("UTF-8")), Base64.NO_WRAP)
                .replace('+', '-').replace('/', '_').replace('=', '~');
        // The write is asynchronous, so the method waits until the service can read a value for
        // this key before returning. Otherwise a preview opened right afterwards could miss the
        // password.
        CoreData.getInstance().getDao(EncryptRepretation.class).replaceAsync(new EncryptRepretation(fileVersionKey, sealed));
        final String key = fileVersionKey;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EncryptRepretationService.query(key) != null;
            }
        });
    }

    /**
     * Opens the file's preview as the app does: through the preview service's route.
     */
    public static PreviewActivity preview(FileItem item) {
        // A plain activity set up only to act as the caller for the preview service.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ((IPreviewService) ARouter.getInstance().build("/preview/service/PreviewService").navigation()).previewFile(host, item, false, null);
        // The service's intent is captured and used to build the real PreviewActivity, because
        // Robolectric does not launch activities that are started.
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(PreviewActivity.class, started).setup().get();
    }

    public static PreviewLoadFragment page(PreviewActivity activity) {
        return (PreviewLoadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Placeholders and other non-bitmap drawables give null, which the await conditions read
        // as not yet loaded.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    static ImageView image(PreviewLoadFragment page) {
        // For a picture, the previewable is a fragment whose root view is the ImageView.
        return (ImageView) ((Fragment) page.getPreviewable()).getView();
    }

    private FileItem item(Files.File file) {
        // Parses a new FileItem on each call, so one test can change a copy without touching
        // another.
        return JSON.parseObject(file.item.toString(), FileItem.class);
    }

    @Test
    public void aPictureShowsFittedThenInItsOriginalSize() throws Exception {
        Files.File photo = server.files.add(owner, "photo.png", png(2400, 1200, RED));
        final FileItem item = item(photo);
        final PreviewActivity activity = preview(item);
        final PreviewLoadFragment page = page(activity);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getPreviewable() != null && shown(image(page)) != null;
            }
        });
        final ImageView image = image(page);
        // The 2400×1200 picture is first shown 1024 wide, and (512, 256) is the centre of that
        // 1024×512 image.
        assertEquals(1024, shown(image).getWidth());
        assertEquals(RED, shown(image).getPixel(512, 256));
        // When loading completes, the progress sits at 1000 and its container is gone.
        assertEquals(1000, ((com.cybezo.widget.view.DonutProgress) page.getView().findViewById(R.id.loading_image_progress)).getProgress());
        assertEquals(View.GONE, ((View) page.getView().findViewById(R.id.loading_image_progress).getParent()).getVisibility());
        assertEquals("photo.png", ((android.widget.TextView) activity.findViewById(R.id.action_title)).getText().toString());

        Button original = page.getView().findViewById(R.id.btn_view_original);
        assertEquals(View.VISIBLE, original.getVisibility());
        assertFalse(HDUtils.INSTANCE.isOriginalCached(item));
        original.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(image).getWidth() == 2048;
            }
        });
        assertEquals(View.GONE, original.getVisibility());
        assertTrue(HDUtils.INSTANCE.isOriginalCached(item));
        // Requests are taken in arrival order: first the 1024 size, then the 2048 size fetched by
        // the original button.
        assertTrue(server.takeRequest().getPath().contains("category=image_1024"));
        assertTrue(server.takeRequest().getPath().contains("category=image_2048"));
    }

    @Test
    public void anEncryptedPdfShowsItsPagesAndThumbnails() throws Exception {
        Files.File report = server.files.add(owner, "report.pdf", pdf("pw", RED, BLUE));
        FileItem item = item(report);
        // The password is stored before opening so the decoder can unlock the file when the page
        // loads.
        storePassword(item.getFile_version_key(), "pw");
        PreviewActivity activity = preview(item);
        final PreviewLoadFragment page = page(activity);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A page count of 2 means the file was decrypted and parsed.
                return page.getPageCount() == 2;
            }
        });
        assertTrue(page.getPreviewable() instanceof PDFDecodeFragment);

        final List<Integer> taps = new ArrayList<>();
        RecyclerView.Adapter adapter = page.createThumbAdapter(new ImageSize(80, 40), new PreviewItemViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                taps.add(position);
            }
        });
        RecyclerView thumbs = new RecyclerView(activity);
        thumbs.setLayoutManager(new LinearLayoutManager(activity));
        thumbs.setAdapter(adapter);
        // 400 px is tall enough for both thumbnail rows to be laid out, hence two children.
        thumbs.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        thumbs.layout(0, 0, 200, 400);
        assertEquals(2, thumbs.getChildCount());
        PreviewItemViewHolder second = (PreviewItemViewHolder) thumbs.findViewHolderForAdapterPosition(1);
        Bitmap thumb = shown(second.thumbView);
        assertEquals(80, thumb.getWidth());
        // (40, 20) is the centre of the 80×40 thumbnail of the second, blue page.
        assertEquals(BLUE, thumb.getPixel(40, 20));
        second.itemView.performClick();
        assertEquals(Arrays.asList(1), taps);
    }

    @Test
    public void aFileWithoutPreviewOffersItsOriginalForDownload() throws Exception {
        // A plain text file has no preview, so the page shows its error view with a download
        // button.
        Files.File notes = server.files.add(owner, "notes.txt", "会议记录".getBytes("UTF-8"));
        PreviewActivity activity = preview(item(notes));
        final PreviewLoadFragment page = page(activity);
        final View error = page.getView().findViewById(R.id.error_page);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        Button button = error.findViewById(R.id.error_button);
        assertEquals(activity.getString(R.string.downloaded_origin_file), button.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        // The expected location is the app's external Downloads directory, under the file's own
        // name.
        final File saved = new File(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "notes.txt");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(activity.getString(R.string.downloaded_to, saved.getPath()), ShadowToast.getTextOfLatestToast());
        assertArrayEquals("会议记录".getBytes("UTF-8"), java.nio.file.Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aFailedLoadOffersAReloadAndAMissingFileClosesThePage() throws Exception {
        Files.File photo = server.files.add(owner, "photo.png", png(40, 20, BLUE));
        // Port 1 on the loopback address refuses connections, so the first load fails and the
        // reload button appears.
        ServiceConfig.setServerAddress("http://127.0.0.1:1/");
        PreviewActivity activity = preview(item(photo));
        final PreviewLoadFragment page = page(activity);
        final View error = page.getView().findViewById(R.id.error_page);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        Button button = error.findViewById(R.id.error_button);
        assertEquals(activity.getString(R.string.preview_reload_source), button.getText().toString());
        // Points the app back at the test server so the reload can succeed.
        server.pointApp();
        button.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getPreviewable() != null && error.getVisibility() == View.GONE;
            }
        });
        // (20, 10) is the centre of the 40×20 blue picture.
        assertEquals(BLUE, shown(image(page)).getPixel(20, 10));
        // a failure reported without an exception shows the generic text
        page.showError(null, null);
        // Runs the posted UI update before the text is read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.preview_fail), ((TextView) error.findViewById(R.id.preview_errorText)).getText().toString());

        FileItem gone = item(photo);
        // Neither id 999 nor the key "deleted" exists on the server. The page shows the
        // deleted-or-no-permission toast and finishes.
        gone.id = 999;
        gone.setFile_version_key("deleted");
        final PreviewActivity closing = preview(gone);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return closing.isFinishing();
            }
        });
        assertEquals(closing.getString(R.string.error_has_deleted_or_permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theThumbnailGridShowsTheServersThumbnailsOfPictures() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileItem photo = item(server.files.add(owner, "photo.png", png(300, 300, RED)));
        final List<Integer> taps = new ArrayList<>();
        PreviewThumbGridAdapter adapter = new PreviewThumbGridAdapter(activity, new ImageSize(64, 64), new PreviewItemViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                taps.add(position);
            }
        });
        adapter.setItems(new ArrayList<>(Arrays.asList(photo)));
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new LinearLayoutManager(activity));
        grid.setAdapter(adapter);
        // The grid is attached to the activity's window before the manual layout.
        activity.setContentView(grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 200, 400);
        final PreviewItemViewHolder cell = (PreviewItemViewHolder) grid.findViewHolderForAdapterPosition(0);
        // The cell's width is taken from the 64×64 ImageSize given to the adapter.
        assertEquals(64, cell.thumbView.getLayoutParams().width);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A drawable created from no resource id is the loaded server thumbnail, not a
                // resource placeholder.
                return shown(cell.thumbView) != null && Shadows.shadowOf(cell.thumbView.getDrawable()).getCreatedFromResId() <= 0;
            }
        });
        // (32, 32) is the centre of the 64×64 thumbnail.
        assertEquals(RED, shown(cell.thumbView).getPixel(32, 32));
        cell.itemView.performClick();
        assertEquals(Arrays.asList(0), taps);
    }
}
