/*
 * Opens a PDF with PdfBox-Android and shows each page as a bitmap row in a vertical RecyclerView,
 * with a centred failure text layered over it. As in the picture preview, preview stores the
 * params, and whichever of preview or onCreateView runs second calls open. open closes any earlier
 * document, loads the new one and refreshes the page list. The page adapter and any thumbnail
 * adapter from createThumbAdapter draw pages on demand from the same document and renderer, on the
 * thread that binds them. The document stays open until the next open or onDestroy.
 */
package com.cybezo.decoder.pdf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.listener.OnPreviewStateListener;
import com.cybezo.decoder.listener.OnTouchPageListener;
import com.cybezo.decoder.thumb.PreviewItemViewHolder;
import com.cybezo.hqu.R;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.io.IOException;

/**
 * Shows a previewed PDF's pages one under another, drawn by PdfBox-Android; an encrypted one
 * opens with the password it is given. It also makes its pages' thumbnails.
 */
public class PDFDecodeFragment extends Fragment implements Previewable {
    private RecyclerView pageList;
    private TextView failText;
    private PreviewParams params;
    /**
     * The open document, or null before loading, after a failed load and after close; getPageCount
     * is then 0, so the adapters show no rows.
     */
    private PDDocument document;
    /**
     * Draws the pages of document; a new one is made on each successful open.
     */
    private PDFRenderer renderer;
    /**
     * While the text can be selected, a long press on a page copies its text.
     */
    private boolean selectable;
    private OnTouchPageListener touchPageListener;
    private OnPreviewStateListener previewStateListener;
    /**
     * One adapter lasts for the fragment's life and exists before the view, so open can always
     * notify it.
     */
    private final PageAdapter pageAdapter = new PageAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        pageList = new RecyclerView(getContext());
        pageList.setLayoutManager(new LinearLayoutManager(getContext()));
        pageList.setAdapter(pageAdapter);
        root.addView(pageList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        failText = new TextView(getContext());
        failText.setText(R.string.preview_fail);
        failText.setGravity(Gravity.CENTER);
        failText.setVisibility(View.GONE);
        root.addView(failText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (params != null) {
            open();
        }
        return root;
    }

    @Override
    public void preview(PreviewParams params) {
        this.params = params;
        if (pageList != null) {
            open();
        }
    }

    private void open() {
        // The earlier document is released first, so a repeated preview does not leave it open.
        close();
        try {
            // PdfBox-Android has to be given a context before it loads a document so that it can
            // read its bundled resources.
            PDFBoxResourceLoader.init(getContext().getApplicationContext());
            // A null password is passed as the empty string. If the load fails, an IOException
            // goes to the catch, and document stays null because close already cleared it.
            document = PDDocument.load(new File(params.getPath()), params.getPassword() == null ? "" : params.getPassword());
            renderer = new PDFRenderer(document);
            failText.setVisibility(View.GONE);
            // The list is refreshed to the new page count; the failure branch refreshes as well,
            // so the pages of the old document disappear.
            pageAdapter.notifyDataSetChanged();
            if (previewStateListener != null) {
                previewStateListener.onPreviewSuccess(getPageCount());
            }
        } catch (IOException e) {
            // The failure text covers a list that is now empty, because document is null.
            failText.setVisibility(View.VISIBLE);
            pageAdapter.notifyDataSetChanged();
            if (previewStateListener != null) {
                previewStateListener.onPreviewFailed(e);
            }
        }
    }

    private void close() {
        if (document != null) {
            try {
                // An error while closing is ignored, and the reference is cleared either way.
                document.close();
            } catch (IOException ignored) {
            }
            document = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the document when the fragment ends, whether or not a page is still shown.
        close();
    }

    @Override
    public int getPageCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    public void setSelectable(boolean enable) {
        selectable = enable;
    }

    /**
     * The page drawn to fit into width by height pixels, or null when it cannot be drawn.
     */
    private Bitmap renderPage(int page, int width, int height) {
        try {
            PDRectangle box = document.getPage(page).getCropBox();
            // The scale is the smaller of the two ratios, so the page fits both bounds. Example: a
            // 612 by 792 crop box drawn into 200 by 300 uses min(0.327, 0.379) = 0.327, which
            // gives about 200 by 259 pixels.
            return renderer.renderImage(page, Math.min(width / box.getWidth(), height / box.getHeight()));
        } catch (IOException e) {
            // Any read or draw error gives null; a page row then has no image, and a thumbnail
            // shows the loading image.
            return null;
        }
    }

    private void copyText(int page) {
        try {
            PDFTextStripper stripper = new PDFTextStripper();
            // PDFTextStripper counts pages from 1, so the zero-based position is shifted by one;
            // equal start and end pages limit the text to that single page.
            stripper.setStartPage(page + 1);
            stripper.setEndPage(page + 1);
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The text goes to the clipboard labelled "pdf"; on an IOException nothing is copied
            // and nothing is shown.
            clipboard.setPrimaryClip(ClipData.newPlainText("pdf", stripper.getText(document)));
        } catch (IOException ignored) {
        }
    }

    /**
     * Builds a thumbnail adapter over the current document. width and height set each cell's size
     * and bound each drawing, and a tap on a cell reaches itemClickListener with its position.
     */
    public RecyclerView.Adapter createThumbAdapter(final PreviewItemViewHolder.OnItemClickListener itemClickListener, final int width, final int height) {
        return new RecyclerView.Adapter<PreviewItemViewHolder>() {
            @Override
            public PreviewItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preview_image_pager_item_layout, parent, false);
                PreviewItemViewHolder holder = new PreviewItemViewHolder(view, itemClickListener);
                // Each cell's thumbnail view is given the requested pixel size, so every thumbnail
                // fills the same box.
                ViewGroup.LayoutParams params = holder.thumbView.getLayoutParams();
                params.width = width;
                params.height = height;
                holder.thumbView.setLayoutParams(params);
                return holder;
            }

            @Override
            public void onBindViewHolder(PreviewItemViewHolder holder, int position) {
                // The progress view is hidden at once, because the page is drawn synchronously in
                // this bind.
                holder.progressView.setVisibility(View.GONE);
                Bitmap thumb = renderPage(position, width, height);
                if (thumb != null) {
                    holder.thumbView.setImageBitmap(thumb);
                } else {
                    holder.thumbView.setImageResource(R.drawable.vector_preview_loading);
                }
            }

            @Override
            public int getItemCount() {
                // Reads the page count whenever the RecyclerView asks for it, so it is 0 while no
                // document is open.
                return getPageCount();
            }
        };
    }

    @Override
    public void setOnTouchPageListener(OnTouchPageListener listener) {
        touchPageListener = listener;
    }

    @Override
    public void setOnPreviewStateListener(OnPreviewStateListener listener) {
        previewStateListener = listener;
    }

    /**
     * One full-width ImageView row per page.
     */
    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView page = new ImageView(parent.getContext());
            // With adjustViewBounds and a WRAP_CONTENT height, each row takes the aspect ratio of
            // its bitmap.
            page.setAdjustViewBounds(true);
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the row.
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ImageView page = (ImageView) holder.itemView;
            // Before layout the list's width is 0, so the screen width is used. Because the height
            // bound is Integer.MAX_VALUE, only the width limits the scale: 1080 pixels on a
            // 612-point page gives a scale of about 1.76.
            int width = pageList.getWidth() > 0 ? pageList.getWidth() : getResources().getDisplayMetrics().widthPixels;
            page.setImageBitmap(renderPage(position, width, Integer.MAX_VALUE));
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touchPageListener != null) {
                        // Reports the position this row was bound with.
                        touchPageListener.onTouchPage(position);
                    }
                }
            });
            page.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (selectable) {
                        copyText(position);
                    }
                    // The long press is consumed only while selection is on; otherwise it is
                    // passed on.
                    return selectable;
                }
            });
        }

        @Override
        public int getItemCount() {
            return getPageCount();
        }
    }
}
