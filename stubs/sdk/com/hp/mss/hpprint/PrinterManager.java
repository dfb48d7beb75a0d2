package com.hp.mss.hpprint;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the HP mobile print SDK (not served), with the names this app calls: prepares a
 * PDF for printing by writing a copy without its password (through PdfBox-Android).
 */
public class PrinterManager {
    private volatile boolean cancelled;

    public interface OnUpdateListener {
        void a(int progress, int total);
    }

    /**
     * Writes the PDF at sourcePath, opened with the password, to outputPath without its
     * protection; the listener hears the steps done of two (opened, written).
     */
    public void a(String sourcePath, String outputPath, String password, OnUpdateListener listener) throws IOException {
        try (PDDocument document = PDDocument.load(new File(sourcePath), password == null ? "" : password)) {
            checkCancelled();
            listener.a(1, 2);
            document.setAllSecurityToBeRemoved(true);
            document.save(new File(outputPath));
        }
        checkCancelled();
        listener.a(2, 2);
    }

    /**
     * Cancels the preparation under way: it stops with an IOException.
     */
    public void a() {
        cancelled = true;
    }

    private void checkCancelled() throws IOException {
        if (cancelled)
            throw new IOException("cancelled");
    }
}
