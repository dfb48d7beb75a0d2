package com.cybezo.base.baseutils.imagecache;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cybezo.base.R;
import com.cybezo.model.FileType;

/**
 * File icons and file thumbnails.
 */
public class ImageLoaderHelper {

    private final Context context;

    private ImageLoaderHelper(Context context) {
        this.context = context;
    }

    public static ImageLoaderHelper getInstance(Context context) {
        return new ImageLoaderHelper(context);
    }

    /**
     * Stops the load that the view waits for, so that it no longer replaces what the view shows.
     */
    public void clear(ImageView view) {
        Glide.with(context).clear(view);
    }

    /**
     * The icon of a FileType.
     */
    public static int getFileIconRes(int fileType) {
        switch (fileType) {
            case FileType.IMAGE:
                return R.drawable.vector_type_file_image;
            case FileType.VIDEO:
                return R.drawable.vector_type_file_video;
            case FileType.AUDIO:
                return R.drawable.vector_type_file_audio;
            case FileType.PDF:
                return R.drawable.vector_type_file_pdf;
            case FileType.DOC:
                return R.drawable.vector_type_file_doc;
            case FileType.XLS:
                return R.drawable.vector_type_file_xls;
            case FileType.PPT:
                return R.drawable.vector_type_file_ppt;
            case FileType.TXT:
                return R.drawable.vector_type_file_txt;
            case FileType.ZIP:
                return R.drawable.vector_type_file_zip;
            default:
                return R.drawable.vector_type_file_unknown;
        }
    }
}
