/*
 * Shows a grid of file thumbnails in a RecyclerView, every cell sized to the same ImageSize. Each
 * cell shows a placeholder at once, then asks ImageLoaderHelper to fetch the thumbnail by version
 * key, item id and folder id. The list is swapped wholesale through setItems, which redraws the
 * whole grid.
 */
package com.cybezo.file.preview.imagegrid;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.baseutils.imagecache.ImageLoadProcesser;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.decoder.thumb.PreviewItemViewHolder;
import com.cybezo.file.R;
import com.cybezo.image.ImageSize;
import com.cybezo.model.item.FileItem;

import java.util.ArrayList;

public class PreviewThumbGridAdapter extends RecyclerView.Adapter {

    protected Context context;
    private ArrayList<FileItem> items = new ArrayList<>();
    private ImageSize imageSize;
    /**
     * Stays -1 when the three-argument constructor is used; it is passed unchanged to every
     * thumbnail load.
     */
    private long folderId=-1;
    private PreviewItemViewHolder.OnItemClickListener itemClickListener;
    private LayoutInflater inflater;

    public PreviewThumbGridAdapter(Context context, ImageSize imageSize,long folderId
            , PreviewItemViewHolder.OnItemClickListener itemClickListener) {
        super();
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.imageSize = imageSize;
        this.folderId=folderId;
        this.inflater = LayoutInflater.from(this.context);
    }

    public PreviewThumbGridAdapter(Context context, ImageSize imageSize
            , PreviewItemViewHolder.OnItemClickListener itemClickListener) {
        this(context,imageSize,-1,itemClickListener);
    }
    public PreviewItemViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
        // The row is inflated without a parent, so only the thumbnail view's own layout params are
        // relied on below.
        View v = inflater.inflate(R.layout.preview_image_pager_item_layout, null, false);
        PreviewItemViewHolder holder = new PreviewItemViewHolder(v, itemClickListener);
        // Every cell's thumbnail is forced to the width and height of imageSize, whatever the
        // layout file declares.
        ViewGroup.LayoutParams params = holder.thumbView.getLayoutParams();
        params.width = imageSize.getWidth();
        params.height = imageSize.getHeight();
        holder.thumbView.setLayoutParams(params);
        return holder;
    }


    public void bindViewHolder(PreviewItemViewHolder holder, int position) {
        FileItem item = items.get(position);
        // A recycled holder is reset first: progress is hidden and the placeholder replaces the
        // previous item's image until the new thumbnail arrives.
        holder.progressView.setVisibility(View.GONE);
        holder.thumbView.setImageResource(R.drawable.vector_preview_loading);
        // The callbacks are empty, so the loader's progress and failures leave the cell unchanged.
        ImageLoaderHelper.getInstance(context).loadThumbnail(holder.thumbView
                , item.getFile_version_key(),item.getId(),folderId, R.drawable.vector_preview_loading,new ImageLoadProcesser(){
                    @Override
                    public void loadProgress(int current, int total) {
                    }

                    @Override
                    public void loadFailed(String reason) {
                    }

                    @Override
                    public void loadComplete(Object data) {
                    }
                });
    }

    @Override
    public int getItemCount() {
        // A null list, which setItems accepts, counts as zero items.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only returns PreviewItemViewHolder instances.
        bindViewHolder((PreviewItemViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        return createItemViewHolder(parent, itemType);
    }

    public void setItems(ArrayList<FileItem> items) {
        // The caller's list is kept by reference, so later changes to it show only after another
        // notify.
        this.items = items;
        notifyDataSetChanged();
    }
}
