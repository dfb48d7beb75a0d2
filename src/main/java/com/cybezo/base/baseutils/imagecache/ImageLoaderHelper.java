package com.cybezo.base.baseutils.imagecache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.cybezo.base.R;
import com.cybezo.image.listener.ImageLoadingListener;
import com.cybezo.image.target.CustomImageTarget;
import com.cybezo.model.FileType;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.net.serverconfig.ServiceConfig;

import okhttp3.HttpUrl;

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
     * Shows the server's thumbnail of a file's version, signed with the user's token; the view
     * shows defaultRes until it comes, and keeps it if it fails.
     *
     * @param folderId the folder that the file is reached through, or -1
     * @param processer hears the outcome; may be null
     */
    public void loadThumbnail(ImageView view, String fileVersionKey, long id, long folderId, int defaultRes, final ImageLoadProcesser processer) {
        HttpUrl.Builder url = HttpUrl.get(ServiceConfig.getApiUrl("file/" + id + "/thumbnail")).newBuilder()
                .addQueryParameter("file_version_key", fileVersionKey);
        if (folderId >= 0) {
            url.addQueryParameter("folder_id", String.valueOf(folderId));
        }
        LazyHeaders.Builder headers = new LazyHeaders.Builder();
        String token = SettingProvider.getAuthToken();
        if (!TextUtils.isEmpty(token)) {
            headers.addHeader("Authorization", "token " + token);
        }
        String address = url.build().toString();
        Glide.with(context).load(new GlideUrl(address, headers.build()))
                .apply(new RequestOptions().placeholder(defaultRes).error(defaultRes))
                .into(new CustomImageTarget<Drawable>(view, address, null, new ImageLoadingListener<Drawable>() {
                    @Override
                    public void onLoadingStarted(String key, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String key, View view) {
                        if (processer != null) {
                            processer.loadFailed(key);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String key, View view, Drawable resource) {
                        // a cleared load completes with null: the view keeps its placeholder
                        if (resource != null) {
                            ((ImageView) view).setImageDrawable(resource);
                            if (processer != null) {
                                processer.loadComplete(resource);
                            }
                        }
                    }
                }) {
                });
    }

    /**
     * Shows the server's thumbnail of an older version of a file: the server makes it from the
     * version that the key names.
     */
    public void loadVersionThumbnail(ImageView view, String fileVersionKey, long id, long versionId, int defaultRes) {
        loadThumbnail(view, fileVersionKey, id, -1, defaultRes, null);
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
