/*
 * Shows a loading-placeholder row whose height the LoadingElement may set. A bind applies a
 * positive height from the element. Otherwise it resets existing layout params to the
 * list_item_height dimension, so a recycled row does not keep an earlier element's height.
 */
package com.cybezo.file.folderlist.adapters.element;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.file.R;

import java.io.Serializable;
import java.util.List;

public class ItemLoadingDelegate extends ListAdapterDelegate<ItemLoadingDelegate.LoadingElement> {


    public static class LoadingItemHolder extends RecyclerView.ViewHolder {
        public LoadingItemHolder(View itemView) {
            super(itemView);
        }

    }

    public static class LoadingElement implements Serializable {
        /**
         * Height in pixels; the no-argument constructor leaves it at 0, which takes the reset
         * path.
         */
        int height;

        public LoadingElement() {
        }

        public LoadingElement(int height) {
            this.height = height;
        }
    }

    private Context context;
    private LayoutInflater inflater;

    public ItemLoadingDelegate(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new LoadingItemHolder(inflater.inflate(R.layout.folder_home_loading_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull LoadingElement item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // A height of zero or less gives the row its layout's own height back.
        if (item.height > 0) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params == null) {
                // Without params a new full-width set is created, so a height of 300 gives
                // MATCH_PARENT by 300; setLayoutParams below applies either case.
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item.height);
            } else {
                params.height = item.height;
            }
            holder.itemView.setLayoutParams(params);
        } else if (holder.itemView.getLayoutParams() != null) {
            // Reached only when params already exist; with none, the row keeps its layout height.
            holder.itemView.getLayoutParams().height = holder.itemView.getResources().getDimensionPixelSize(R.dimen.list_item_height);
            holder.itemView.requestLayout();
        }
    }

    @Override
    protected Class getDataClass() {
        return LoadingElement.class;
    }
}
