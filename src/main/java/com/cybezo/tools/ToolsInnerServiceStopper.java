package com.cybezo.tools;

import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

class ToolsInnerServiceStopper implements Runnable {
    final ToolsService.ToolsInnerService service;

    ToolsInnerServiceStopper(ToolsService.ToolsInnerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Sleeps on its own thread, so the one-second wait does not block the main thread.
        SystemClock.sleep(1000);
        this.service.stopForeground(true);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if(manager != null) {
            // Cancelling id 13898 also clears the notification ToolsService posted with the same
            // id.
            manager.cancel(13898);
        }
        this.service.stopSelf();
    }
}
