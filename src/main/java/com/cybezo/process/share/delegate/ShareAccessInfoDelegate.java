/*
 * Shows the three counters of a shared link (views, previews and total downloads) as plain numbers
 * in the access-info layout. onBindViewHolder casts the holder built by onCreateViewHolder and
 * passes the link to ViewHolder.bind. Payloads are ignored, so every bind rewrites all three
 * labels.
 */
package com.cybezo.process.share.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.hqu.R;
import com.cybezo.model.DataTypes;

import java.util.List;

public class ShareAccessInfoDelegate extends ListAdapterDelegate<DataTypes.SharedLink> {

    private Context context;


    public ShareAccessInfoDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_share_access_info, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull DataTypes.SharedLink sharedLink, int pos, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(sharedLink);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        @ViewBind(id = R.id.tv_access)
        private TextView tvAccess;
        @ViewBind(id = R.id.tv_download)
        private TextView tvDownload;
        @ViewBind(id = R.id.tv_preview)
        private TextView tvPreview;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
        }

        public void bind(DataTypes.SharedLink sharedLink) {
            // String.valueOf writes each count as its decimal text, so a view_count of 12 shows
            // "12". The download label uses download_count_total.
            tvAccess.setText(String.valueOf(sharedLink.view_count));
            tvPreview.setText(String.valueOf(sharedLink.preview_count));
            tvDownload.setText(String.valueOf(sharedLink.download_count_total));

        }

    }
}
