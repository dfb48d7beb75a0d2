/*
 * Builds one list row for each share the user made, showing version, item name, share time,
 * status, description and, on the pro plan, a progress line. The plan is read once when the
 * delegate is constructed, and the row's holder decides whether the progress line appears. The
 * holder also implements the divider interface, so ListDividerItemDecoration can ask each row for
 * the divider it draws.
 */
package com.cybezo.process.share.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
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
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.user.EnterpriseInfo;
import com.cybezo.process.share.ShareUtils;

import java.util.List;

/**
 * 我分享的消息item
 */

public class ShareInfoItemDelegate extends ListAdapterDelegate<ShareProcess> {
    private Context context;
    /**
     * This is fixed at construction, so a plan change afterwards is not seen until a new delegate
     * is made.
     */
    private boolean isProPlan;

    public ShareInfoItemDelegate(Context context) {
        this.context = context;
        // Reads the cached user's enterprise plan type, so the cached user info and enterprise
        // must exist when this is constructed.
        isProPlan = EnterpriseInfo.FuncType.isType(AppDataCache.getUserInfo().getEnterprise().plan_functional_type, EnterpriseInfo.FuncType.pro);
    }

    @Override
    public boolean isForViewType(@NonNull Object o) {
        if (o instanceof ShareProcess) {
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_my_share, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ShareProcess shareProcess, int pos, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(shareProcess);
    }


    private class ViewHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
        @ViewBind(id = R.id.tv_status)
        private TextView tvStatus;
        @ViewBind(id = R.id.iv_status)
        private ImageView ivStatus;
        @ViewBind(id = R.id.tv_version)
        private TextView tvVersion;
        @ViewBind(id = R.id.tv_name)
        private TextView tvName;
        @ViewBind(id = R.id.tv_time)
        private TextView tvTime;
        @ViewBind(id = R.id.tv_desc)
        private TextView tvDesc;
        @ViewBind(id = R.id.tv_progress)
        private TextView tvProgress;

        private Drawable dividerDrawable;


        public ViewHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
            // The drawable is loaded once per holder and reused for every bind.
            dividerDrawable = ContextCompat.getDrawable(context, R.drawable.item_divider_list_manage_my_collection);

        }

        public void bind(ShareProcess process) {
            DataTypes.SharedLink sharedLink = process.share_link;
            // A version of 3 shows "V3". A version of 0 or below shows the "newest" string.
            if (sharedLink.item_version > 0) {
                tvVersion.setText("V" + sharedLink.item_version);
            } else {
                tvVersion.setText(context.getString(R.string.newest));
            }

            //共享标题
            tvName.setText(sharedLink.item
                    .name);
            // created is scaled from seconds to milliseconds (for example 5 becomes 5000), and the
            // formatted time is inserted into the share_at sentence.
            tvTime.setText(context.getString(R.string.share_at, TimeUtils.formatTime(process.created * 1000L)));

            //设置状态
            ShareUtils.bindStatus(context, process, ivStatus, tvStatus);

            tvDesc.setText(ShareUtils.getShareDesc(context, sharedLink));
            // Outside the pro plan, or for an applet link, the progress line is hidden and binding
            // stops here. Because holders are reused, the line must be made visible again further
            // down.
            if (!isProPlan || sharedLink.isFromWxApplet()) {
                tvProgress.setVisibility(View.GONE);
                return;
            }
            //pro版本
            tvProgress.setVisibility(View.VISIBLE);
            // With no progress data, a collaborator share shows 0 received and 0 not received. A
            // link share still shows its own view, preview and download counts.
            if (process.progress == null) {
                if (sharedLink.access.equals(Access.collaborators.getValue())) {
                    tvProgress.setText(context.getString(R.string.has_received, 0) + "   ·   " + context.getString(R.string.has_not_received, 0));
                } else {
                    tvProgress.setText(context.getString(R.string.has_access, sharedLink.view_count) + "   ·   "
                            + context.getString(R.string.has_view, sharedLink.preview_count) + "   ·   " + context.getString(R.string.has_save_or_download, sharedLink.download_count_total));
                }
                return;
            }

            if (sharedLink.access.equals(Access.collaborators.getValue())) {
                // The not-received count is total minus finished. For example, a total of 10 with
                // 4 finished shows 4 received and 6 not received.
                tvProgress.setText(context.getString(R.string.has_received, process.progress.finished_count) + "   ·   " + context.getString(R.string.has_not_received, process.progress.total_count - process.progress.finished_count));
            } else {
                tvProgress.setText(context.getString(R.string.has_access, sharedLink.view_count) + "   ·   "
                        + context.getString(R.string.has_view, sharedLink.preview_count) + "   ·   " + context.getString(R.string.has_save_or_download, sharedLink.download_count_total));
            }


        }

        /**
         * The index is ignored, so every row gets the same divider.
         */
        @Override
        public Drawable getDivider(int i) {
            return dividerDrawable;
        }
    }
}
