/*
 * Tests the file version history page against a local test server that setUp starts, points the
 * app at and signs an owner into, and that tearDown shuts down. Each test seeds files and versions
 * on that server and then opens FileHistoryVersionActivity with the file's item in the "ItemInfo"
 * extra. awaitRows pumps the main looper and forces a layout until the list shows the expected
 * rows. text reads a row's field, or null when that field is hidden. The last test checks the
 * presenter's version numbering on its own, without the server.
 */
package com.cybezo.file.folderlist.originversion;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.file.R;
import com.cybezo.file.preview.PreviewActivity;
import com.cybezo.io.preview.handler.LoadPreviewRequest;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.json.JSON;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryVersionTest {
    private CybezoServer server;
    private Accounts.Account owner;

    @Before
    public void setUp() throws Exception {
        server = CybezoServer.start().pointApp();
        owner = server.accounts.signInApp(RuntimeEnvironment.getApplication(), server.accounts.add("li@cybezo.com", "secret", "李明"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Converts the server's item JSON into a FileItem, the object the activity reads from
     * "ItemInfo". setup() runs the activity through resume, so its first load has already been
     * requested when this returns.
     */
    private FileHistoryVersionActivity open(Files.File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileHistoryVersionActivity.class)
                .putExtra("ItemInfo", JSON.parseObject(file.item.toString(), FileItem.class));
        ActivityController<FileHistoryVersionActivity> controller = Robolectric.buildActivity(FileHistoryVersionActivity.class, intent).setup();
        return controller.get();
    }

    private static RecyclerView awaitRows(FileHistoryVersionActivity activity, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Polls at most 200 times with 20 ms sleeps, about 4 s. It stops only when both the
        // adapter count and the laid-out child count match. The explicit 720×1280 measure and
        // layout are needed because nothing else lays out the view here, and without them
        // getChildCount stays at zero.
        for (int i = 0; i < 200 && (list.getAdapter().getItemCount() != count || list.getChildCount() != count); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
        }
        assertEquals(count, list.getChildCount());
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        TextView view = list.getChildAt(row).findViewById(id);
        // Returns null for GONE or INVISIBLE views, so assertNull on this result means the field
        // is not shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void versionsAreListedNewestFirstAndOpenAsPreviews() throws Exception {
        Accounts.Account editor = server.accounts.add("wang@cybezo.com", "secret", "王芳");
        Files.File file = server.files.add(owner, "plan.txt", "one".getBytes("UTF-8"));
        // addVersion returns the new version's key, which the preview request is later checked
        // against.
        String second = server.files.addVersion(file, "second".getBytes("UTF-8"), editor, "改了标题");
        // The remark is the literal four-letter text "null", which the page must treat as no
        // remark.
        server.files.addVersion(file, "third!".getBytes("UTF-8"), owner, "null");
        FileHistoryVersionActivity activity = open(file);
        assertEquals(activity.getString(R.string.originversion), ((TextView) activity.findViewById(R.id.action_title)).getText().toString());

        RecyclerView list = awaitRows(activity, 3);
        // Rows run newest first while numbers count up from the oldest, so with three versions row
        // 0 is V3 and row 2 is V1.
        assertEquals("V3", text(list, 0, R.id.tv_version));
        assertEquals("V2", text(list, 1, R.id.tv_version));
        assertEquals("V1", text(list, 2, R.id.tv_version));
        assertEquals(activity.getString(R.string.current_version), text(list, 0, R.id.tv_current));
        assertNull(text(list, 1, R.id.tv_current));
        assertEquals("（王芳）", text(list, 1, R.id.tv_editor));
        assertEquals("备注：改了标题", text(list, 1, R.id.tv_remark));
        assertNull("the remark \"null\" is none", text(list, 0, R.id.tv_remark));
        // "second" is 6 bytes of UTF-8, so V2's size reads "6 B".
        assertEquals("6 B", text(list, 1, R.id.tv_item_size));
        assertEquals("plan.txt", text(list, 2, R.id.tv_item_name));
        assertNull(text(list, 0, R.id.tv_hint_info));

        // an older version opens in the preview page through the preview service
        list.getChildAt(1).performClick();
        // getNextStartedActivity removes the intent it returns, so the later null check sees only
        // what the second click started.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), started.getComponent().getClassName());
        LoadPreviewRequest request = (LoadPreviewRequest) started.getSerializableExtra(PreviewActivity.EXTRA_REQUEST);
        // The request carries V2's own version key and number 2, not the file's current version,
        // while keeping the file's id.
        assertEquals(second, request.getFileItem().getFile_version_key());
        assertEquals(2, request.getFileVersion().version);
        assertEquals(file.id(), request.getFileItem().id);

        // the current version is the page the user came from
        list.getChildAt(0).performClick();
        // Tapping the newest row starts nothing and only finishes the page.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pullingDownReloadsTheVersions() throws Exception {
        Files.File file = server.files.add(owner, "notes.txt", "one".getBytes("UTF-8"));
        FileHistoryVersionActivity activity = open(file);
        RecyclerView list = awaitRows(activity, 1);
        // With a single version the row shows the only-one-version hint.
        assertEquals(activity.getString(R.string.only_one_version_hint), text(list, 0, R.id.tv_hint_info));

        server.files.addVersion(file, "two".getBytes("UTF-8"), owner, "第二版");
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        // Refreshing is set first so the final isFalse check proves the reload turned the spinner
        // off.
        refresh.setRefreshing(true);
        // The swipe gesture can't be simulated here, so the private listener field is read by
        // reflection and its onRefresh is called directly, as the gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        list = awaitRows(activity, 2);
        assertEquals("V2", text(list, 0, R.id.tv_version));
        assertNull(text(list, 0, R.id.tv_hint_info));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void versionNumbersCountFromTheOldest() {
        // The activity is built but never set up, and the second argument is null, so only the
        // presenter's pure list lookups are exercised.
        HistoryVersionEventPresenter presenter = new HistoryVersionEventPresenter(
                Robolectric.buildActivity(FileHistoryVersionActivity.class, new Intent().putExtra("ItemInfo", new FileItem())).get(), null);
        List<DataTypes.FileVersion> versions = new ArrayList<>();
        // Keys are listed newest first, "c" then "b" then "a", matching the order the page
        // receives.
        for (String key : new String[]{"c", "b", "a"}) {
            DataTypes.FileVersion version = new DataTypes.FileVersion();
            version.file_version_key = key;
            versions.add(version);
        }
        // The first (newest) of three gets number 3 and the last gets 1.
        assertEquals(3, presenter.getVersionNumber(versions.get(0), versions));
        assertEquals(1, presenter.getVersionNumber(versions.get(2), versions));
        assertEquals("b", presenter.getVersionAt(2, versions).file_version_key);
        assertEquals("c", presenter.getVersionAt(3, versions).file_version_key);
        // Numbers outside 1..size, here 0 and 4, give null rather than an exception.
        assertNull(presenter.getVersionAt(0, versions));
        assertNull(presenter.getVersionAt(4, versions));
    }
}
