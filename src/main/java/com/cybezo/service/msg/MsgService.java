package com.cybezo.service.msg;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.cybezo.model.message.Message;

/**
 * The message module's service, on route /msg/service/MsgServiceImpl.
 */
public interface MsgService extends IProvider {
    /**
     * Shows the message; newTask when the context is not an activity.
     */
    void openMessage(Context context, Message message, boolean newTask);

    /**
     * Stored messages have changed (count of them): the shown message's unread state is refreshed.
     */
    void onMessageUpdated(int count);
}
