/*
 * Singleton that links the main process to ToolsService through Messengers. bind binds the service
 * and applies any message saved under push_message in user_sync_config storage. Once connected, it
 * sends a registration message with what 1 and clientMessenger as replyTo. ClientHandler then
 * takes messages with what 2 whose bundle holds a message, updates MessageService and notifies
 * MsgService. serviceMessenger and bound follow the connection state.
 */
package com.cybezo.tools;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.model.coredata.MessageService;
import com.cybezo.model.message.Message;
import com.cybezo.service.msg.MsgService;
import com.cybezo.storage.Storage;
import com.cybezo.storage.StorageProvider;

/**
 * 主进程的Messenger，绑定ToolsService并接收其转发的通知消息
 *
 */

public class MainProcessMessenger {
    private static MainProcessMessenger instance = new MainProcessMessenger();

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            bound = true;
            // Registration is sent on every connection, so a reconnected service receives the
            // reply messenger again.
            sendRegistration();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
            bound = false;
        }
    };

    /**
     * Handler's no-argument constructor uses the looper of the thread that loads this class, so
     * the singleton must first be touched on a thread that has a looper.
     */
    private Messenger clientMessenger = new Messenger(new ClientHandler());
    private boolean bindRequested;
    @SuppressLint("HandlerLeak")
    private class ClientHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                Bundle data = msg.getData();
                if (data != null && handleBundle(data)) {
                    return;
                }
            }
        }
    }
    Messenger serviceMessenger;
    boolean bound;

    public static MainProcessMessenger getInstance() {
        return instance;
    }

    private MainProcessMessenger() {

    }

    public void bind(Context context) {
        // Returns early only when a bind was requested and the connection is up. A call made while
        // the first bind is still pending binds again.
        if (bindRequested && bound) {
            return;
        }
        bindRequested = true;
        final Intent i = new Intent(context, ToolsService.class);
        context.bindService(i, connection, Context.BIND_AUTO_CREATE);

        // A message saved in storage is applied once and then removed, so the next bind does not
        // apply it a second time.
        Storage storage = StorageProvider.getStorage("user_sync_config");
        Message message = storage.get("push_message", Message.class);
        if (message != null) {
            MessageService.getInstance().updateMessage(message);
            storage.remove("push_message");
        }
    }

    final void sendRegistration() {
        android.os.Message msg = android.os.Message.obtain();
        msg.what = 1;
        msg.replyTo = clientMessenger;
        try {
            serviceMessenger.send(msg);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }

    private boolean handleBundle(Bundle bundle) {
        try {
            if (bundle.containsKey("message")) {
                // A value of another type under the message key makes the cast throw, and the
                // catch then returns false.
                Message message = (Message) bundle.getSerializable("message");
                MessageService.getInstance().updateMessage(message);
                ((MsgService)ARouter.getInstance().build("/msg/service/MsgServiceImpl").navigation()).onMessageUpdated(1);
                return true;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
