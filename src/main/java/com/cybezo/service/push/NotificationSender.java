/*
 * Shows notifications on their channel, creating the channel on first use on Android 8 and later,
 * and hands out ids and per-message tags.
 */
package com.cybezo.service.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.cybezo.hqu.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows the app's notifications on their channels: "channel.app" for the app's own news,
 * "channel.message" for messages.
 */
public class NotificationSender {
    /**
     * Ids start at 1 and rise atomically across threads; they start over when the process
     * restarts.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);

    public static int nextNotificationId() {
        return nextId.getAndIncrement();
    }

    /**
     * The tag of a message's notifications, so that each message has its own.
     */
    public static String getNotificationTag(Context context, long messageId) {
        // Package p and message 42 give the tag p.message.42.
        return context.getPackageName() + ".message." + messageId;
    }

    /**
     * Cancels only an untagged notification with this id; a notification shown with a tag needs
     * that tag to be removed.
     */
    public static void cancel(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static void send(Context context, int id, String tag, String channelId, NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel is created once; an existing channel keeps its name and importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            // Any channel id other than channel.message gets the app channel's name.
            String name = context.getString("channel.message".equals(channelId) ? R.string.notification_channel_message : R.string.notification_channel_app);
            manager.createNotificationChannel(new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Sets the small icon on the caller's builder, replacing any icon it had.
        manager.notify(tag, id, builder.setSmallIcon(R.drawable.icon).build());
    }
}
