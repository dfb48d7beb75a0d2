package com.cybezo.msg.search;

import android.view.View;

import com.cybezo.msg.R;

/**
 * Runs once the swipe menu has closed. It reports a delete click with the delete label and
 * position 0.
 */
class ReportDeleteClick implements Runnable {
    final DeleteClickListener clickListener;
    final View view;

    ReportDeleteClick(DeleteClickListener clickListener, View view) {
        this.clickListener = clickListener;
        this.view = view;
    }

    @Override
    public void run() {
        this.clickListener.listener.onMenuClick(this.view, this.clickListener.holder.context.getString(R.string.delete), this.clickListener.message, 0);
    }
}
