/*
 * Abstract RecyclerView holder for one message row inside a swipe-menu layout. The constructor
 * inflates msg_item_v2 and caches its child views once. bindMessage fills those views from a
 * Message and its most recent sub-message, cast to T. It asks the subclass for the title, the two
 * description texts, the icon and whether to show an unread count. The divider passed at bind time
 * is stored so the list decoration can read it back through getDivider. Callers wire the delete
 * and mark-as-read buttons through setActionListeners and can close the swipe menu with
 * closeSwipeMenu.
 */
package com.cybezo.msg.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.utils.ViewUtils;
import com.cybezo.model.message.Message;
import com.cybezo.msg.R;
import com.cybezo.widget.ScreenParams;
import com.cybezo.widget.view.DotView;
import com.cybezo.widget.view.SwipeMenuLayout;

/**
 * T is the sub-message type that subclasses expect. Because of erasure the casts in bindMessage
 * are unchecked, so a mismatch only fails where subclass code uses nMessage as T.
 */
public abstract class BaseMessageItemHolder<T> extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    /**
     * Replaced on every bind and handed back for any position.
     */
    private Drawable divider;
    private Context context;
    private SwipeMenuLayout swipeMenuLayout;
    private ImageView icon;
    private TextView title;
    private TextView descName;
    private TextView descInfo;
    private TextView datetime;
    private View markAsReadButton;
    private View deleteButton;
    private DotView unreadCountText;
    private View unreadDot;
    private ScreenParams screenParams;

    public BaseMessageItemHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.msg_item_v2, parent, false));
        this.context = context;
        swipeMenuLayout = itemView.findViewById(R.id.swipe_menu_layout);
        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
        datetime = itemView.findViewById(R.id.datetime);
        descName = itemView.findViewById(R.id.desc_name);
        descInfo = itemView.findViewById(R.id.desc_info);
        markAsReadButton = itemView.findViewById(R.id.btn_mark_as_read);
        deleteButton = itemView.findViewById(R.id.btn_delete);
        unreadCountText = itemView.findViewById(R.id.unread_count_text);
        unreadDot = itemView.findViewById(R.id.unread_tip);
        screenParams = new ScreenParams(context);
    }

    public void bindMessage(Message message, Drawable divider) {
        this.divider = divider;
        // The mark-as-read action is offered only while unread messages remain.
        markAsReadButton.setVisibility(message.getUnread_count() > 0 ? View.VISIBLE : View.GONE);
        Message.MessageBundle msg = null;
        // Any exception from getMost_recent_message is swallowed and leaves msg null, so every
        // subclass getter must accept a null nMessage.
        try {
            msg = message.getMost_recent_message();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a sub-message the row is filled from the message alone.
        if (msg == null) {
            AppDebug.d("BaseMessageItemHolder", "此处转换子消息失败");
        }
        title.setText(getTitle(message, (T) msg));

        datetime.setText(TimeUtils.formatTime(context.getResources(), message.getModified_at()));
        CharSequence name = getDescName(message, (T) msg);
        // TextUtils.isEmpty covers both null and "", and GONE removes the view from layout instead
        // of leaving blank space.
        if (TextUtils.isEmpty(name)) {
            descName.setVisibility(View.GONE);
        } else {
            descName.setVisibility(View.VISIBLE);
            descName.setText(name);
        }
        CharSequence info = getDescInfo(message, (T) msg);
        if (TextUtils.isEmpty(info)) {
            descInfo.setVisibility(View.GONE);
        } else {
            descInfo.setVisibility(View.VISIBLE);
            descInfo.setText(info);
        }
        // The width is in pixels. For a 1080 px screen where dpToPx returns 246, the limit is
        // (1080 - 246) / 2 = 417. Only descName gets this cap.
        int maxTextWidth = (screenParams.getScreenWidth() - ViewUtils.dpToPx(context, 82.0F)) / 2;
        descName.setMaxWidth(maxTextWidth);

        icon.setImageResource(getIconRes(message, (T) msg));

        // A row ends in one of three states: a numeric badge, a plain dot, or no marker at all.
        if (message.getUnread_count() > 0) {
            if (shouldShowUnreadCount((T) msg)) {
                unreadCountText.setVisibility(View.VISIBLE);
                // The badge is capped at 99, so 150 unread shows "99" and 7 shows "7".
                // postInvalidate asks the DotView to redraw with its new content.
                unreadCountText.setContent(String.valueOf(message.getUnread_count() > 99 ? 99 : message.getUnread_count()));
                unreadCountText.postInvalidate();
                unreadDot.setVisibility(View.GONE);
            } else {
                unreadCountText.setVisibility(View.GONE);
                unreadDot.setVisibility(View.VISIBLE);
            }
        } else {
            unreadCountText.setVisibility(View.GONE);
            unreadDot.setVisibility(View.GONE);
        }
    }

    protected abstract CharSequence getTitle(Message message, T nMessage);

    protected abstract CharSequence getDescName(Message message, T nMessage);

    protected abstract CharSequence getDescInfo(Message message, T nMessage);

    public void setActionListeners(View.OnClickListener onDeleteListener, View.OnClickListener onMarkAsReadListener) {
        markAsReadButton.setOnClickListener(onMarkAsReadListener);
        deleteButton.setOnClickListener(onDeleteListener);
    }

    public void closeSwipeMenu() {
        swipeMenuLayout.close();
    }

    @DrawableRes
    protected abstract int getIconRes(Message message, T nMessage);

    @Deprecated
    protected boolean defaultUnreadCountVisible() {
        return true;
    }

    /**
     * Subclasses override this to choose a badge or a dot per sub-message. nMessage may be null,
     * as noted in bindMessage.
     */
    protected boolean shouldShowUnreadCount(T nMessage) {
        return defaultUnreadCountVisible();
    }

    @Override
    public Drawable getDivider(int position) {
        // Returns the divider from the most recent bind, whatever position is asked for.
        return divider;
    }
}
