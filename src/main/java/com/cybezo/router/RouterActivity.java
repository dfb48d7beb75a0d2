/*
 * Routes a tapped message notification: with a message and a stored token it opens the message
 * through the message service; otherwise it opens the sign-in page.
 */
package com.cybezo.router;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.message.Message;
import com.cybezo.service.msg.MsgService;

/**
 * Opened by a tapped message notification (extra "message"): shows the message when a user is
 * signed in, else the sign-in page, and finishes.
 */
public class RouterActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Message message = (Message) getIntent().getSerializableExtra("message");
        // Both are needed: a message without a token, or a token without a message, leads to
        // sign-in.
        if (message != null && !TextUtils.isEmpty(SettingProvider.getAuthToken())) {
            ((MsgService) ARouter.getInstance().build("/msg/service/MsgServiceImpl").navigation()).openMessage(this, message, false);
        } else {
            ARouter.getInstance().build("/login/activity/UserLoginActivity").navigation(this);
        }
        // Finishes at once, so no screen of its own remains; newTask is false because this context
        // is an activity.
        finish();
    }
}
