/*
 * Binds a share's status to an icon and a text, and builds a one-line description of a shared
 * link, both from string resources.
 */
package com.cybezo.process.share;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.hqu.R;
import com.cybezo.model.DataTypes;
import com.cybezo.model.process.ShareProcess;

/**
 * How the share rows show a share.
 */
public class ShareUtils {
    /**
     * Expired or closed, else invalid, else in progress; the icon and the text in one colour.
     */
    public static void bindStatus(Context context, ShareProcess process, ImageView statusView, TextView statusText) {
        int color;
        int text;
        // Expired or closed wins over invalid: a share that is both closed and invalid shows red
        // with is_expired.
        if (process.is_expired || process.is_closed) {
            color = Color.parseColor("#ff5555");
            text = R.string.is_expired;
        } else if (!process.is_valid) {
            color = Color.parseColor("#dbdcdd");
            text = R.string.is_invalid;
        } else {
            color = Color.parseColor("#00cf72");
            text = R.string.in_progress;
        }
        // mutate gives this view its own drawable state, so the tint does not spread to other
        // views that use the same drawable.
        DrawableCompat.setTint(statusView.getDrawable().mutate(), color);
        statusText.setTextColor(color);
        statusText.setText(context.getString(text));
    }

    /**
     * How long the link is open and whether it lets people download.
     */
    public static String getShareDesc(Context context, DataTypes.SharedLink link) {
        // expired_at is in seconds and is multiplied in long arithmetic through 1000L, so 86400
        // becomes 86,400,000 ms; zero or less means no deadline.
        String deadline = link.expired_at > 0
                ? context.getString(R.string.share_valid_until, TimeUtils.formatDate(link.expired_at * 1000L))
                : context.getString(R.string.share_valid_forever);
        // Joins the deadline text, " · ", and then either the download text or the preview-only
        // text.
        return deadline + " · " + context.getString(link.download_enabled ? R.string.share_download_enabled : R.string.share_preview_only);
    }
}
