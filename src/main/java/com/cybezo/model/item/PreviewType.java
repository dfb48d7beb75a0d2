/*
 * Groups the preview enums; Category's names also form part of the cache file name in
 * CybezoFileCache.getPreviewFile, so renaming one leaves previews already cached unfound.
 */
package com.cybezo.model.item;

import java.io.Serializable;

/**
 * Preview kinds and states of a file.
 */
public class PreviewType {

    /**
     * The renderings that the server previews a file in: a picture fitted into 1024 or 2048
     * pixels, a PDF.
     */
    public enum Category {
        image_1024,
        image_2048,
        pdf
    }

    /**
     * The preview state of a file, as the server reports it.
     */
    public static class PreviewStatusResponse implements Serializable {
    }
}
