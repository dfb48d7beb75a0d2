/*
 * One callback that carries the page's new FileItem and nothing else.
 */
package com.cybezo.file.preview.processor;

import com.cybezo.model.item.FileItem;

/**
 * Hears a page's file item change.
 */
public interface OnPageItemUpdateListener {
    void onPageItemUpdate(FileItem item);
}
