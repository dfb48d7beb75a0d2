/*
 * Drives printing of a previewed picture or PDF from a page and keeps one cancelable message
 * dialog, tagged "print_dialog", in step with the work. print checks the OS level and free
 * storage, then branches: pictures are copied into the print cache, decoded and wrapped as image
 * print data in PrintBitmapTask, while PDFs are run through RemoveDecoderPasswordTask into the
 * same cache before printPdf builds PDF print data. Both tasks report failures through
 * handleError, which maps the exception to one of three messages. The dialog, the progress holder
 * and the current tasks are fields shared between worker callbacks and the UI thread, so every
 * dialog or progress change is posted with runOnUiThread.
 */
package com.cybezo.file.preview.processor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.dialog.ProgressHolder;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.base.BaseDialog;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.FileItem;
import com.cybezo.net.NetworkException;
import com.hp.mss.hpprint.PrinterManager;
import com.hp.mss.hpprint.model.ImagePrintItem;
import com.hp.mss.hpprint.model.PDFPrintItem;
import com.hp.mss.hpprint.model.PrintItem;
import com.hp.mss.hpprint.model.PrintJobData;
import com.hp.mss.hpprint.model.asset.ImageAsset;
import com.hp.mss.hpprint.model.asset.PDFAsset;
import com.hp.mss.hpprint.util.PrintUtil;

import java.io.File;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public class PrinterEventPresenter extends BaseEventPresenter {
    @Nullable
    BaseDialog dialog;
    /**
     * Read by updateProgress, onPrintProgress and handleError, each of which checks for null
     * first. RemoveDecoderPasswordTask.onError replaces it with a hidden holder.
     */
    ProgressHolder progressHolder;
    /**
     * Current PDF task. The cancel button of the PDF loading dialog reads this field at click
     * time.
     */
    RemoveDecoderPasswordTask decoderTask;
    /**
     * Every dialog from showMessageDialog uses this tag, which lets dismissLoading and
     * onPrintFinished find and close it.
     */
    private final String dialogTag = "print_dialog";
    /**
     * Kept so startBitmapPrint can refuse a second picture job while this one is still busy.
     */
    private PrintBitmapTask bitmapTask;

    public PrinterEventPresenter(@NonNull BasePageInterface page) {
        super(page);
    }

    public enum PreparingStatus {
        START,
        FAIL,
        SUCCESS,
        CANCEL,
        PROCESSING
    }

    /**
     * Input to print: the item decides picture or PDF handling, filePath is the local source, and
     * password is passed to the PDF task. Setters return this so calls can be chained.
     */
    public static class PrintParams {
        private final FileItem fileItem;
        @Nullable
        private String filePath;

        public PrintParams(FileItem fileItem) {
            this.fileItem = fileItem;
        }

        public FileItem getFileItem() {
            return fileItem;
        }

        public PrintParams setFilePath(@Nullable String filePath) {
            this.filePath = filePath;
            return this;
        }

        @Nullable
        public String getFilePath() {
            return filePath;
        }

        @Nullable
        private String password;

        @Nullable
        public String getPassword() {
            return password;
        }

        public PrintParams setPassword(String password) {
            this.password = password;
            return this;
        }
    }

    public interface CancelCallback {
        void onCancel();
    }

    /**
     * Shows the shared dialog with the preparing message. Its cancel button dismisses it and then
     * calls the callback, so the caller stops its own preparation.
     */
    public void startPreparing(@NonNull final CancelCallback callback) {
        showMessageDialog(R.string.preparing_printable_file, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onCancel();
            }
        });
    }


    /**
     * START and SUCCESS have no case and are ignored. PROCESSING only ever raises the progress,
     * and FAIL accepts a null exception, which handleError treats as unknown.
     */
    public void onPreparingStatus(PreparingStatus status, final int progress, @Nullable Exception e) {
        switch (status) {
            case PROCESSING:
                updateProgress(progress);
                break;
            case FAIL:
                handleError(e);
                break;
            case CANCEL:
                /**去掉取消之前的弹窗*/
                dismissLoading();
                break;
        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void print(PrintParams params) {

        // KITKAT is the level the print path requires. Below it, only an info dialog is shown
        // and nothing is printed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            dismissLoading();
            SimpleDialogBuilder.builder().setContent(getString(R.string.os_version_low_not_support_print)).setConfirmText(getString(R.string.know)).
                    build().show(getPage().getSupportFragmentManager(), "os_version_not_support_print");
            return;
        }

        // An item that is neither a picture nor a PDF passes both checks below and then reaches no
        // branch, so nothing is printed.
        final FileItem item = params.getFileItem();
        String filePath = params.getFilePath();

        // A negative size is clamped to 0, so an unknown size never fails the storage check.
        long fileLength = Math.max(item.size, 0);
        if (fileLength > SystemHelper.getAvailableStorageSize()) {
            dismissLoading();
            SimpleDialogBuilder.builder().setContent(getString(R.string.phone_storage_not_enough)).setConfirmText(getString(R.string.know)).
                    build().show(getPage().getSupportFragmentManager(), "phone_storage_not_enough");
            return;
        }

        if (CybezoFileCache.isPictureItem(item)) {
            decodeImageForPrint(item.getFile_version_key(), filePath);
        } else if (CybezoFileCache.isPdfItem(item)) {
            preparePdfForPrint(item.getFile_version_key(), params.getPassword(), params.getFilePath());
        }
    }

    /**
     * Posted to the UI thread because callers may run on task threads. It is a no-op when no
     * dialog with dialogTag is attached.
     */
    private void dismissLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseDialog dialog = (BaseDialog) getPage().getSupportFragmentManager().findFragmentByTag(dialogTag);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Only moves forward: for example, a holder at 40 ignores 30 and 40 but takes 55. The null
     * check is repeated inside the runnable because the field can change before it runs.
     */
    private void updateProgress(final int progress) {
        if (progressHolder != null && progressHolder.getProgress() < progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressHolder != null) {
                        progressHolder.setProgress(progress);
                    }
                }
            });
            return;
        }
    }

    /**
     * A null exception, or one the handler cannot classify, becomes unknown and falls to the
     * default message. All three branches hide the progress holder, show a message dialog with no
     * cancel action and track the same Print_transfer_fail event.
     */
    private void handleError(@Nullable final Exception e) {

        NetworkException.NetExcep exp = e != null ? ExpectedExceptionHandler.getExceptionType(e) : null;
        if (exp == null) {
            exp = NetworkException.NetExcep.unknown;
        }

        Runnable dialogTask;
        switch (exp) {
            case resource_not_found:
            case resource_access_denied:
                dialogTask = new Runnable() {
                    @Override
                    public void run() {
                        if (progressHolder != null) {
                            progressHolder.setVisible(false);
                        }
                        showMessageDialog(R.string.error_has_deleted_or_permission_denied, null);
                        AnalysisManager.trackEvent(getContext(), EventType.Print_transfer_fail);
                    }
                };
                break;

            case not_support:
            case media_not_support:
            case repretation_need_long_times:
            case too_large:
            case preview_not_supported:
            case protected_file:
                dialogTask = new Runnable() {
                    @Override
                    public void run() {
                        if (progressHolder != null) {
                            progressHolder.setVisible(false);
                        }
                        showMessageDialog(R.string.printing_not_support, null);
                        AnalysisManager.trackEvent(getContext(), EventType.Print_transfer_fail);

                    }
                };
                break;
            default:
                dialogTask = new Runnable() {
                    @Override
                    public void run() {
                        if (progressHolder != null) {
                            progressHolder.setVisible(false);
                        }
                        showMessageDialog(R.string.loading_printable_file_fault, null);
                        AnalysisManager.trackEvent(getContext(), EventType.Print_transfer_fail);
                    }
                };
        }
        runOnUiThread(dialogTask);

    }

    /**
     * Built and shown on the UI thread and stored in the dialog field. The listener, which may be
     * null, is attached to the cancel button only.
     */
    private void showMessageDialog(@StringRes final int textId, @Nullable final DialogInterface.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = SimpleDialogBuilder.builder()
                        .setContent(getString(textId)).setCancelButton(getString(R.string.cancel), listener)
                        .build();
                dialog.show(getPage().getSupportFragmentManager(), dialogTag);
            }
        });
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void decodeImageForPrint(final String fileKey, String sourcePath) {

        String destinationPath = getPrintCachePath(fileKey);
        try {
            SystemHelper.copyFile(sourcePath, destinationPath);
        } catch (final Exception e) {
            handleError(e);
            e.printStackTrace();
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(destinationPath);
        startBitmapPrint(bitmap);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void startBitmapPrint(Bitmap bitmap) {
        // If a task exists and is still busy, a loading toast is shown instead of starting another
        // task.
        if (bitmapTask != null && bitmapTask.busy) {
            getPage().getBaseActivity().showToast(getPage().getContext().getString(R.string.loading_printable_file), ToastType.info);
            dismissLoading();
            return;
        }
        bitmapTask = new PrintBitmapTask(bitmap);
        TaskBuilder.getInstance().execute(bitmapTask);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    class PrintBitmapTask extends BaseProcessable {
        private volatile boolean busy = true;

        PrintBitmapTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        private final Bitmap bitmap;

        @Override
        protected Object process(ProcessParam param) throws Exception {
            return createPrintData(param);
        }

        @Override
        protected void onSuccess(ProcessParam param, @NonNull Object result) {
            // The cast matches createPrintData, so process must keep returning a PrintJobData.
            onPrintDataReady(param, (PrintJobData) result);
        }

        @Override
        protected void onError(final Exception e) {
            super.onError(e);
            // Cleared before the error dialog so that a new print attempt is allowed at once.
            busy = false;
            PrinterEventPresenter.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleError(e);
                }
            });
        }

        protected PrintJobData createPrintData(ProcessParam param) throws Exception {
            busy = true;
            // The ImageAsset is built from the bitmap's pixel width and height before the bitmap
            // is recycled. The bitmap is not used again after this call.
            ImageAsset imageAsset = new ImageAsset(PrinterEventPresenter.this.getPage().getBaseActivity(), bitmap, ImageAsset.MeasurementUnits.INCHES, bitmap.getWidth(), bitmap.getHeight());
            bitmap.recycle();
            // CENTER scaling is used for both images and PDFs in this class.
            final ImagePrintItem printItem = new ImagePrintItem(PrintItem.ScaleType.CENTER, imageAsset);
            return new PrintJobData(PrinterEventPresenter.this.getPage().getBaseActivity(), printItem);
        }

        protected void onPrintDataReady(ProcessParam param, @NonNull final PrintJobData data) {
            // busy is cleared before the print hand-off is posted. Dismissing the dialog
            // afterwards runs the same tag lookup twice, once in dismissLoading and once in
            // onPrintFinished.
            busy = false;
            PrinterEventPresenter.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PrintUtil.a(PrinterEventPresenter.this.getPage().getBaseActivity(), data);
                    PrinterEventPresenter.this.dismissLoading();
                    PrinterEventPresenter.this.onPrintFinished();
                }
            });
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void preparePdfForPrint(String fileKey, String password, String sourcePath) {
        if (TextUtils.isEmpty(sourcePath))
            return;
        if (!SystemHelper.isFileExist(sourcePath)) {
            return;
        }

        showMessageDialog(R.string.loading_printable_file, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                decoderTask.cancel();
            }
        });

        // The output goes to the print cache path for the version key, so the same key always maps
        // to the same file.
        String destinationPath = getPrintCachePath(fileKey);
        decoderTask = new RemoveDecoderPasswordTask(sourcePath, destinationPath, password);
        TaskBuilder.getInstance().execute(decoderTask);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    class RemoveDecoderPasswordTask extends BaseProcessable {
        private PrinterManager printerManager = new PrinterManager();
        private String sourcePath;
        private String outputPath;
        private String password;

        @Override
        protected Object process(ProcessParam param) throws Exception {
            return removePassword(param);
        }

        @Override
        protected void onSuccess(ProcessParam param, @NonNull Object result) {
            onPasswordRemoved(param, (String) result);
        }

        RemoveDecoderPasswordTask(String sourcePath, String outputPath, String password) {
            this.sourcePath = sourcePath;
            this.outputPath = outputPath;
            this.password = password;
        }

        @Override
        protected void onError(final Exception e) {
            PrinterEventPresenter.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int lastProgress = 0;
                    if (progressHolder != null) {
                        lastProgress = progressHolder.getProgress();
                    }
                    progressHolder = new ProgressHolder(PrinterEventPresenter.this.getContext());
                    progressHolder.setVisible(false);
                    progressHolder.setProgress(lastProgress);
                    handleError(e);
                }
            });

        }

        /**
         * Exceptions thrown after the task was canceled are swallowed and null is returned. Any
         * other exception is rethrown so it reaches onError. On success the result is outputPath.
         */
        protected String removePassword(ProcessParam param) throws Exception {
            try {
                printerManager.a(sourcePath, outputPath, password,
                        new PrinterManager.OnUpdateListener() {
                            @Override
                            public void a(int progress, int total) {
                                onPrintProgress(progress, total);
                            }
                        });

            } catch (Exception e) {
                if (isCanceled()) {
                    return null;
                }
                throw e;
            }
            return outputPath;
        }

        @Override
        public void cancel() {
            // The base cancel runs first, then the printer manager is called. isCanceled is what
            // removePassword and onPasswordRemoved consult.
            super.cancel();
            printerManager.a();
        }

        protected void onPasswordRemoved(ProcessParam param, @NonNull final String fileDecryptPath) {
            if (fileDecryptPath == null) {
                throw new NullPointerException("result");
            }
            PrinterEventPresenter.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A cancel that lands after success, or an output file that was never written,
                    // ends here without printing. In that case the loading dialog is not closed.
                    if (isCanceled() || !SystemHelper.isFileExist(fileDecryptPath)) {
                        return;
                    }
                    printPdf(PrinterEventPresenter.this.getPage().getBaseActivity(), fileDecryptPath);
                    onPrintFinished();
                }
            });
        }
    }

    /**
     * Closes the dialog found by dialogTag on the UI thread, the same lookup that dismissLoading
     * does.
     */
    final void onPrintFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseDialog dialog = (BaseDialog) getPage().getSupportFragmentManager().findFragmentByTag(dialogTag);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Converts the reported pair into a whole percentage with integer math. For example, 30 of 120
     * gives 3000 / 120 = 25. The UI update is posted only when the percentage beats the holder's
     * current value.
     */
    private void onPrintProgress(final int progress, final int total) {
        if (progressHolder != null) {
            final int currentProgress = progress * 100 / total;
            if (currentProgress > progressHolder.getProgress()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressHolder.setProgress(currentProgress);
                    }
                });
            }
        }

    }

    /**
     * Ensures a "print" folder exists under the app cache directory with a single-level mkdir. It
     * returns "<cacheDir>/print/<fileKey>", so a key "abc" maps to ".../cache/print/abc".
     */
    private String getPrintCachePath(String fileKey) {
        File file = new File(String.format("%s/%s", getContext().getCacheDir(), "print"));
        if (!file.exists()) {
            file.mkdir();
        }
        return String.format("%s/%s/%s", getContext().getCacheDir(), "print", fileKey);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static void printPdf(Activity activity, String path) {
        try {
            PDFAsset pdfAsset = new PDFAsset(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", new File(path)), false);
            PDFPrintItem pdfPrintItem = new PDFPrintItem(PrintItem.ScaleType.CENTER, pdfAsset);
            PrintJobData printJobData = new PrintJobData(activity, pdfPrintItem);
            printJobData.b(pdfPrintItem);
            PrintUtil.a(activity, printJobData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
