/*
 * Binds the header row of a share the current user started, using a ShareProcess and the shared
 * link it carries. The link's item fills the title, thumbnail, name, version and location, and the
 * process fills the status, message, serial number, time and share mode. Two optional click
 * listeners are set on the delegate from outside, and each full bind copies them onto the goto
 * area and the path label. A payload whose first entry reads "msg" refreshes only the message text
 * and leaves every other view as the last bind left it.
 */
package com.cybezo.process.share.delegate;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.hqu.R;
import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.process.share.ShareUtils;
import com.cybezo.service.permission.PermissionsManager;
import com.cybezo.widget.view.ExpandableTextView;

import java.util.List;

/**
 * 我分享的顶部信息
 */

public class OwnerShareInfoHeaderDelegate extends ListAdapterDelegate<ShareProcess> {

    /**
     * Used for inflating, looking up strings and loading thumbnails. It is kept for as long as the
     * delegate lives.
     */
    private Context context;
    /**
     * When either listener is null, a full bind attaches nothing, so the view keeps any listener
     * it already had.
     */
    private View.OnClickListener pathListener;
    private View.OnClickListener gotoListener;

    public OwnerShareInfoHeaderDelegate(Context context) {
        this.context = context;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_owner_share_info_header, viewGroup, false));
    }

    @Override
    public boolean isForViewType(@NonNull Object o) {
        // Matching is by type alone, with no check of the share's fields.
        if (o instanceof ShareProcess) {
            return true;
        }
        return false;
    }

    @Override
    protected void onBindViewHolder(@NonNull ShareProcess process, int pos, @NonNull RecyclerView.ViewHolder holder,
                                    @NonNull List<Object> payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Only the first payload is checked. Its toString is compared ignoring case, so "msg" or
        // "MSG" takes the message-only path, and any other first payload falls back to a full
        // bind.
        if (payloads.size() > 0) {
            if (payloads.get(0).toString().equalsIgnoreCase("msg")) {
                // Only the expandable message is rewritten here, and the listeners are not
                // reapplied.
                viewHolder.bindMsg(process.description);
            } else {
                viewHolder.bind(process);
                if (gotoListener != null) {
                    viewHolder.setGotoClickListener(gotoListener);
                }
                if (pathListener != null) {
                    viewHolder.setPathClickListener(pathListener);
                }
            }
        } else {
            // With no payload, the bind is the same full bind as the branch for a payload that is
            // not "msg".
            viewHolder.bind(process);
            if (gotoListener != null) {
                viewHolder.setGotoClickListener(gotoListener);
            }
            if (pathListener != null) {
                viewHolder.setPathClickListener(pathListener);
            }
        }

    }

    public void setGotoListener(View.OnClickListener gotoListener) {
        this.gotoListener = gotoListener;
    }

    public void setPathListener(View.OnClickListener pathListener) {
        this.pathListener = pathListener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        @ViewBind(id = R.id.iv_item)
        private ImageView ivItem;
        @ViewBind(id = R.id.iv_status)
        private ImageView ivStatus;
        @ViewBind(id = R.id.ll_goto)
        private View llGoto;
        @ViewBind(id = R.id.tv_title)
        private TextView tvTitle;
        @ViewBind(id = R.id.tv_status)
        private TextView tvStatus;
        @ViewBind(id = R.id.tv_item_title)
        private TextView tvItemTitle;
        @ViewBind(id = R.id.tv_serial_number)
        private TextView tvSerialNum;
        @ViewBind(id = R.id.tv_path)
        private TextView tvPath;
        @ViewBind(id = R.id.tv_item_desc)
        private TextView tvItemDesc;
        @ViewBind(id = R.id.tv_version)
        private TextView tvVersion;
        @ViewBind(id = R.id.expand_msg)
        private ExpandableTextView tvMsg;
        @ViewBind(id = R.id.tv_share_desc)
        private TextView tvShareDesc;
        @ViewBind(id = R.id.tv_share_mode)
        private TextView tvShareMode;
        @ViewBind(id = R.id.tv_share_time)
        private TextView tvShareTime;


        public ViewHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
        }

        public void bind(ShareProcess process) {
            DataTypes.SharedLink share_link = process.share_link;
            BaseItem item = share_link.item;

            // The folder or file wording depends only on the shared item's isFolder result.
            if (item.isFolder()) {
                tvTitle.setText(context.getString(R.string.I_shared_a_folder));
            } else {
                tvTitle.setText(context.getString(R.string.I_shared_a_file));
            }
            // ShareUtils sets the status icon and the status text together from the process.
            ShareUtils.bindStatus(context, process, ivStatus, tvStatus);
            tvMsg.setText(process.description);
            tvSerialNum.setText(process.serial_number);
            // created is multiplied by 1000 before formatting, so a value of 90 is passed to
            // TimeUtils as 90000.
            tvShareTime.setText(TimeUtils.formatTime(process.created * 1000L));
            // Collaborator access is checked first, the applet link second, and a plain link is
            // the fallback.
            if (share_link.access.equals(Access.collaborators.getValue())) {
                tvShareMode.setText(context.getString(R.string.share_to_colleague));
            } else if (share_link.isFromWxApplet()) {
                //微信分享
                tvShareMode.setText(context.getString(R.string.share_by_wx));
            } else {
                tvShareMode.setText(context.getString(R.string.share_by_link));
            }
            tvShareDesc.setText(ShareUtils.getShareDesc(context, share_link));


            // Both the thumbnail and the info line depend on whether the user may preview the
            // item. Each call queries PermissionsManager separately.
            ItemHolderTools.bindThumbnail(context, item, ivItem, PermissionsManager.hasPreviewPermission(item));
            tvItemTitle.setText(item.name);

            // A version of 3 shows "V3". A version of 0 or below shows the "newest" string.
            if (share_link.item_version > 0) {
                tvVersion.setText("V" + share_link.item_version);
            } else {
                tvVersion.setText(context.getString(R.string.newest));
            }


            ItemHolderTools.bindInfo(context, item, tvItemDesc, PermissionsManager.hasPreviewPermission(item));

            // With three path entries, the name at index 2 (the last one) is shown as the
            // location. An item with no path falls back to its space name. In both cases the name
            // is highlighted inside the at_where sentence in a fixed color.
            if (item.path != null && item.path.size() > 0) {
                tvPath.setVisibility(View.VISIBLE);
                String name = item.path.get(item.path.size() - 1).name;
                String str = context.getString(R.string.at_where, name);
                SpannableHelper.setHighlightText(tvPath, name, str, Color.parseColor("#5a8dff"));
            } else if (item.full_space != null) {
                tvPath.setVisibility(View.VISIBLE);
                String name = ItemHolderTools.getSpaceName(context, item.full_space);
                String str = context.getString(R.string.at_where, name);
                SpannableHelper.setHighlightText(tvPath, name, str, Color.parseColor("#5a8dff"));

            } else {
                // Holders are reused, so each branch sets visibility explicitly. GONE also removes
                // the label's space from the layout.
                tvPath.setVisibility(View.GONE);
            }
        }

        public void bindMsg(String msg) {
            tvMsg.setText(msg);
        }


        /**
         * These setters only forward the listener to the view. The delegate decides when they are
         * called.
         */
        public void setGotoClickListener(View.OnClickListener listener) {
            llGoto.setOnClickListener(listener);
        }

        public void setPathClickListener(View.OnClickListener listener) {
            tvPath.setOnClickListener(listener);
        }

    }
}
