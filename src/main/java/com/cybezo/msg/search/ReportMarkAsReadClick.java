package com.cybezo.msg.search;

import android.view.View;

import com.cybezo.msg.R;

/**
 * Runs once the swipe menu has closed. It reports a mark-as-read click with that label and
 * position 0.
 */
class ReportMarkAsReadClick implements Runnable {
    final MarkAsReadClickListener clickListener;
    final View view;

    ReportMarkAsReadClick(MarkAsReadClickListener clickListener, View view) {
        this.clickListener = clickListener;
        this.view = view;
    }

    @Override
    public void run() {
        this.clickListener.listener.onMenuClick(this.view, this.clickListener.holder.context.getString(R.string.mark_as_read), this.clickListener.message, 0);
    }
}
