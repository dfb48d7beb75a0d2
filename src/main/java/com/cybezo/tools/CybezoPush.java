/*
 * Entry point for push handling. startPushServices schedules the keep-alive jobs and starts both
 * the push SDK and ToolsService. onTokenReceived records the push client id. onMessageReceived
 * parses each payload as JSON and either opens the register guide or, for a normal message while
 * an auth token is stored, forwards it to the tool process messenger and posts a notification.
 * Each notification opens RouterActivity when tapped and sends a package-specific broadcast when
 * dismissed, and both carry the message.
 */
package com.cybezo.tools;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cybezo.CybezoRedirector;
import com.cybezo.ext.AppDebug;
import com.cybezo.hqu.R;
import com.cybezo.model.config.CybezoConfiguration;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.json.JSON;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.router.RouterActivity;
import com.cybezo.service.push.NotificationSender;

import org.json.JSONObject;

public class CybezoPush {
    public static final String TAG = CybezoPush.class.getSimpleName();
    private static String DELETE_ACTION_SUFFIX = ".push.notification.delete";
    /**
     * The last token and its type are kept in memory for this process, in addition to being saved
     * through SettingProvider.
     */
    private static Type pushType;
    private static String pushToken;

    public enum Type {
        getxin
    }

    public static void startPushServices(Context context, String currentProcessName, boolean needJob) {
        // JobScheduler exists only from Lollipop on, so older devices skip both jobs. With needJob
        // false, as passed from the job service, only the keep-alive job is scheduled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobKeep.scheduleKeepAlive(context);
            if (needJob) {
                JobKeep.scheduleBootJob(context);
            }
        }

        GexinPush.initPush(context);

        try {
            // A failure to start the service is logged and does not undo the push setup done
            // above.
            Intent intent = new Intent(context, ToolsService.class);
            context.startService(intent);
        } catch (Exception e) {
            AppDebug.logError(TAG, "toolsService start failed", e);
        }
    }

    public static void onTokenReceived(Context context, Type type, String token) {
        AppDebug.log(TAG, "token has got : " + token);
        AppDebug.log(TAG, "token has got pushType : " + type.name());
        SettingProvider.setPushToken(token);
        CybezoPush.pushType = type;
        CybezoPush.pushToken = token;
    }

    public static void onMessageReceived(Context context, Type type, String messageContent) {
        AppDebug.log(TAG, " ===================================>>>>>>>> handleMessage json \n" + messageContent);
        try {
            JSONObject jsonObject = new JSONObject(messageContent);
            // A payload without notification_type keeps the empty string, matches neither branch
            // and is dropped. Invalid JSON is caught by the outer handler.
            String notification_type = "";
            if (jsonObject.has("notification_type")) {
                notification_type = jsonObject.getString("notification_type");
            }
            if ("register_guide".equals(notification_type)) {
                // The guide opens only when the configuration allows popup windows.
                if (CybezoConfiguration.allowPopWindow) {
                    CybezoRedirector.openRegisterGuide(context);
                }
            } else if ("normal".equals(notification_type)) {
                try {
                    Message message = JSON.parseObject(messageContent, Message.class);
                    // A message is forwarded and shown only while an auth token is stored;
                    // otherwise it is ignored.
                    if (message != null && !TextUtils.isEmpty(SettingProvider.getAuthToken())) {
                        ToolProcessMessenger.getInstance().pushMessage(message);
                        showNotification(context, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户点击通知消息的删除按钮所触发的动作
     * 动作的名称是包名（app id）+ {@link #DELETE_ACTION_SUFFIX}
     */
    public static Intent createDeleteIntent(Context context, Message msg) {
        // For a package named com.example, the action is com.example.push.notification.delete.
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + DELETE_ACTION_SUFFIX);
        intent.putExtra("message", msg);
        return intent;
    }

    public static Intent createContentIntent(Context context, Message msg) {
        Intent intent = new Intent();
        intent.setClass(context, RouterActivity.class);
        // NEW_TASK allows starting the activity from a non-activity context, and CLEAR_TOP clears
        // any activities above an existing RouterActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("message", msg);
        return intent;
    }

    private static synchronized void showNotification(Context context, Message msg) {
        try {
            String tickerText = "";
            String target = context.getResources().getString(R.string.app_name);
            // The ticker is the app name followed by a text for the message type, and types
            // without a case keep an empty ticker. A type name that is not in MessageType makes
            // valueOf throw, and the catch below then skips the notification.
            switch (MessageType.valueOf(msg.getType())) {
                case review:
                    tickerText = target + context.getResources().getString(R.string.push_str_receive_review_msg);
                    break;
                case comment:
                    tickerText = target + context.getResources().getString(R.string.push_str_receive_comment_msg);
                    break;
                case share_link:
                    tickerText = target + context.getResources().getString(R.string.push_str_receive_share_msg);
                    break;
                case collab:
                    tickerText = target + context.getResources().getString(R.string.push_str_receive_collab_msg);
                    break;
                case process_collection:
                    tickerText = target + context.getResources().getString(R.string.push_str_receive_collection_msg);
                    break;
                case process_collection_notice:
                    tickerText = target + context.getResources().getString(R.string.push_str_receive_collection_msg);
                    break;
                case behavior_review:
                    tickerText = target + context.getResources().getString(R.string.push_str_receive_behavior_review_msg);
                    break;
            }
            // The same id is the request code for both pending intents, so FLAG_UPDATE_CURRENT
            // only replaces an intent built for this same notification id.
            int notificationId = NotificationSender.nextNotificationId();
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, createContentIntent(context, msg), PendingIntent.FLAG_UPDATE_CURRENT);
            Intent deleteIntent = createDeleteIntent(context, msg);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            // modified_at is multiplied by a long 1000, turning seconds into milliseconds without
            // int overflow. For example, 1,500,000,000 becomes 1,500,000,000,000.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel.message")
                    .setLargeIcon(bitmap)
                    .setTicker(tickerText)
                    .setWhen(msg.getModified_at() * 1000L)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentText(msg.getMessage_content())
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setNumber(1)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setDeleteIntent(PendingIntent.getBroadcast(context, notificationId, deleteIntent, 0));
            // The channel id passed here matches the one given to the builder.
            NotificationSender.send(
                    context,
                    notificationId,
                    NotificationSender.getNotificationTag(context, msg.getId()),
                    "channel.message",
                    notificationBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
