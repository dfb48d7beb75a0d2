package com.hp.mss.hpprint.model;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the HP mobile print SDK (not served): what a print job prints (its scale type is
 * not read: an item fills its page).
 */
public abstract class PrintItem {
    public enum ScaleType {
        CENTER
    }

    /**
     * Writes the item as a PDF document, the form the print service takes.
     */
    public abstract void writePdf(Context context, OutputStream out) throws IOException;
}
