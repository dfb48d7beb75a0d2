package com.hp.mss.hpprint.model.asset;

import android.net.Uri;

/**
 * Stand-in for the HP mobile print SDK (not served): a PDF to print, at a content URI.
 */
public class PDFAsset {
    private final Uri uri;

    public PDFAsset(Uri uri, boolean deleteAfterPrint) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
