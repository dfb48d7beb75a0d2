package com.hp.mss.hpprint.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import com.hp.mss.hpprint.model.PrintJobData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the HP mobile print SDK (not served): hands a print job to Android's print
 * framework, which asks for the document as a PDF of the job's first item.
 */
public class PrintUtil {
    public static void a(Activity activity, PrintJobData data) {
        String name = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        PrintManager manager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        manager.print(name, new JobAdapter(name, data), null);
    }

    private static class JobAdapter extends PrintDocumentAdapter {
        private final String name;
        private final PrintJobData data;

        JobAdapter(String name, PrintJobData data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                             LayoutResultCallback callback, Bundle extras) {
            callback.onLayoutFinished(new PrintDocumentInfo.Builder(name).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                            WriteResultCallback callback) {
            try (OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                data.getItems().get(0).writePdf(data.getContext(), out);
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (IOException e) {
                callback.onWriteFailed(e.getMessage());
            }
        }
    }
}
