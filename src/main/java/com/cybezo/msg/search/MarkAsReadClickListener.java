package com.cybezo.msg.search;

import android.view.View;

import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.model.message.MessageSearch;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Mark-as-read button handler. It records the click via VdsAgent, then reports it only after the
 * menu finishes closing. Without a listener, nothing else happens and the menu stays open.
 */
class MarkAsReadClickListener implements View.OnClickListener {
    final MessageSearchItemHolder holder;
    final OnSwipeMenuClickListener listener;
    final MessageSearch.BaseMessage message;

    MarkAsReadClickListener(MessageSearchItemHolder holder, OnSwipeMenuClickListener listener, MessageSearch.BaseMessage message) {
        this.holder = holder;
        this.listener = listener;
        this.message = message;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (this.listener != null) {
            this.holder.swipeMenuLayout.closeMenu(new ReportMarkAsReadClick(this, v));
        }
    }
}
