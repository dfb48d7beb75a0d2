/*
 * Implements the message module's service. openMessage starts MessageActivity with the message as
 * an extra. onMessageUpdated refreshes every MessageActivity still in its static set.
 */
package com.cybezo.msg;

import android.content.Context;
import android.content.Intent;

import com.cybezo.model.message.Message;
import com.cybezo.service.msg.MsgService;

/**
 * The message module's service (route /msg/service/MsgServiceImpl): opens a message on
 * MessageActivity and refreshes the shown ones when messages change.
 */
public class MsgServiceImpl implements MsgService {
    @Override
    public void init(Context context) {
    }

    @Override
    public void openMessage(Context context, Message message, boolean newTask) {
        Intent intent = new Intent(context, MessageActivity.class).putExtra("message", message);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an activity.
        if (newTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onMessageUpdated(int count) {
        // The count is ignored, and every shown page re-reads its own message from the store.
        for (MessageActivity page : MessageActivity.shown)
            page.refresh();
    }
}
