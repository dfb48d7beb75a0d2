/*
 * Exercises OfflineHelper's shared download queue against a local test server. The tests cover
 * enqueuing, pausing, cancelling, reloading stored records, encrypted files and network loss, plus
 * the UpdateEventPresenter that mirrors queue events onto a page item. The helper is a single
 * shared instance, so setUp and tearDown cancel everything and drop the "test" listeners to keep
 * tests apart. Progress is read from the helper's records, polled with await while the main looper
 * is idled so posted work can run. CoreData DAOs are read to check what was persisted.
 */
package com.cybezo.io.offline;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.coredata.core.CoreData;
import com.cybezo.MainActivity;
import com.cybezo.file.preview.processor.OnPageItemUpdateListener;
import com.cybezo.file.preview.processor.UpdateEventPresenter;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.item.EncryptRepretation;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.json.JSON;
import com.cybezo.model.transfer.NewOfflineRecord;
import com.cybezo.model.transfer.OfflineState;
import com.cybezo.net.NetworkException;
import com.cybezo.server.Accounts;
import com.cybezo.server.CybezoServer;
import com.cybezo.server.Files;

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
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {
    private final OfflineHelper helper = OfflineHelper.instance;
    private final Application app = RuntimeEnvironment.getApplication();
    private CybezoServer server;
    private Accounts.Account account;

    /**
     * Records, by name, the FileItem events that reach a listener about one file (a listener hears
     * every file's).
     */
    static class Events extends OfflineListener {
        final FileItem file;
        final List<String> names = new ArrayList<>();
        /**
         * The exception from the latest onError, replaced on each error and null until one
         * arrives.
         */
        Exception error;

        Events(FileItem file) {
            this.file = file;
        }

        private void add(FileItem item, String name) {
            // Only events for the watched file's id are kept. The same listener hears every file,
            // and this filter turns that stream into one file's sequence.
            if (item.getId() == file.getId()) {
                names.add(name);
            }
        }

        @Override
        public void onStart(FileItem item, boolean isOnline) {
            add(item, "start");
        }

        @Override
        public void onProcessing(FileItem item, boolean isOnline, long totalBytes, long processedBytes) {
            add(item, "processing");
        }

        @Override
        public void onDownloaded(FileItem item) {
            add(item, "downloaded");
        }

        @Override
        public void onError(FileItem item, boolean isOnline, Exception e) {
            add(item, "error");
            error = e;
        }

        @Override
        public void onCancel(FileItem item, boolean isOnline) {
            add(item, "cancel");
        }

        @Override
        public void onExisted(FileItem item) {
            add(item, "existed");
        }
    }

    /**
     * Set after the first setUp. Being static, it lets later tests loaded with this class skip the
     * sentinel wait.
     */
    private static boolean startLoadSeen;

    @Before
    public void setUp() throws Exception {
        helper.cancelAll();
        if (!startLoadSeen) {
            // the queue may have come up with this test's app: its load of the stored records
            // (none) is let land first
            NewOfflineRecord sentinel = new NewOfflineRecord();
            // The sentinel vanishing from records is taken as the sign that the stored load has
            // replaced the list. The loop gives up after 100 rounds (about 2 s) and removes the
            // sentinel either way, so it never reaches a test.
            helper.records.add(sentinel);
            for (int i = 0; i < 100 && helper.records.contains(sentinel); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            helper.records.remove(sentinel);
            startLoadSeen = true;
        }
        server = CybezoServer.start().pointApp();
        account = server.accounts.signInApp(app, server.accounts.add("li@cybezo.com", "secret", "李明"));
    }

    @After
    public void tearDown() throws Exception {
        helper.cancelAll();
        helper.removeListener("test");
        helper.removeQueueListener("test");
        server.shutdown();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Gives the condition up to 1000 rounds of 10 ms (about 10 s). Then it checks once more
        // and fails with a plain assertion error if the condition still does not hold.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private NewOfflineRecord record(FileItem item) {
        // A linear search by file id. It returns null when the file has no record, for example
        // after cancel.
        for (NewOfflineRecord record : helper.getRecords()) {
            if (record.fileItem.getId() == item.getId()) {
                return record;
            }
        }
        return null;
    }

    private NewOfflineRecord awaitState(final FileItem item, final OfflineState state) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requires both a record and the state, so a file with no record yet keeps the
                // loop waiting rather than failing.
                return record(item) != null && record(item).getState() == state;
            }
        });
        return record(item);
    }

    private FileItem file(String name, byte[] bytes) throws Exception {
        Files.File file = server.files.add(account, name, bytes);
        return JSON.parseObject(file.item.toString(), FileItem.class);
    }

    static byte[] bytes(int length) {
        byte[] bytes = new byte[length];
        // Seeded with the length, so equal lengths always give equal content, and a run repeats
        // byte for byte.
        new Random(length).nextBytes(bytes);
        return bytes;
    }

    private byte[] held(FileItem item) throws Exception {
        // Reads the whole file at the helper's cache path for the item, and throws if none is
        // there.
        return java.nio.file.Files.readAllBytes(Paths.get(helper.getFileCachePath(app, item)));
    }

    /**
     * Tells the app the network came or went, as Android does: to the receivers registered for it.
     */
    private void setNetwork(boolean connected) {
        // Sets the shadow ConnectivityManager's active network, then calls every receiver
        // registered for CONNECTIVITY_ACTION directly on the test thread. Assertions made right
        // after rely on the receivers having acted by the time this returns.
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        for (BroadcastReceiver receiver : Shadows.shadowOf(app).getReceiversForIntent(intent)) {
            receiver.onReceive(app, intent);
        }
    }

    @Test
    public void anEnqueuedFileIsDownloadedIntoItsCachePathAndKeptOffline() throws Exception {
        byte[] bytes = bytes(300_000);
        FileItem item = file("报告.pdf", bytes);
        Events events = new Events(item);
        final List<int[]> counts = new ArrayList<>();
        // Called with the waiting and active counts on each queue change; every pair is kept in
        // order.
        helper.addQueueListener("test", (waiting, active) -> counts.add(new int[]{waiting, active}));
        helper.enqueue(item, "test", events);
        // The file takes a download slot within enqueue itself, before any looper work runs.
        assertTrue(helper.isActive(item));

        NewOfflineRecord record = awaitState(item, OfflineState.completed);
        assertArrayEquals(bytes, held(item));
        // When complete, both the running count and the total equal the 300 000 bytes sent.
        assertEquals(bytes.length, record.total);
        assertEquals(bytes.length, record.current);
        assertFalse(helper.isActive(item));
        assertEquals(item.getFile_version_key(), NewOfflineItemService.instance().queryByFileId(item.getId()).file_version_key);
        assertEquals(OfflineState.completed, CoreData.getInstance().getDao(NewOfflineRecord.class).queryByKey(record.getIndex()).getState());
        assertEquals("start", events.names.get(0));
        assertTrue(events.names.contains("processing"));
        assertEquals("downloaded", events.names.get(events.names.size() - 1));
        // The second notification shows this file active with none waiting, and the last shows the
        // queue drained.
        assertArrayEquals(new int[]{0, 1}, counts.get(1));
        assertArrayEquals(new int[]{0, 0}, counts.get(counts.size() - 1));
    }

    @Test
    public void aPausedFileStaysPausedUntilEnqueuedAgain() throws Exception {
        byte[] bytes = bytes(500_000);
        FileItem item = file("paused.bin", bytes);
        FileItem next = file("next.bin", bytes(1000));
        Events events = new Events(item);
        helper.enqueue(item, "test", events);
        // This file waits behind the first, which holds the active slot.
        helper.enqueue(next);
        helper.pause(item);

        assertEquals(OfflineState.paused, record(item).getState());
        // A pause reaches the listener as "cancel", right after "start".
        assertEquals(Arrays.asList("start", "cancel"), events.names);
        // the slot goes to the next file, and the paused one's late events are not heard
        awaitState(next, OfflineState.completed);
        assertEquals(OfflineState.paused, record(item).getState());
        // No offline item is stored for a paused file.
        assertNull(NewOfflineItemService.instance().queryByFileId(item.getId()));

        helper.enqueue(item);
        awaitState(item, OfflineState.completed);
        assertArrayEquals(bytes, held(item));
    }

    @Test
    public void savedUnfinishedRecordsAreReloadedAndGoOnFromWhatTheyHold() throws Exception {
        byte[] bytes = bytes(200_000);
        FileItem item = file("resumed.bin", bytes);
        // The stored record says 120 000 of 200 000 bytes arrived, but the file holds those plus 5
        // 000 zero bytes. The expected "bytes=120000-" range and the exact final content show that
        // the resume follows the record's count, not the file's 125 000-byte length.
        save(item, 120_000, bytes.length, OfflineState.downloading, 1);
        File held = new File(helper.getFileCachePath(app, item));
        held.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(held)) {
            out.write(bytes, 0, 120_000);
            out.write(new byte[5000]);
        }
        Files.File locked = server.files.add(account, "locked.pdf", bytes(100));
        locked.encrypt("pw-of-the-server");
        FileItem encrypted = JSON.parseObject(locked.item.toString(), FileItem.class);
        // All 100 bytes are counted as held, with the state left at request_encrypt.
        save(encrypted, 100, 100, OfflineState.request_encrypt, 2);

        // what the app's start does: the stored records come back and the queue goes on
        Method load = OfflineHelper.class.getDeclaredMethod("loadRecords");
        // loadRecords is private, so it is reached by reflection.
        load.setAccessible(true);
        load.invoke(helper);
        // a file enqueued while they load keeps its record
        FileItem fresh = file("fresh.bin", bytes(1000));
        helper.enqueue(fresh);
        // Paused at once, so its only request, if any, is the one from its immediate start.
        helper.pause(fresh);
        NewOfflineRecord mine = record(fresh);
        awaitState(encrypted, OfflineState.completed);
        assertEquals(OfflineState.completed, record(item).getState());
        // The reload must not replace the record object created by this enqueue.
        assertSame(mine, record(fresh));

        RecordedRequest request = server.takeRequest();
        // fresh starts at once (the load has not ended yet), so its request may go out before its pause
        if (request.getPath().startsWith("/api/v2/file/" + fresh.getId() + "/"))
            request = server.takeRequest();
        assertEquals("/api/v2/file/" + item.getId() + "/download?file_version_key=" + item.getFile_version_key(), request.getPath());
        assertEquals("bytes=120000-", request.getHeader("Range"));
        assertArrayEquals(bytes, held(item));
        // the one whose bytes were all held only fetches its password
        assertEquals("/api/v2/file/" + locked.id() + "/encrypt_password?file_version_key=" + encrypted.getFile_version_key(), server.takeRequest().getPath());
        assertEquals("pw-of-the-server", CoreData.getInstance().getDao(EncryptRepretation.class).queryByKey(encrypted.getFile_version_key()).password);
    }

    /**
     * Writes a record straight to the store, as if kept from an earlier run. current and total say
     * how far that download got.
     */
    private void save(FileItem item, long current, long total, OfflineState state, long inqueueTime) {
        NewOfflineRecord saved = new NewOfflineRecord();
        saved.fileItem = item;
        saved.current = current;
        saved.total = total;
        saved.inqueueTime = inqueueTime;
        saved.setState(state);
        CoreData.getInstance().getDao(NewOfflineRecord.class).replaceAsync(saved);
        CoreData.getInstance().getDao(NewOfflineRecord.class).queryByKey(saved.getIndex());
    }

    @Test
    public void anEncryptedFileKeepsItsPasswordOrFailsWithoutIt() throws Exception {
        Files.File locked = server.files.add(account, "locked.pdf", bytes(5000));
        locked.encrypt("pw-of-the-server");
        FileItem item = JSON.parseObject(locked.item.toString(), FileItem.class);
        Files.File unknown = server.files.add(account, "unknown.pdf", bytes(5000));
        FileItem noPassword = JSON.parseObject(unknown.item.toString(), FileItem.class);
        // Marked encrypted locally, though the server has no password for it. This must fail with
        // item_not_found and store no offline item, while the file queued behind it still
        // completes and keeps its password.
        noPassword.is_encrypted = true;
        Events events = new Events(noPassword);
        helper.enqueue(noPassword, "test", events);
        helper.enqueue(item);

        awaitState(noPassword, OfflineState.failed);
        assertEquals(NetworkException.NetExcep.item_not_found, ((NetworkException) events.error).getExceptionType());
        assertNull(NewOfflineItemService.instance().queryByFileId(noPassword.getId()));
        awaitState(item, OfflineState.completed);
        assertEquals("pw-of-the-server", CoreData.getInstance().getDao(EncryptRepretation.class).queryByKey(item.getFile_version_key()).password);
    }

    @Test
    public void cancelDropsTheRecordAndCancelAllEmptiesTheQueue() throws Exception {
        FileItem first = file("first.bin", bytes(400_000));
        FileItem second = file("second.bin", bytes(2000));
        Events events = new Events(first);
        helper.enqueue(first, "test", events);
        helper.enqueue(second);
        // With one active slot taken, the second file waits, giving counts of one waiting and one
        // active.
        assertEquals(OfflineState.wait, record(second).getState());
        assertEquals(1, helper.getWaitingCount());
        assertEquals(1, helper.getActiveCount());
        String index = record(first).getIndex();

        helper.cancel(first);
        // cancel drops the in-memory record at once and ends the events with "cancel". The stored
        // record is checked only after the next file completes.
        assertNull(record(first));
        assertEquals("cancel", events.names.get(events.names.size() - 1));
        awaitState(second, OfflineState.completed);
        assertNull(CoreData.getInstance().getDao(NewOfflineRecord.class).queryByKey(index));

        helper.enqueue(first);
        helper.cancelAll();
        // Re-enqueued and then cleared by cancelAll, which must empty both the queue and the
        // stored records.
        assertTrue(helper.isEmpty());
        CoreData.getInstance().getDao(NewOfflineRecord.class).queryByKey(index);
        assertTrue(CoreData.getInstance().getDao(NewOfflineRecord.class).queryAll().isEmpty());
    }

    @Test
    public void aNetworkDropPausesTheDownloadAndItsReturnStartsTheOneWaitingForIt() throws Exception {
        final FileItem running = file("running.bin", bytes(400_000));
        FileItem waiting = file("waiting.bin", bytes(3000));
        helper.enqueue(running);
        // the download's events one at a time, until it is fetching bytes
        while (record(running).getState() != OfflineState.downloading) {
            if (Shadows.shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }

        setNetwork(false);
        // The drop pauses the running download before setNetwork returns.
        assertEquals(OfflineState.paused, record(running).getState());
        helper.enqueue(waiting);
        assertTrue(helper.isWaitingForNet(waiting));
        // While the network is down, the new file is held waiting for it, and the active count
        // still reads 1.
        assertEquals(1, helper.getActiveCount());

        setNetwork(true);
        awaitState(waiting, OfflineState.completed);
        // When the network returns, only the file that was waiting is started; the one paused by
        // the drop stays paused.
        assertEquals(OfflineState.paused, record(running).getState());
    }

    @Test
    public void aRefusedDownloadFailsAndTheQueueGoesOn() throws Exception {
        FileItem gone = file("gone.bin", bytes(100));
        // A version key the server does not know. The download must end with an "error" event of
        // type item_not_found, and the next file must still complete.
        gone.setFile_version_key("no-such-version");
        FileItem next = file("next.bin", bytes(100));
        Events events = new Events(gone);
        helper.enqueue(gone, "test", events);
        helper.enqueue(next);

        awaitState(gone, OfflineState.failed);
        assertEquals("error", events.names.get(events.names.size() - 1));
        assertEquals(NetworkException.NetExcep.item_not_found, ((NetworkException) events.error).getExceptionType());
        awaitState(next, OfflineState.completed);
    }

    @Test
    public void thePresenterKeepsThePageItemInStepWithItsOfflineEvents() throws Exception {
        MainActivity page = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<String> updates = new ArrayList<>();
        final FileItem item = file("page.pdf", bytes(100_000));
        UpdateEventPresenter presenter = new UpdateEventPresenter(page, new OnPageItemUpdateListener() {
            @Override
            public void onPageItemUpdate(FileItem updated) {
                // Each update is logged as name, isDownloading and local_path, so the tests can
                // match exact strings.
                updates.add(updated.getName() + " " + updated.isDownloading + " " + updated.local_path);
            }
        });
        presenter.observeOffline(item.getFile_version_key());
        helper.enqueue(item);
        await(() -> updates.contains("page.pdf false " + helper.getFileCachePath(page, item)));
        // The page item is first reported downloading with no local path, then not downloading
        // with the cache path. The FileItem handed to enqueue has its local_path filled too.
        assertTrue(updates.contains("page.pdf true null"));
        assertNotNull(item.local_path);

        presenter.cancelOffline(item.getFile_version_key());
        FileItem other = file("other.pdf", bytes(100));
        helper.enqueue(other);
        awaitState(other, OfflineState.completed);
        // Once observation is cancelled, other files' events must not reach the listener. The
        // extra idle lets any late posts land before the check.
        ShadowLooper.idleMainLooper();
        assertFalse(updates.toString().contains("other.pdf"));
    }
}
