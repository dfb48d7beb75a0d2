/*
 * Drives PrinterEventPresenter against a local test server and a started MainActivity, and checks
 * what reaches Android's print service. Each test gives the presenter a FileItem and a local file
 * path. The shadow PrintManager captures the PrintDocumentAdapter the presenter hands over.
 * printed() then makes the write request a print service would make and loads the output with
 * PDFBox, so pages and pixels can be checked. Failures show up instead as the message text of
 * dialogs under known fragment tags.
 */
package com.cybezo.file.preview.processor;

import android.graphics.Bitmap;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.base.dialog.base.BaseDialog;
import com.cybezo.file.R;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.json.JSON;
import com.cybezo.server.Accounts;
import com.cybezo.server.CybezoServer;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.cybezo.file.preview.PreviewTest.BLUE;
import static com.cybezo.file.preview.PreviewTest.RED;
import static com.cybezo.file.preview.PreviewTest.await;
import static com.cybezo.file.preview.PreviewTest.pdf;
import static com.cybezo.file.preview.PreviewTest.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PrintTest.ShadowPrintManager.class)
public class PrintTest {
    /**
     * Fills the local picture and is read back at the printed page's centre, so any colour change
     * along the print path fails the test.
     */
    private static final int GREEN = 0xFF40B040;
    /**
     * Android's print service, which the host lacks: it keeps the documents handed to it.
     */
    @Implements(PrintManager.class)
    public static class ShadowPrintManager {
        /**
         * A CopyOnWriteArrayList lets the test thread poll size() while another thread adds to it.
         * Being static, it outlives each test, which is why setUp clears it first.
         */
        static final List<PrintDocumentAdapter> jobs = new CopyOnWriteArrayList<>();

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            // Only the adapter matters here: it is kept so a test can drive its write later, and
            // no PrintJob is returned.
            jobs.add(documentAdapter);
            return null;
        }
    }

    private CybezoServer server;
    private MainActivity page;
    private PrinterEventPresenter presenter;
    private FileItem photo;
    private FileItem report;

    @Before
    public void setUp() throws Exception {
        ShadowPrintManager.jobs.clear();
        server = CybezoServer.start().pointApp();
        page = Robolectric.buildActivity(MainActivity.class).setup().get();
        Accounts.Account owner = server.accounts.signInApp(page, server.accounts.add("li@cybezo.com", "secret", "李明"));
        // The server holds red content for both files, while the tests write their own local files
        // and pass them through setFilePath. A GREEN pixel in the printout therefore proves the
        // local path was the one printed.
        photo = JSON.parseObject(server.files.add(owner, "photo.png", png(60, 40, RED)).item.toString(), FileItem.class);
        report = JSON.parseObject(server.files.add(owner, "report.pdf", pdf(null, RED)).item.toString(), FileItem.class);
        presenter = new PrinterEventPresenter(page);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private File write(String name, byte[] bytes) throws Exception {
        File file = new File(page.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * The document that the print service asks the job for.
     */
    private PDDocument printed(PrintDocumentAdapter job) throws Exception {
        // Every call reuses this one cache file. MODE_TRUNCATE empties it, so a later call never
        // reads bytes left over from an earlier one.
        File out = new File(page.getCacheDir(), "printed.pdf");
        ParcelFileDescriptor destination = ParcelFileDescriptor.open(out,
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        final List<String> results = new ArrayList<>();
        // The result is checked right after onWrite returns, so the adapter must write and call
        // back before returning. A write that finished later would leave results empty and fail
        // the "[finished]" check.
        job.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                results.add("finished");
            }

            @Override
            public void onWriteFailed(CharSequence error) {
                results.add("failed: " + error);
            }
        });
        // Closing the descriptor first ends the write side before PDFBox reads the same file.
        destination.close();
        assertEquals("[finished]", results.toString());
        return PDDocument.load(out);
    }

    /**
     * Keeps only BaseDialogs with this tag whose dialog exists and is showing, so an empty list
     * means none is on screen. Several fragments may share a tag, and each adds its own entry.
     */
    private List<String> dialogs(String tag) {
        List<String> messages = new ArrayList<>();
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (tag.equals(fragment.getTag()) && fragment instanceof BaseDialog && ((BaseDialog) fragment).getDialog() != null
                    && ((BaseDialog) fragment).getDialog().isShowing())
                messages.add(((TextView) ((BaseDialog) fragment).getDialog().findViewById(android.R.id.message)).getText().toString());
        }
        return messages;
    }

    private static void awaitJob() throws Exception {
        // Waits for exactly one captured adapter; a second print call would keep the condition
        // false until await gives up.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowPrintManager.jobs.size() == 1;
            }
        });
    }

    @Test
    public void aPictureIsCopiedDecodedAndPrinted() throws Exception {
        // red and blue equal: the host's native bitmaps order their channels unlike a device's
        File source = write("photo.png", png(60, 40, GREEN));
        presenter.print(new PrinterEventPresenter.PrintParams(photo).setFilePath(source.getPath()));
        awaitJob();
        // The picture is first copied into the cache under "print/" plus the file's version key,
        // and only then decoded and printed.
        assertTrue(new File(page.getCacheDir(), "print/" + photo.getFile_version_key()).exists());
        try (PDDocument document = printed(ShadowPrintManager.jobs.get(0))) {
            assertEquals(1, document.getNumberOfPages());
            Bitmap sheet = new PDFRenderer(document).renderImage(0);
            // PDFRenderer.renderImage draws at one pixel per point, so a 60-pixel-wide sheet means
            // the page is as wide as the 60×40 source. Point (30, 20) is its centre.
            assertEquals(60, sheet.getWidth());
            assertEquals(GREEN, sheet.getPixel(30, 20));
        }
    }

    @Test
    public void anEncryptedPdfIsPrintedWithoutItsPassword() throws Exception {
        File source = write("report.pdf", pdf("pw", RED, BLUE));
        presenter.print(new PrinterEventPresenter.PrintParams(report).setFilePath(source.getPath()).setPassword("pw"));
        awaitJob();
        // The job can be captured while the "print_dialog" is still up. Waiting for it to go too
        // means the presenter has finished before the document is requested.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialogs("print_dialog").isEmpty();
            }
        });
        try (PDDocument document = printed(ShadowPrintManager.jobs.get(0))) {
            assertFalse(document.isEncrypted());
            // The source had two pages, red then blue. Decrypting with "pw" must keep both and
            // drop the encryption, so page index 1 renders BLUE at (100, 50).
            assertEquals(2, document.getNumberOfPages());
            assertEquals(BLUE, new PDFRenderer(document).renderImage(1).getPixel(100, 50));
        }
    }

    @Test
    public void whatCannotBePrintedIsToldOnce() throws Exception {
        // a file larger than the free storage
        FileItem huge = JSON.parseObject(JSON.toJSONString(photo), FileItem.class);
        // No free storage can hold Long.MAX_VALUE bytes, so the presenter refuses before copying.
        // A single main-looper idle is enough for the dialog to appear, and exactly one must
        // appear.
        huge.size = Long.MAX_VALUE;
        presenter.print(new PrinterEventPresenter.PrintParams(huge).setFilePath(write("a.png", png(4, 4, RED)).getPath()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, dialogs("phone_storage_not_enough").size());

        // a picture whose copy fails
        presenter.print(new PrinterEventPresenter.PrintParams(photo).setFilePath(new File(page.getFilesDir(), "gone.png").getPath()));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        // The storage dialog has another tag, so this failure must be the only print_dialog
        // message.
        assertEquals("[" + page.getString(R.string.loading_printable_file_fault) + "]", dialogs("print_dialog").toString());

        // a PDF with the wrong password
        File source = write("report.pdf", pdf("pw", RED));
        presenter.print(new PrinterEventPresenter.PrintParams(report).setFilePath(source.getPath()).setPassword("wrong"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Earlier dialogs stay showing, so the count keeps growing. After the wrong
                // password three print_dialog entries are up, and the newest, at index 2, must
                // carry the fault text.
                return dialogs("print_dialog").size() == 3;
            }
        });
        assertEquals(page.getString(R.string.loading_printable_file_fault), dialogs("print_dialog").get(2));
        // None of the three failures may reach the print service.
        assertTrue(ShadowPrintManager.jobs.isEmpty());
    }
}
