/*
 * Builds the row for one collection process in the user's own list: title, deadline, upload
 * progress and a colored status. onCreateViewHolder inflates the row layout, and the holder loads
 * a divider drawable once when it is created. onBindViewHolder hands the process to bindProcess,
 * which rewrites every text and tint on each bind. The holder also implements the divider
 * interface, so a ListDividerItemDecoration can ask it which drawable to draw for the row.
 */
package com.cybezo.process.collection.delegate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.hqu.R;
import com.cybezo.model.process.CollectionProcess;

import java.util.List;

/**
 * Description：我的征集item
 */

public class CollectionInfoItemDelegate extends ListAdapterDelegate<CollectionProcess> {
    private Context context;

    public CollectionInfoItemDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_my_collection, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull CollectionProcess item, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.bindProcess(item);
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
        @ViewBind(id = R.id.tv_title)
        private TextView tvTitle;
        @ViewBind(id = R.id.tv_deadline)
        private TextView tvDeadline;
        @ViewBind(id = R.id.tv_progress)
        private TextView tvProgress;
        @ViewBind(id = R.id.iv_status)
        private ImageView ivStatus;
        @ViewBind(id = R.id.tv_status)
        private TextView tvStatus;
        private View itemView;
        private Drawable divider;
        public ViewHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
            this.itemView = itemView;
            divider = ContextCompat.getDrawable(context, R.drawable.item_divider_list_manage_my_collection);
        }

        public void bindProcess(CollectionProcess process) {
            tvTitle.setText(process.name);
            // A zero or negative expired value means no deadline and shows the none string;
            // otherwise the value is scaled by 1000 before formatting, so 1500 is passed on as
            // 1500000.
            if(process.expired <= 0){
                tvDeadline.setText(context.getString(R.string.deadline_with_colon) + context.getString(R.string.none));
            }else{
                tvDeadline.setText(context.getString(R.string.deadline_with_colon) + TimeUtils.formatDate(process.expired*1000));
            }

            // With no progress object both counts show as zero, keeping the same text shape as the
            // populated case.
            if(process.progress == null){
                if (process.is_anonymous) {
                    tvProgress.setText(context.getString(R.string.has_upload, 0));
                } else {
                    tvProgress.setText(context.getString(R.string.has_upload, 0) + " · "  + context.getString(R.string.has_not_upload, 0));
                }
            }else{
                // Anonymous collections show only the uploaded count; named ones also show who has
                // not uploaded, computed as total minus finished, so total 10 and finished 4 gives
                // 4 uploaded · 6 not uploaded.
                if (process.is_anonymous) {
                    tvProgress.setText(context.getString(R.string.has_upload, process.progress.finished_count));
                } else {
                    tvProgress.setText(context.getString(R.string.has_upload, process.progress.finished_count) + " · "
                            + context.getString(R.string.has_not_upload, (process.progress.total_count - process.progress.finished_count)));
                }
            }

            // Expired or closed wins over validity: a process that is both closed and invalid
            // still reads as expired.
            if (process.is_expired || process.is_closed) {
                // mutate() gives this row its own drawable state, so tinting it does not recolor
                // the same icon in other rows that share the resource.
                DrawableCompat.setTint(ivStatus.getDrawable().mutate(), Color.parseColor("#ff5555"));
                tvStatus.setTextColor(Color.parseColor("#ff5555"));
                tvStatus.setText(context.getString(R.string.is_expired));
            } else {
                // An open process that is not valid shows the invalid label; only an open, valid
                // process is shown as in progress, with icon and text in one matching color.
                if(!process.is_valid){
                    DrawableCompat.setTint(ivStatus.getDrawable().mutate(), Color.parseColor("#dbdcdd"));
                    tvStatus.setTextColor(Color.parseColor("#dbdcdd"));
                    tvStatus.setText(context.getString(R.string.is_invalid));
                }else{
                    DrawableCompat.setTint(ivStatus.getDrawable().mutate(), Color.parseColor("#00cf72"));
                    tvStatus.setTextColor(Color.parseColor("#00cf72"));
                    tvStatus.setText(context.getString(R.string.in_progress));
                }
            }
        }

        @Override
        public Drawable getDivider(int position) {
            return divider;
        }
    }
}
