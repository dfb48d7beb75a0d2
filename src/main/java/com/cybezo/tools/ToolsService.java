/*
 * A sticky service whose binder is ToolProcessMessenger's, so bound clients talk to its
 * MessageHandler. Each start puts the service in the foreground under notification id 13898. From
 * API 18 it also starts ToolsInnerService, which joins the foreground under the same id. One
 * second later, on a separate thread, that inner service leaves the foreground, cancels the id and
 * stops itself.
 */
package com.cybezo.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.cybezo.ext.AppDebug;

public class ToolsService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        AppDebug.log("GrayKeep", "GrayKeep --- 我被启动了 哈哈哈");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startKeepAlive();
        // START_STICKY asks the system to recreate the service after killing it; the intent may
        // then be null, which this method never reads.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return ToolProcessMessenger.getInstance().getBinder();
    }

    /**
     * 以前台服务运行；API 18 起再启动 ToolsInnerService，用同一通知 id 前台后移除该通知
     */
    private void startKeepAlive() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(13898, new Notification());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            startForeground(13898, new Notification());
            startService(new Intent(getApplicationContext(), ToolsInnerService.class));
        } else {
            // From API 24 on, a failure of either call is printed instead of escaping
            // onStartCommand.
            try {
                startForeground(13898, new Notification());
                startService(new Intent(getApplicationContext(), ToolsInnerService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class ToolsInnerService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(13898, new Notification());
            // The one-second wait runs on its own thread, so onStartCommand returns at once.
            new Thread(new ToolsInnerServiceStopper(this)).start();
            return super.onStartCommand(intent, flags, startId);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        static class ToolsInnerServiceStopper implements Runnable {
            final ToolsService.ToolsInnerService service;

            ToolsInnerServiceStopper(ToolsService.ToolsInnerService service) {
                this.service = service;
            }

            @Override
            public void run() {
                SystemClock.sleep(1000);
                // Passing true removes the notification along with the foreground state;
                // cancel(13898) below then clears the shared id as well.
                this.service.stopForeground(true);
                NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                if(manager != null) {
                    manager.cancel(13898);
                }
                this.service.stopSelf();
            }
        }
    }

}
