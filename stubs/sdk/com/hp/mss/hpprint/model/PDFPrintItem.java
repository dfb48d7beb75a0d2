package com.hp.mss.hpprint.model;

import android.content.Context;

import com.hp.mss.hpprint.model.asset.PDFAsset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the HP mobile print SDK (not served): a PDF to print, read from its URI.
 */
public class PDFPrintItem extends PrintItem {
    private final PDFAsset asset;

    public PDFPrintItem(ScaleType scaleType, PDFAsset asset) {
        this.asset = asset;
    }

    @Override
    public void writePdf(Context context, OutputStream out) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(asset.getUri())) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        }
    }
}
