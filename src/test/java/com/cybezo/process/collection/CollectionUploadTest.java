/*
 * Robolectric tests that drive the shared upload helper singleton against an in-process test
 * server. Each test writes files to the app cache dir and enqueues them, then polls until the
 * server collection holds the expected items and the helper queue is empty. setUp signs in,
 * creates a collection and registers a listener that logs events as "name:state" in call order;
 * tearDown undoes that state, because the singleton outlives each test. Tests set the server's
 * partPermits semaphore to hold an upload partway, then pause it, expire tokens or addresses, cut
 * the network, cancel it, or recover it from stored rows.
 */
package com.cybezo.process.collection;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.coredata.core.CoreData;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.hqu.R;
import com.cybezo.model.transfer.CollectionUploadRecord;
import com.cybezo.model.transfer.UploadState;
import com.cybezo.net.serverconfig.ServiceConfig;
import com.cybezo.process.collection.delegate.CollectionUploadItemDelegate;
import com.cybezo.process.collection.upload.CollectionUploadHelper;
import com.cybezo.process.collection.upload.CollectionUploadListener;
import com.cybezo.server.Accounts;
import com.cybezo.server.Collections;
import com.cybezo.server.CybezoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CollectionUploadTest {
    /**
     * The upload manager's part size.
     */
    static final int PART = 256 * 1024;
    private CybezoServer server;
    private Collections.Collection collection;
    private Application app;
    /**
     * The singleton keeps its queue and listeners between tests, which is why tearDown cancels
     * everything and removes the listener.
     */
    private final CollectionUploadHelper helper = CollectionUploadHelper.INSTANCE;
    /**
     * Filled in callback order, so tests compare indexOf positions to check which upload ran
     * first.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The network test calls pointApp again after changing the server address with
        // ServiceConfig, so it is this call that aims the app at the test server.
        server = CybezoServer.start().pointApp();
        Accounts.Account account = server.accounts.signInApp(app, server.accounts.add("li@cybezo.com", "secret", "李明"));
        collection = server.collections.add(account, "季度报告");
        // The key "test" must match the one given to removeListener in tearDown, or a listener
        // from an earlier test would keep logging.
        helper.addListener("test", new CollectionUploadListener() {
            @Override
            public void onUpdated(CollectionUploadRecord record) {
                // The state name is logged, so the list holds entries such as
                // "photo.png:ready_for_upload", which the first test uses to find when the second
                // file started.
                events.add(record.fileName + ":" + record.getState());
            }

            @Override
            public void onCompleted(CollectionUploadRecord record) {
                events.add(record.fileName + ":completed");
            }

            @Override
            public void onFailed(CollectionUploadRecord record, Exception e) {
                events.add(record.fileName + ":failed");
            }

            @Override
            public void onCanceled(CollectionUploadRecord record) {
                events.add(record.fileName + ":canceled");
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The field is cleared before the release so later parts are not throttled, and 100
        // permits are more than any test's files need. Any part thread blocked on acquire can then
        // return before cancelAll and shutdown.
        Semaphore permits = server.collections.partPermits;
        server.collections.partPermits = null;
        if (permits != null)
            permits.release(100);
        helper.cancelAll();
        helper.removeListener("test");
        server.shutdown();
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep, about ten seconds in all. Each round idles the
     * main looper so callbacks posted to it run between checks; the final call checks once more
     * and fails with "timed out".
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.call());
    }

    private static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the content depend only on the length, so two arrays of the
        // same size hold the same bytes.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private String file(String name, byte[] bytes) throws Exception {
        // An existing file of the same name is overwritten. The absolute path is what the helper
        // is given.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file.getAbsolutePath();
    }

    private CollectionUploadRecord enqueue(String path) {
        helper.enqueue(collection.id, path);
        List<CollectionUploadRecord> records = helper.getRecordsByProcess(collection.id);
        // Takes the last record of the process, which is the new one only if enqueue appended it.
        // For a duplicate path, enqueue adds nothing and this returns an earlier record.
        return records.get(records.size() - 1);
    }

    private void awaitStored(final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both checks are needed, since the server may hold the item before the helper has
                // removed the finished record from its queue.
                return collection.items.size() == count && helper.isEmpty();
            }
        });
    }

    private void awaitUploaded(final CollectionUploadRecord record, final long size) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With Semaphore(1), the server takes one part and blocks the next, so this waits
                // for PART bytes. With Semaphore(0), a size of 0 means the upload has started but
                // no part was accepted.
                return record.getState() == UploadState.uploading && record.uploadedSize == size;
            }
        });
    }

    /**
     * The stored rows, once the writes queued so far are done.
     */
    private static List<CollectionUploadRecord> stored() throws Exception {
        // The private executor that runs CoreData writes is reached by reflection; get() blocks
        // until the empty task has run on it.
        Field writer = CoreData.class.getDeclaredField("writer");
        writer.setAccessible(true);
        ((ExecutorService) writer.get(CoreData.getInstance())).submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        return CoreData.getInstance().getDao(CollectionUploadRecord.class).queryAll();
    }

    @Test
    public void uploadsFilesOneAtATimeAndNotifiesWhenAllAreDone() throws Exception {
        byte[] report = bytes(2 * PART + 1000);
        byte[] photo = bytes(5000);
        CollectionUploadRecord first = enqueue(file("report.pdf", report));
        CollectionUploadRecord second = enqueue(file("photo.png", photo));
        // Only one file uploads at a time, so the second stays in wait while the first is under
        // way.
        assertEquals(UploadState.wait, second.getState());

        awaitStored(2);
        assertEquals("report.pdf", collection.items.get(0).item.get("name").getAsString());
        assertArrayEquals(report, collection.items.get(0).versions.values().iterator().next());
        assertArrayEquals(photo, collection.items.get(1).versions.values().iterator().next());
        assertEquals(UploadState.succeed, first.getState());
        // The record's fileItem is filled from the stored server item, so its id matches the
        // second collection item.
        assertEquals(collection.items.get(1).id(), second.fileItem.id);
        // the second began only once the first was done
        int firstDone = events.indexOf("report.pdf:completed");
        // firstDone must be above 0 because update events for report.pdf come before its
        // completion, and the second file's ready_for_upload must come after it.
        assertTrue(firstDone > 0 && firstDone < events.indexOf("photo.png:" + UploadState.ready_for_upload));
        List<CollectionUploadRecord> rows = stored();
        assertEquals(2, rows.size());
        assertEquals(UploadState.succeed, rows.get(0).getState());

        List<Notification> shown = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // One notification for the whole batch, not one per file.
        assertEquals(1, shown.size());
        assertEquals("征集文件上传完成", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("channel.app", shown.get(0).getChannelId());
    }

    @Test
    public void pausedUploadGoesOnFromThePartsTheServerKept() throws Exception {
        byte[] report = bytes(2 * PART + 1000);
        // One permit: the first part goes through and the second waits on the server.
        server.collections.partPermits = new Semaphore(1);
        CollectionUploadRecord record = enqueue(file("report.pdf", report));
        awaitUploaded(record, PART);

        helper.pause(record);
        assertEquals(UploadState.paused, record.getState());
        // the part already sent is taken; nothing more comes
        final Collections.Upload upload = server.collections.uploads().get(0);
        // The second part was already in flight at the pause, so releasing lets the server take it
        // and parts reaches 2.
        server.collections.partPermits.release(100);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return upload.parts == 2;
            }
        });
        // The sleep gives a third part time to arrive, so the recheck shows that the pause stopped
        // the upload.
        Thread.sleep(200);
        assertEquals(2, upload.parts);
        assertTrue(record.supportResumable());

        helper.enqueueRecord(record);
        awaitStored(1);
        // 2 kept parts plus the 1000-byte remainder gives 3, so the parts the server already held
        // were not sent again.
        assertEquals(3, upload.parts);
        assertArrayEquals(report, collection.items.get(0).versions.values().iterator().next());
    }

    @Test
    public void expiredTokenOrAddressQueuesTheUploadAgain() throws Exception {
        byte[] report = bytes(2 * PART + 1000);
        server.collections.partPermits = new Semaphore(1);
        CollectionUploadRecord record = enqueue(file("report.pdf", report));
        awaitUploaded(record, PART);
        Collections.Upload upload = server.collections.uploads().get(0);
        // The part waiting on the semaphore now meets an expired token once released.
        server.collections.expireTokens();
        server.collections.partPermits.release(100);
        // a new token goes on with the same upload
        awaitStored(1);
        // The same upload object reaches all 3 parts with no failed event, so only the token was
        // renewed.
        assertEquals(3, upload.parts);
        assertArrayEquals(report, collection.items.get(0).versions.values().iterator().next());
        assertTrue(!events.contains("report.pdf:failed"));

        server.collections.partPermits = new Semaphore(1);
        record = enqueue(file("notes.txt", report));
        awaitUploaded(record, PART);
        upload = server.collections.uploads().get(0);
        // Expired addresses make the helper open a new upload, so the old one stays at the single
        // part it took.
        server.collections.expireUrls();
        server.collections.partPermits.release(100);
        // an expired address starts a new upload
        awaitStored(2);
        assertEquals(1, upload.parts);
        assertArrayEquals(report, collection.items.get(1).versions.values().iterator().next());
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow sets the active network info; the broadcast and idleMainLooper then deliver
        // the change to receivers on the main thread.
        Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void uploadWaitingForTheNetworkGoesOnWhenItReturns() throws Exception {
        byte[] photo = bytes(5000);
        // Port 1 refuses connections, so the upload cannot reach a server at all.
        ServiceConfig.setServerAddress("http://127.0.0.1:1/");
        final CollectionUploadRecord record = enqueue(file("photo.png", photo));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both the in-memory record and the stored row must be in a waiting-for-network
                // state, and no failed event may be logged.
                return UploadState.isWaitingForNet(record.getState()) && UploadState.isWaitingForNet(stored().get(0).getState());
            }
        });
        assertTrue(!events.contains("photo.png:failed"));

        server.pointApp();
        // Going off and then on makes a connected broadcast that differs from the last one, which
        // is what resumes the waiting upload.
        setNetwork(false);
        setNetwork(true);
        awaitStored(1);
        assertArrayEquals(photo, collection.items.get(0).versions.values().iterator().next());
    }

    @Test
    public void cancelDropsRecordsFromTheQueueAndTheStore() throws Exception {
        // No permits: the first upload starts but the server never accepts a part, so it stays
        // uploading at 0 bytes.
        server.collections.partPermits = new Semaphore(0);
        CollectionUploadRecord first = enqueue(file("a.txt", bytes(100)));
        awaitUploaded(first, 0);
        // A second process id, whose files queue behind the upload already under way.
        helper.enqueue(collection.id + 1, file("b.txt", bytes(100)));
        helper.enqueue(collection.id + 1, file("c.txt", bytes(100)));
        // enqueuing a queued file again adds nothing
        helper.enqueue(collection.id + 1, file("c.txt", bytes(100)));

        // The duplicate c.txt added no record, so only b.txt and c.txt are canceled.
        List<CollectionUploadRecord> canceled = helper.cancelByProcess(collection.id + 1);
        assertEquals(2, canceled.size());
        assertEquals(UploadState.canceled, canceled.get(1).getState());
        assertEquals(1, helper.getRecordsByProcess(collection.id).size());

        // Canceling the upload under way also deletes its stored row, so the store ends empty.
        helper.cancel(first);
        assertTrue(helper.isEmpty());
        assertTrue(events.contains("a.txt:canceled"));
        assertEquals(0, stored().size());

        // canceling the started process's files lets the one waiting go on
        enqueue(file("f.txt", bytes(100)));
        helper.enqueue(collection.id + 1, file("g.txt", bytes(100)));
        CollectionUploadRecord waiting = helper.getRecordsByProcess(collection.id + 1).get(0);
        assertEquals(UploadState.wait, waiting.getState());
        helper.cancelByProcess(collection.id);
        assertTrue(waiting.getState() != UploadState.wait);

        enqueue(file("d.txt", bytes(100)));
        enqueue(file("e.txt", bytes(100)));
        helper.cancelAll();
        assertTrue(helper.isEmpty());
        assertEquals(0, stored().size());
    }

    @Test
    public void uploadsUnderWayAtTheLastStopAreQueuedAgainAtTheStart() throws Exception {
        // Rows are built by hand as a previous run might have left them: one uploading, one
        // paused, one done.
        CollectionUploadRecord interrupted = new CollectionUploadRecord(file("report.pdf", bytes(3000)), "report.pdf", collection.id);
        interrupted.state = UploadState.uploading;
        CollectionUploadRecord paused = new CollectionUploadRecord(file("photo.png", bytes(2000)), "photo.png", collection.id);
        paused.state = UploadState.paused;
        CollectionUploadRecord done = new CollectionUploadRecord(file("notes.txt", bytes(1000)), "notes.txt", collection.id);
        done.state = UploadState.succeed;
        for (CollectionUploadRecord record : Arrays.asList(interrupted, paused, done))
            CoreData.getInstance().getDao(CollectionUploadRecord.class).replaceAsync(record);
        // Waits for the three async writes so recoverRecords reads all of them.
        stored();

        // recoverRecords is private and is called through reflection.
        Method recover = CollectionUploadHelper.class.getDeclaredMethod("recoverRecords");
        recover.setAccessible(true);
        recover.invoke(helper);
        awaitStored(1);
        assertEquals("report.pdf", collection.items.get(0).item.get("name").getAsString());
        // Only the interrupted upload is queued again; after the pause, the paused and finished
        // rows still have not added items.
        Thread.sleep(200);
        assertEquals(1, collection.items.size());
    }

    @Test
    public void uploadRowPausesResumesCancelsAndThenShowsTheStoredFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        // No permits keep report.pdf uploading at 0 bytes while notes.txt waits behind it.
        server.collections.partPermits = new Semaphore(0);
        final CollectionUploadRecord record = enqueue(file("report.pdf", bytes(2048)));
        CollectionUploadRecord other = enqueue(file("notes.txt", bytes(1000)));
        awaitUploaded(record, 0);
        final ListDelegationAdapter<CollectionUploadRecord> adapter = new ListDelegationAdapter<>();
        adapter.addDelegate(new CollectionUploadItemDelegate(activity));
        adapter.getItems().addAll(Arrays.asList(record, other));
        list.setAdapter(adapter);
        // Rows are redrawn on each change, and a canceled record is taken out of the list so its
        // row disappears.
        helper.addListener("list", new CollectionUploadListener() {
            @Override
            public void onUpdated(CollectionUploadRecord record) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPaused(CollectionUploadRecord record) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCompleted(CollectionUploadRecord record) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCanceled(CollectionUploadRecord record) {
                adapter.getItems().remove(record);
                adapter.notifyDataSetChanged();
            }
        });
        Callable<View> row = new Callable<View>() {
            @Override
            public View call() {
                // Each call measures and lays out the list again at 720 by 1280, so row 0 reflects
                // the latest adapter change before it is read.
                list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 720, 1280);
                return list.findViewHolderForAdapterPosition(0).itemView;
            }
        };
        try {
            assertEquals("report.pdf", ((TextView) row.call().findViewById(R.id.upload_name)).getText().toString());
            assertEquals("暂停", ((TextView) row.call().findViewById(R.id.upload_action)).getText().toString());
            // While uploading, the action button pauses, and its label changes once the row is
            // redrawn.
            row.call().findViewById(R.id.upload_action).performClick();
            assertEquals(UploadState.paused, record.getState());
            assertEquals("已暂停", ((TextView) row.call().findViewById(R.id.upload_status)).getText().toString());
            assertEquals("继续", ((TextView) row.call().findViewById(R.id.upload_action)).getText().toString());
            // the paused one gives way to the next, which is cancelled from its row
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.upload_cancel).performClick();
            assertEquals(UploadState.canceled, other.getState());
            assertEquals(1, adapter.getItemCount());

            // Clicking the action of the paused row resumes it; the released permits then let the
            // whole file through.
            row.call().findViewById(R.id.upload_action).performClick();
            server.collections.partPermits.release(100);
            awaitStored(1);
            View stored = row.call();
            // Child 1 of the switcher is the stored-file layout that replaces the progress row.
            assertEquals(1, ((ViewSwitcher) stored.findViewById(R.id.switcher)).getDisplayedChild());
            assertEquals("report.pdf", ((TextView) stored.findViewById(R.id.album_name)).getText().toString());
            // 2048 bytes / 1024 = 2.00 KB, followed by the server item's modified time.
            assertEquals("2.00 KB, " + TimeUtils.formatTime(activity.getResources(), record.fileItem.modified_at), ((TextView) stored.findViewById(R.id.album_date)).getText().toString());
            assertEquals(View.GONE, stored.findViewById(R.id.item_more).getVisibility());
        } finally {
            // The listener is removed even when an assertion fails, so it does not outlive the
            // test on the singleton.
            helper.removeListener("list");
        }
    }
}
