/*
 * Picks the decoder fragment from the request's file item: CybezoFileCache.isPdfItem picks the PDF
 * fragment, and every other file, picture or not, gets the image fragment. Each call returns a new
 * instance.
 */
package com.cybezo.file.preview

import com.cybezo.decoder.Previewable
import com.cybezo.decoder.image.ImageDecodeFragment
import com.cybezo.decoder.pdf.PDFDecodeFragment
import com.cybezo.io.preview.handler.LoadPreviewRequest
import com.cybezo.model.filecache.CybezoFileCache

/**
 * Makes the view that a preview is shown in: a PDF's pages, else a picture.
 */
object PreviewContainerFactory {
    fun create(request: LoadPreviewRequest): Previewable =
        if (CybezoFileCache.isPdfItem(request.fileItem)) PDFDecodeFragment() else ImageDecodeFragment()
}
