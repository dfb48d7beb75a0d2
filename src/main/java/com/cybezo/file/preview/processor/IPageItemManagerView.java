/*
 * PreviewActivity implements this: a loaded item changes nothing, and a failed one shows an error
 * toast and closes the page.
 */
package com.cybezo.file.preview.processor;

import com.cybezo.model.item.FileItem;
import com.cybezo.net.NetworkException;

/**
 * The page that hosts the previews of files: it hears when one is shown and when one cannot be
 * reached.
 */
public interface IPageItemManagerView {
    void onItemLoaded(FileItem item);

    void onItemLoadFailed(FileItem item, NetworkException exception);
}
