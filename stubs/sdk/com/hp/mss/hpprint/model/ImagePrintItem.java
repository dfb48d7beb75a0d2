package com.hp.mss.hpprint.model;

import android.content.Context;

import com.hp.mss.hpprint.model.asset.ImageAsset;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the HP mobile print SDK (not served): a picture to print, on a page of its size.
 */
public class ImagePrintItem extends PrintItem {
    private final ImageAsset asset;

    public ImagePrintItem(ScaleType scaleType, ImageAsset asset) {
        this.asset = asset;
    }

    @Override
    public void writePdf(Context context, OutputStream out) throws IOException {
        try (PDDocument document = new PDDocument()) {
            PDImageXObject image = LosslessFactory.createFromImage(document, asset.getBitmap());
            PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.drawImage(image, 0, 0);
            }
            document.save(out);
        }
    }
}
