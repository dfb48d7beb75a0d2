/*
 * Robolectric tests that follow a push payload from the push services started at app launch,
 * through CybezoPush's rules and the tool-process messenger, to a notification, the main process's
 * MessageService, and the router and message pages. Every check reads Robolectric shadows of the
 * application, notification manager and job scheduler. Started services and activities wait in
 * queues that each getNext... call consumes, so the order of those calls matters. Services never
 * run by themselves here: runStartedServices drains the queue and creates each one, and await
 * polls while idling the main looper so that work posted from background threads gets handled.
 * MessageService, SettingProvider and the two messengers are singletons whose state carries across
 * the steps of a test.
 */
package com.cybezo.tools;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.MainActivity;
import com.cybezo.hqu.R;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.config.CybezoConfiguration;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.MessageService;
import com.cybezo.model.json.JSON;
import com.cybezo.model.message.Message;
import com.cybezo.msg.MessageActivity;
import com.cybezo.router.RouterActivity;
import com.cybezo.server.Accounts;
import com.cybezo.server.CybezoServer;
import com.cybezo.service.msg.MsgService;
import com.cybezo.storage.Storage;
import com.cybezo.storage.StorageProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * JSON members shared by the test payloads, written without braces so callers can splice them
     * after their own id and counts; modified_at is in seconds.
     */
    private static final String COMMENT = "\"type\":\"comment\",\"modified_at\":1500000000,\"message_content\":\"Bob：looks good\",\"most_recent_message\":{\"user_full_name\":\"Bob\",\"content\":\"looks good\"}";
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Kept so tests can read the shadow's list of posted notifications.
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app's start has bound ToolsService; the registration reaches the tool process.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Parses the message with the app's own JSON mapping, as a push body would be; for example,
     * message(11, 150) yields id 11 with unread_count 150 plus the comment fields of COMMENT.
     */
    private static Message message(long id, int unread) {
        return JSON.parseObject("{\"id\":" + id + ",\"unread_count\":" + unread + "," + COMMENT + "}", Message.class);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Tries up to 500 times, 10 ms apart, about five seconds in all, and idles the main looper
        // each round so results posted back to it get handled.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The condition is called once more, so the test fails if it still does not hold after the
        // last wait.
        assertTrue(condition.call());
    }

    /**
     * Runs the services started so far, as Android would, but ToolsService (tested on its own).
     */
    private List<String> runStartedServices() throws Exception {
        List<String> started = new ArrayList<>();
        Intent intent;
        // Each getNextStartedService call removes the intent from the shadow's queue, so the loop
        // ends once the queue is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Only the com.cybezo.tools. prefix is cut, so nested classes read like
            // GexinPush$GuixinService in the expected lists.
            started.add(intent.getComponent().getClassName().replace("com.cybezo.tools.", ""));
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // ToolsService is recorded but not created here, because the first test builds it
            // itself to check its foreground notification and inner service.
            if (type != ToolsService.class)
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
        return started;
    }

    @Test
    public void theAppStartStartsThePushServices() throws Exception {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job 10034 must be pending and run by JobKeepService, and job 10035 must be set to
        // persist across reboots.
        assertEquals(JobKeep.JobKeepService.class.getName(), scheduler.getPendingJob(10034).getService().getClassName());
        assertTrue(scheduler.getPendingJob(10035).isPersisted());
        // The expected list fixes both the count and the order: GuixinService must be started
        // twice before ToolsService and MsgIntentService.
        assertEquals(Arrays.asList("GexinPush$GuixinService", "GexinPush$GuixinService", "ToolsService", "MsgIntentService"), runStartedServices());
        // The push SDK gave the app's intent service the client id: the push token.
        await(() -> SettingProvider.getPushToken() != null);

        ToolsService tools = Robolectric.buildService(ToolsService.class).create().startCommand(0, 1).get();
        // Starting ToolsService must put it in the foreground with notification id 13898 and queue
        // ToolsInnerService, which the next line takes from the queue.
        assertEquals(13898, shadowOf(tools).getLastForegroundNotificationId());
        Intent innerIntent = shadowOf(app).getNextStartedService();
        ToolsService.ToolsInnerService inner = Robolectric.buildService(ToolsService.ToolsInnerService.class, innerIntent).create().startCommand(0, 1).get();
        // The inner service may stop only after startCommand returns, so its stop is awaited; it
        // must also leave the foreground.
        await(() -> shadowOf(inner).isStoppedBySelf());
        assertTrue(shadowOf(inner).isForegroundStopped());

        // The keep-alive job starts the push services again and schedules itself, not the boot job.
        scheduler.cancelAll();
        Parcel parcel = Parcel.obtain();
        // JobParameters has no public constructor, so one is read back from an empty Parcel; it is
        // passed only so onStartJob can be called.
        JobParameters params = JobParameters.CREATOR.createFromParcel(parcel);
        Robolectric.buildService(JobKeep.JobKeepService.class).create().get().onStartJob(params);
        assertNotNull(scheduler.getPendingJob(10034));
        assertNull(scheduler.getPendingJob(10035));
        // The job must start the same four services, in the same order, as the app start did.
        assertEquals(Arrays.asList("GexinPush$GuixinService", "GexinPush$GuixinService", "ToolsService", "MsgIntentService"), runStartedServices());
    }

    @Test
    public void aPushBecomesANotificationAndReachesTheMainProcess() throws Exception {
        // A token is required; pushRules shows that a normal push without one makes no
        // notification and reaches no message.
        SettingProvider.setAuthToken("token");
        // Drains what the app start queued, so the next drain sees only the services this push
        // starts.
        runStartedServices();
        String payload = "{\"notification_type\":\"normal\",\"id\":42,\"unread_count\":2," + COMMENT + "}";
        // Getui's connection hands the push to the SDK's service, which hands it to the app's.
        app.startService(new Intent(app, GexinPush.GuixinService.class).putExtra("payload", payload.getBytes("UTF-8")));
        runStartedServices();
        await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("channel.message", notification.getChannelId());
        assertEquals(app.getString(R.string.app_name) + app.getString(R.string.push_str_receive_comment_msg), notification.tickerText.toString());
        // Notification.when must be modified_at turned into milliseconds: 1500000000 s times 1000
        // gives 1500000000000.
        assertEquals(1500000000000L, notification.when);
        // Removing the notification must fire a broadcast whose action is the package name
        // followed by .push.notification.delete.
        assertEquals(app.getPackageName() + ".push.notification.delete", shadowOf(notification.deleteIntent).getSavedIntent().getAction());
        // Delivered to the main process.
        await(() -> MessageService.getInstance().getMessage(42) != null);
        // The unread count 2 is the payload's unread_count, carried over to the main process
        // unchanged.
        assertEquals(2, MessageService.getInstance().getMessage(42).getUnread_count());

        // A tap opens the message.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RouterActivity.class.getName(), tap.getComponent().getClassName());
        // Creating RouterActivity with the tap intent must start MessageActivity with the same
        // Message in its message extra.
        Robolectric.buildActivity(RouterActivity.class, tap).create();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(42, ((Message) opened.getSerializableExtra("message")).getId());
    }

    @Test
    public void pushRules() throws Exception {
        SettingProvider.setAuthToken("token");
        CybezoPush.onMessageReceived(app, CybezoPush.Type.getxin, "{\"notification_type\":\"register_guide\"}");
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), guide.getComponent().getClassName());
        // The guide is started from outside an activity, so it must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((guide.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        CybezoConfiguration.allowPopWindow = false;
        CybezoPush.onMessageReceived(app, CybezoPush.Type.getxin, "{\"notification_type\":\"register_guide\"}");
        // The flag is restored before the assertion runs, so later steps and tests see pop-ups
        // allowed again.
        CybezoConfiguration.allowPopWindow = true;
        assertNull(shadowOf(app).getNextStartedActivity());
        // A kind with no MessageType still reaches the main process, with no notification.
        CybezoPush.onMessageReceived(app, CybezoPush.Type.getxin, "{\"notification_type\":\"normal\",\"id\":5,\"type\":\"unknown\"}");
        // Text that is not JSON must be dropped without an exception.
        CybezoPush.onMessageReceived(app, CybezoPush.Type.getxin, "not json");
        // A payload with no notification_type must not reach MessageService, as the check on id 6
        // shows.
        CybezoPush.onMessageReceived(app, CybezoPush.Type.getxin, "{\"id\":6," + COMMENT + "}");
        // Without an auth token even a normal push, id 7 here, must be dropped.
        SettingProvider.setAuthToken(null);
        CybezoPush.onMessageReceived(app, CybezoPush.Type.getxin, "{\"notification_type\":\"normal\",\"id\":7," + COMMENT + "}");
        // Idling lets any posted delivery run before the checks; none of the pushes above may post
        // a notification.
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertNotNull(MessageService.getInstance().getMessage(5));
        assertNull(MessageService.getInstance().getMessage(6));
        assertNull(MessageService.getInstance().getMessage(7));
    }

    @Test
    public void withoutTheMainProcessAPushIsKeptUntilItBinds() throws Exception {
        Field remote = ToolProcessMessenger.class.getDeclaredField("remoteMessenger");
        remote.setAccessible(true);
        // Clearing the private remoteMessenger by reflection makes the tool process act as if the
        // main process were not bound, so pushMessage must fall back to storage.
        remote.set(ToolProcessMessenger.getInstance(), null);
        ToolProcessMessenger.getInstance().pushMessage(message(8, 1));
        ToolProcessMessenger.getInstance().pushMessage(message(9, 1));
        Storage storage = StorageProvider.getStorage("user_sync_config");
        // Storage keeps only the latest message, id 9, while unread counts add up: 1 + 1 gives 2.
        assertEquals(9, storage.get("push_message", Message.class).getId());
        assertEquals(2, storage.getInt("unread_message_count"));
        assertNull(MessageService.getInstance().getMessage(9));

        // Resetting bound lets bind run again; binding must move the stored message into
        // MessageService and clear it from storage.
        MainProcessMessenger.getInstance().bound = false;
        MainProcessMessenger.getInstance().bind(app);
        assertNotNull(MessageService.getInstance().getMessage(9));
        assertNull(storage.get("push_message", Message.class));
        ShadowLooper.idleMainLooper();
        // Once the looper runs, the tool process must hold a messenger to the main process again.
        assertNotNull(remote.get(ToolProcessMessenger.getInstance()));
    }

    @Test
    public void theMessagePageShowsTheMessageAndFollowsItsUpdates() throws Exception {
        MsgService service = (MsgService) ARouter.getInstance().build("/msg/service/MsgServiceImpl").navigation();
        // The message service is found by its ARouter path; openMessage must queue
        // MessageActivity, which the next line builds from that intent.
        service.openMessage(app, message(11, 0), true);
        MessageActivity page = Robolectric.buildActivity(MessageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // For a comment, the title is the comment menu string, the name row shows the most recent
        // sender and the info shows message_content.
        assertEquals(page.getString(R.string.menu_comment_message), ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("Bob", ((TextView) page.findViewById(R.id.desc_name)).getText().toString());
        assertEquals("Bob：looks good", ((TextView) page.findViewById(R.id.desc_info)).getText().toString());
        // With no name (a share), the info stays below the title, at its left.
        Message share = JSON.parseObject("{\"id\":12,\"type\":\"share_link\",\"message_content\":\"Ann\",\"most_recent_message\":{}}", Message.class);
        // Both ids are looked up under swipe_menu_layout so that title and info come from the same
        // row.
        View row = Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("message", share)).setup().get().findViewById(R.id.swipe_menu_layout);
        int[] title = new int[2], info = new int[2];
        row.findViewById(R.id.title).getLocationInWindow(title);
        row.findViewById(R.id.desc_info).getLocationInWindow(info);
        // The info's top must be at or below the title's bottom edge, and both must start at the
        // same x.
        assertTrue(info[1] >= title[1] + row.findViewById(R.id.title).getHeight());
        assertEquals(title[0], info[0]);
        // These checks are on the first page, whose message has unread_count 0, so the count and
        // the mark-as-read button are hidden.
        assertEquals(View.GONE, page.findViewById(R.id.unread_count_text).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btn_mark_as_read).getVisibility());
        // without a most recent message the row is filled from the message itself
        Message bare = JSON.parseObject("{\"id\":13,\"type\":\"comment\",\"message_content\":\"Cat\"}", Message.class);
        row = Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("message", bare)).setup().get().findViewById(R.id.swipe_menu_layout);
        // With no most_recent_message, the title still follows the message's type.
        assertEquals(page.getString(R.string.menu_comment_message), ((TextView) row.findViewById(R.id.title)).getText().toString());

        // The tool process sends a newer state of the message.
        ToolProcessMessenger.getInstance().pushMessage(message(11, 150));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, page.findViewById(R.id.unread_count_text).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.unread_tip).getVisibility());

        page.findViewById(R.id.btn_mark_as_read).performClick();
        // Marking as read must hide the count on the page and set the stored unread count to 0.
        assertEquals(View.GONE, page.findViewById(R.id.unread_count_text).getVisibility());
        assertEquals(0, MessageService.getInstance().getMessage(11).getUnread_count());
        page.findViewById(R.id.btn_delete).performClick();
        // Delete finishes the page at once, while removal from MessageService finishes later and
        // is awaited.
        assertTrue(page.isFinishing());
        await(() -> MessageService.getInstance().getMessage(11) == null);
    }

    /**
     * Returns the class name of the activity PushRouterActivity started for this payload, or null
     * when it started none.
     */
    private String route(String payload) throws Exception {
        PushRouterActivity router = Robolectric.buildActivity(PushRouterActivity.class, new Intent().putExtra("payload", payload)).create().get();
        // A fetch runs in the background; its answer comes back on the main thread.
        await(router::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        // Consuming the started activity here keeps the queue empty for the next call of route.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void pushRouterRoutesEachPayload() throws Exception {
        // The app is pointed at a local server; shutting it down in finally stops it even when an
        // assertion fails.
        CybezoServer server = CybezoServer.start().pointApp();
        try {
            Accounts.Account account = server.accounts.add("li@cybezo.com", "secret", "李明");
            // The message is created on the server so a signed-in fetch for its id can succeed.
            long id = server.messages.add(account, "comment", "{message_content:'Bob：hi',most_recent_message:{user_full_name:'Bob',content:'hi'}}").item.get("id").getAsLong();
            String normal = "{\"notification_type\":\"normal\",\"id\":" + id + "}";
            // Signed out, every payload, even an empty or non-JSON one, must lead to the login
            // page.
            assertEquals(UserLoginActivity.class.getName(), route(normal));
            assertEquals(UserLoginActivity.class.getName(), route("not json"));
            assertEquals(UserLoginActivity.class.getName(), route(""));
            assertEquals(UserLoginActivity.class.getName(), route("{\"notification_type\":\"register_guide\"}"));
            CybezoConfiguration.allowPopWindow = false;
            // With pop-ups blocked the register guide opens nothing, so route returns null.
            assertNull(route("{\"notification_type\":\"register_guide\"}"));
            CybezoConfiguration.allowPopWindow = true;

            server.accounts.signInApp(app, account);
            // Signed in, a fetched message opens MessageActivity; anything else, including id 1
            // here, must fall back to MainActivity.
            assertEquals(MessageActivity.class.getName(), route(normal));
            assertEquals(MainActivity.class.getName(), route("not json"));
            assertEquals(MainActivity.class.getName(), route("{\"notification_type\":\"other\"}"));
            assertEquals(MainActivity.class.getName(), route("{\"notification_type\":\"normal\",\"id\":1}"));
            SettingProvider.setAuthToken("expired");
            // A token the server rejects sends even the known message to the login page.
            assertEquals(UserLoginActivity.class.getName(), route(normal));
        } finally {
            server.shutdown();
        }
    }
}
