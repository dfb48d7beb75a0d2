/*
 * A single shared Messenger link to another process. getBinder exposes the local Messenger, which
 * ToolsService returns from onBind. The peer registers its own Messenger by sending what 1 with
 * replyTo set, and after that sendToRemote can post bundles to it as what 2. pushMessage uses that
 * link, and when no peer is registered or the send fails, it stores the message locally instead.
 */
package com.cybezo.tools;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.cybezo.storage.Storage;
import com.cybezo.storage.StorageProvider;

public class ToolProcessMessenger {
    private static final ToolProcessMessenger instance = new ToolProcessMessenger();
    public static ToolProcessMessenger getInstance(){
        return instance;
    }
    private Messenger remoteMessenger;
    private Messenger localMessenger;
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what == 1: the remote side registers its reply messenger
            if(msg.what == 1){
                remoteMessenger = msg.replyTo;
            }
        }
    }
    private ToolProcessMessenger(){
        // The no-argument Handler binds to the current thread's Looper, so the first getInstance
        // call must come from a thread that has one, such as the main thread.
        localMessenger = new Messenger(new MessageHandler());
    }

    public IBinder getBinder(){
        return localMessenger.getBinder();
    }

    public boolean sendToRemote(Bundle data){
        if(remoteMessenger != null){
            Message msg = Message.obtain();
            msg.what=2;
            msg.setData(data);
            try {
                remoteMessenger.send(msg);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public void pushMessage(com.cybezo.model.message.Message message){
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        if(!sendToRemote(bundle)) {
            Storage storage = StorageProvider.getStorage("user_sync_config");
            //保存推送消息
            storage.putSerializable("push_message", message);
            int count = storage.getInt("unread_message_count");
            // Each undelivered message adds one to the stored unread count.
            storage.putInt("unread_message_count", count + 1);
        }
    }
}
