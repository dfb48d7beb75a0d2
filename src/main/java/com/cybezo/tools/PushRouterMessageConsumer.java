package com.cybezo.tools;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.message.Message;
import com.cybezo.service.msg.MsgService;

import io.reactivex.functions.Consumer;

/**
 * Success callback. It opens the fetched message, or falls back to the main screen when no auth
 * token is stored.
 */
class PushRouterMessageConsumer implements Consumer {
    final PushRouterActivity activity;

    PushRouterMessageConsumer(PushRouterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object msg) throws Exception {
        handlePushMessage((Message)msg);
    }

    public void handlePushMessage(Message msg) {
        if(msg != null) {
            if(!TextUtils.isEmpty(SettingProvider.getAuthToken())) {
                // The message is recorded through the tool process messenger before it is opened.
                ToolProcessMessenger.getInstance().pushMessage(msg);
                ((MsgService) ARouter.getInstance().build("/msg/service/MsgServiceImpl").navigation()).openMessage(this.activity, msg, false);
                this.activity.finish();
            } else {
                this.activity.openMainActivity();
            }
        }
    }
}
