/*
 * Receives push SDK events and passes them to CybezoPush. A non-empty client id becomes the push
 * token. A transmitted message's payload is decoded as text and handled as a message, and then its
 * client id is reported as the token too. The pid, online-state, command-result and notification
 * callbacks do nothing.
 */
package com.cybezo.tools;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 个推获取消息的服务
 */
public class MsgIntentService extends GTIntentService {
    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        if (!TextUtils.isEmpty(clientId)) {
            CybezoPush.onTokenReceived(context, CybezoPush.Type.getxin, clientId);
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        byte[] payload = gtTransmitMessage.getPayload();

        if (payload != null) {
            // Without a charset argument, the bytes are decoded with the platform default charset,
            // which is UTF-8 on Android.
            String data = new String(payload);
            CybezoPush.onMessageReceived(context, CybezoPush.Type.getxin, data);
        }

        // The client id carried by each message is reported again, so the stored token follows the
        // most recent id.
        String clientId = gtTransmitMessage.getClientId();
        if (!TextUtils.isEmpty(clientId)) {
            CybezoPush.onTokenReceived(context, CybezoPush.Type.getxin, clientId);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }
}
