/*
 * Decodes a picture file into one ImageView fitted to the page. preview may come before or after
 * the view exists: the params are stored, and whichever of preview or onCreateView runs second
 * calls show. The picture is therefore decoded once both the view and the file are known. Success
 * reports one page, an undecodable file reports a failure, and a tap reports page 0.
 */
package com.cybezo.decoder.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.listener.OnPreviewStateListener;
import com.cybezo.decoder.listener.OnTouchPageListener;

import java.io.IOException;

/**
 * Shows a previewed picture, fitted into the page.
 */
public class ImageDecodeFragment extends Fragment implements Previewable {
    private ImageView imageView;
    private PreviewParams params;
    private OnTouchPageListener touchPageListener;
    private OnPreviewStateListener previewStateListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchPageListener != null) {
                    // The whole picture counts as page 0, matching a page count of 1.
                    touchPageListener.onTouchPage(0);
                }
            }
        });
        if (params != null) {
            // preview ran before the view existed, so the stored file is shown now.
            show();
        }
        return imageView;
    }

    @Override
    public void preview(PreviewParams params) {
        this.params = params;
        if (imageView != null) {
            show();
        }
    }

    private void show() {
        // decodeFile returns null for a file it cannot decode, and it loads the full-size bitmap
        // on the calling thread.
        Bitmap bitmap = BitmapFactory.decodeFile(params.getPath());
        if (bitmap == null) {
            if (previewStateListener != null) {
                // Failure is reported with an IOException that names the path, and the view keeps
                // whatever image it had.
                previewStateListener.onPreviewFailed(new IOException("not a picture: " + params.getPath()));
            }
            return;
        }
        imageView.setImageBitmap(bitmap);
        if (previewStateListener != null) {
            previewStateListener.onPreviewSuccess(1);
        }
    }

    @Override
    public int getPageCount() {
        // Always 1, even before a file is shown or after decoding failed.
        return 1;
    }

    @Override
    public void setOnTouchPageListener(OnTouchPageListener listener) {
        touchPageListener = listener;
    }

    @Override
    public void setOnPreviewStateListener(OnPreviewStateListener listener) {
        previewStateListener = listener;
    }
}
