/*
 * Robolectric tests of the file-list delegates. Bookmark, recent, offline and title rows are bound
 * into a RecyclerView, their texts, icons, tags and swipe menus are read back, and taps, swipes
 * and menu clicks are replayed with real touch events. setUp stores a contact through
 * SettingProvider, and doing so also creates the activity and list that show and layout use. Every
 * listener appends to the shared heard list, so each test can compare the order of callbacks.
 * Offline state is written through CoreData, and the write is awaited before rows are bound.
 */
package com.cybezo.file;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.coredata.core.CoreData;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.common.swipedelegate.SwipeViewHolder;
import com.cybezo.base.dialog.bottomsliding.DepartmentFolderTitleHolder;
import com.cybezo.base.dialog.bottomsliding.ItemMoreMenuTitleHolder;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.file.bookmark.delegate.BookMarkCommonItemDelegate;
import com.cybezo.file.bookmark.delegate.BookMarkDepartmentDelegate;
import com.cybezo.file.bookmark.delegate.BookMarkExternalCoactorDelegate;
import com.cybezo.file.bookmark.delegate.BookMarkFolderFileDelegate;
import com.cybezo.file.folderlist.adapters.delegates.OfflineItemDelegate;
import com.cybezo.file.folderlist.adapters.delegates.RecentUseDelegate;
import com.cybezo.file.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.RecentItem;
import com.cybezo.model.json.JSON;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.model.user.Department;
import com.cybezo.model.user.EnterpriseInfo;
import com.cybezo.model.user.User;
import com.cybezo.model.user.UserInfo;
import com.cybezo.model.zip.ZipInnerItem;
import com.cybezo.service.permission.PermissionsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileRowsTest {

    /**
     * Created lazily by activity(), together with list, and at most once per test instance.
     */
    private Activity activity;
    private RecyclerView list;
    /**
     * Callback log with entries such as menu:data, tap:name@position and long:name, in the order
     * the callbacks fired.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // setContact needs a Context, so activity() is first called here, before any test body
        // runs. The JSON gives the contact an id, a name and an enterprise.
        SettingProvider.setContact(activity(), JSON.parseObject("{\"id\":1,\"name\":\"me\",\"space_department_status\":1,"
                + "\"enterprise\":{\"id\":1,\"name\":\"Cybezo\",\"is_collab_hide_full_path\":false}}", UserInfo.class));
    }

    private Activity activity() {
        // The null check makes later activity() calls in a test return the same activity and list.
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            activity.setContentView(list);
        }
        return activity;
    }

    /**
     * Items are appended before setAdapter, so the first layout pass binds them without a change
     * notification.
     */
    private <T> void show(ListDelegationAdapter<T> adapter, T... items) {
        adapter.getItems().addAll(Arrays.asList(items));
        list.setAdapter(adapter);
        layout();
    }

    private void layout() {
        // The fixed 720x4000 size lays out every row of these tests at once, so each holder can be
        // found by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        // Runs any tasks posted to the main looper during binding, so posted row updates are in
        // place before the assertions.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private SwipeViewHolder row(int position) {
        // Every delegate used here yields a SwipeViewHolder, so the cast holds; a position outside
        // the layout gives null.
        return (SwipeViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        return Shadows.shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Child 0 of the item view is the row content and children 1 onward are the swipe-menu labels
     * in display order, which is why the loop starts at 1.
     */
    private static List<String> menu(SwipeViewHolder row) {
        List<String> labels = new ArrayList<>();
        ViewGroup layout = (ViewGroup) row.itemView;
        for (int i = 1; i < layout.getChildCount(); i++) {
            labels.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    /**
     * Taps menu item i and lets the menu close, after which the tap is reported.
     */
    private static void tapMenu(SwipeViewHolder row, int i) {
        ((ViewGroup) row.itemView).getChildAt(i + 1).performClick();
        // 500ms of looper time lets the menu finish closing; the assertions show the click
        // reaching the listener only after this.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * A finger's tap at the row's start, where its content is.
     */
    private static void tap(SwipeViewHolder row) {
        // Down and up at (100, 20), 50ms apart, stay on the content and are short enough to count
        // as a tap, not a long press.
        long t = SystemClock.uptimeMillis();
        row.itemView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        row.itemView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 20, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drags the row 300px to the left; true when that opened its menu.
     */
    private static boolean swipeOpens(SwipeViewHolder row) {
        View view = row.itemView;
        long t = SystemClock.uptimeMillis();
        // The finger goes from x=600 to 300 in two moves, a 300px drag to the left across the row.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 450, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 300, 20, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A positive scrollX means the content slid aside to reveal the menu.
        boolean open = view.getScrollX() > 0;
        // Scrolling back to 0 keeps later taps on the content, whatever the swipe did.
        view.scrollTo(0, 0);
        return open;
    }

    /**
     * 2048 bytes gives the 2.00 KB text. The fixed modified_at is checked only up to the first
     * digit of the day, so the host's time zone does not change the result.
     */
    private static FileItem file(long id, String name, String... permissions) {
        FileItem file = new FileItem();
        file.id = id;
        file.name = name;
        file.size = 2048;
        file.modified_at = 1552008600L;
        file.permissions = Arrays.asList(permissions);
        return file;
    }

    /**
     * replaceAsync returns before the write lands, so queryByKey is polled every 10ms until the
     * offline record exists; rows bound after that show the offline tag.
     */
    private static void keepOffline(FileItem file) throws InterruptedException {
        NewOfflineItem offline = new NewOfflineItem();
        offline.setFileItem(file);
        CoreData.getInstance().getDao(NewOfflineItem.class).replaceAsync(offline);
        while (CoreData.getInstance().getDao(NewOfflineItem.class).queryByKey(file.id) == null) {
            Thread.sleep(10);
        }
    }

    private static BookMarkItem bookmark(BookMarkType type, boolean top) {
        // Only type and is_top are set; each test fills in the target fields the row reads.
        BookMarkItem item = new BookMarkItem();
        item.type = type;
        item.is_top = top;
        return item;
    }

    private <T> OnSwipeMenuClickListener<T> menuListener() {
        return new OnSwipeMenuClickListener<T>() {
            @Override
            public void onMenuClick(View view, String menu, T data, int position) {
                // Uses the data's toString, so expectations such as the one built with own compare
                // with the same text.
                heard.add(menu + ":" + data);
            }
        };
    }

    @Test
    public void bookmarkRowsShowTheirTargetTopTagAndSwipeMenu() throws Exception {
        activity();
        // A pinned own bookmark with item_count 3 is expected to show the personal-space name, a
        // count of 3 in tv_desc, the top tag and an unpin entry in its menu.
        BookMarkItem own = bookmark(BookMarkType.own, true);
        own.own = new BookMarkItem.Data();
        own.own.item_count = 3;
        BookMarkItem forbiddenOwn = bookmark(BookMarkType.own, false);
        // Forbidden but not pinned: tv_desc shows the no-permission text and the menu offers pin
        // instead of unpin.
        forbiddenOwn.is_forbidden = true;
        BookMarkItem collab = bookmark(BookMarkType.collab, false);
        BookMarkItem department = bookmark(BookMarkType.department, false);
        department.department = new Department();
        department.department.name = "研发部";
        BookMarkItem user = bookmark(BookMarkType.user, false);
        // The user's name comes from parsed JSON; the test expects this row to hide tv_desc.
        user.user = JSON.parseObject("{\"name\":\"王五\"}", User.class);
        BookMarkItem enterprise = bookmark(BookMarkType.enterprise, false);
        enterprise.enterprise = new EnterpriseInfo();
        enterprise.enterprise.name = "合作方";
        // The forbidden flag makes the enterprise row show tv_desc, unlike the user row.
        enterprise.is_forbidden = true;
        BookMarkItem fileMark = bookmark(BookMarkType.file, false);
        fileMark.file = file(7, "报价.pdf", "preview");
        // Encrypted and kept offline, so the file row must show both the encrypt and offline tags.
        fileMark.file.is_encrypted = true;
        keepOffline(fileMark.file);
        BookMarkItem folderMark = bookmark(BookMarkType.folder, false);
        folderMark.folder = new FolderItem();
        folderMark.folder.name = "合同";
        // A folder is never kept offline here, so the folder row shows neither tag.
        folderMark.folder.permissions = Arrays.asList("preview");
        BookMarkItem gone = bookmark(BookMarkType.file, false);
        // A file bookmark with no file object: the row falls back to item_name and is expected to
        // show the no-permission text and icon.
        gone.item_name = "旧文件.doc";

        ListDelegationAdapter<BookMarkItem> adapter = new ListDelegationAdapter<>();
        BookMarkCommonItemDelegate common = new BookMarkCommonItemDelegate(activity);
        // Menu taps from common-delegate rows land in heard as label:bookmark.
        common.setMenuClickListener(this.<BookMarkItem>menuListener());
        BookMarkFolderFileDelegate files = new BookMarkFolderFileDelegate(activity);
        files.setClickListener(new ItemClickListener<BookMarkItem>() {
            @Override
            public void onItemClick(View v, BookMarkItem data, int position) {
                heard.add("tap:" + data.getItem_name() + "@" + position);
            }
        });
        adapter.addDelegate(common);
        adapter.addDelegate(new BookMarkDepartmentDelegate(activity));
        adapter.addDelegate(new BookMarkExternalCoactorDelegate(activity));
        adapter.addDelegate(files);
        // Positions 0 to 8 follow the argument order; the department row binds department_name,
        // not tv_name.
        show(adapter, own, forbiddenOwn, collab, department, user, enterprise, fileMark, folderMark, gone);

        View ownRow = row(0).itemView;
        assertEquals("个人空间", text(ownRow, R.id.tv_name));
        assertEquals("3 个文件", text(ownRow, R.id.tv_desc));
        assertEquals(R.drawable.vector_item_icon_internal_personal, icon(ownRow, R.id.company_icon));
        assertTrue(shown(ownRow, R.id.img_top_tag));
        assertEquals(Arrays.asList("移除常用", "取消置顶"), menu(row(0)));
        assertEquals("没有权限或已被删除", text(row(1).itemView, R.id.tv_desc));
        assertEquals(Arrays.asList("移除常用", "置顶"), menu(row(1)));
        assertFalse(shown(row(1).itemView, R.id.img_top_tag));
        assertEquals("协作空间", text(row(2).itemView, R.id.tv_name));
        assertEquals("没有文件夹", text(row(2).itemView, R.id.tv_desc));
        assertEquals("研发部", text(row(3).itemView, R.id.department_name));
        assertEquals(R.drawable.vector_item_icon_department_space, icon(row(3).itemView, R.id.department_icon));
        assertEquals("王五", text(row(4).itemView, R.id.tv_name));
        assertFalse(shown(row(4).itemView, R.id.tv_desc));
        assertEquals(R.drawable.vector_item_icon_external_enterprise, icon(row(5).itemView, R.id.company_icon));
        assertTrue(shown(row(5).itemView, R.id.tv_desc));

        View fileRow = row(6).itemView;
        assertEquals("报价.pdf", text(fileRow, R.id.album_name));
        // 2048 bytes formats as 2.00 KB, followed by the date from modified_at.
        assertTrue(text(fileRow, R.id.album_date).startsWith("2.00 KB, 2019-03-0"));
        assertEquals(R.drawable.vector_type_file_pdf, icon(fileRow, R.id.album_thumb));
        assertTrue(shown(fileRow, R.id.encrypt_tag) && shown(fileRow, R.id.offline_tag));
        View folderRow = row(7).itemView;
        assertEquals(R.drawable.vector_type_folder_personal, icon(folderRow, R.id.album_thumb));
        assertFalse(shown(folderRow, R.id.offline_tag) || shown(folderRow, R.id.encrypt_tag));
        View goneRow = row(8).itemView;
        assertEquals("旧文件.doc", text(goneRow, R.id.album_name));
        assertEquals("没有权限或已被删除", text(goneRow, R.id.album_date));
        assertEquals(R.drawable.vector_type_file_no_permission, icon(goneRow, R.id.album_thumb));

        // The menu must open by swipe before its label is tapped; tapMenu index 1 is the second
        // label, the unpin entry.
        assertTrue(swipeOpens(row(0)));
        tapMenu(row(0), 1);
        // Position 8 is the gone bookmark, so the tap must reach the files delegate's listener
        // with its item_name.
        tap(row(8));
        assertEquals(Arrays.asList("取消置顶:" + own, "tap:旧文件.doc@8"), heard);
    }

    @Test
    public void recentRowsOfferShareOnlyWhereAllowedAndShowOfflineState() throws Exception {
        activity();
        RecentItem shared = new RecentItem();
        shared.file = file(1, "a.txt", "preview", "share");
        // is_frequently_used switches the first menu label from set-frequent to remove-frequent.
        shared.is_frequently_used = true;
        RecentItem detecting = new RecentItem();
        detecting.file = file(2, "b.txt", "preview", "share");
        // Still detecting: the share entry stays in the menu, but with a different text colour,
        // compared below.
        detecting.file.detect_status = "detecting";
        RecentItem plain = new RecentItem();
        // No share permission, so the menu holds only the set-frequent label; being kept offline
        // shows the offline tag.
        plain.file = file(3, "c.txt", "preview");
        keepOffline(plain.file);
        RecentUseDelegate delegate = new RecentUseDelegate(activity);
        delegate.setMenuClickListener(this.<RecentItem>menuListener());
        delegate.setItemClickListener(new ItemClickListener<RecentItem>() {
            @Override
            public void onItemClick(RecentItem data, int position) {
                heard.add("tap:" + data.getFileItem().name + "@" + position);
            }
        });
        ListDelegationAdapter<RecentItem> adapter = new ListDelegationAdapter<>();
        adapter.addDelegate(delegate);
        show(adapter, shared, detecting, plain);

        assertEquals(Arrays.asList("移除常用", "分享"), menu(row(0)));
        assertEquals(Arrays.asList("设为常用", "分享"), menu(row(1)));
        assertEquals(Arrays.asList("设为常用"), menu(row(2)));
        // Child 2 is the second menu label, share, because child 0 is the row content.
        int enabled = ((TextView) ((ViewGroup) row(0).itemView).getChildAt(2)).getCurrentTextColor();
        int greyed = ((TextView) ((ViewGroup) row(1).itemView).getChildAt(2)).getCurrentTextColor();
        assertNotEquals(enabled, greyed);
        assertEquals("a.txt", text(row(0).itemView, R.id.album_name));
        assertFalse(shown(row(0).itemView, R.id.offline_tag));
        assertTrue(shown(row(2).itemView, R.id.offline_tag));

        // Index 1 taps share on the first row, which is allowed there.
        tapMenu(row(0), 1);
        tap(row(2));
        assertEquals(Arrays.asList("分享:" + shared, "tap:c.txt@2"), heard);
    }

    @Test
    public void offlineRowsTapLongPressAndSelectInSelectMode() {
        activity();
        NewOfflineItem first = new NewOfflineItem();
        first.setFileItem(file(1, "a.pdf", "preview"));
        // Only the first item needs behaviour review, so only its row shows that tag.
        first.fileItem.is_need_behavior_review = true;
        NewOfflineItem second = new NewOfflineItem();
        second.setFileItem(file(2, "b.pdf", "preview"));
        // The delegate reads selection state from this presenter; changing it needs a notify and a
        // layout to reach the bound rows.
        MultiSelectPresenter<NewOfflineItem> presenter = new MultiSelectPresenter<>();
        OfflineItemDelegate delegate = new OfflineItemDelegate(activity);
        delegate.setMultiSelectPresenter(presenter);
        delegate.setMenuClickListener(this.<NewOfflineItem>menuListener());
        delegate.setItemClickListener(new ItemClickListener<NewOfflineItem>() {
            @Override
            public void onItemClick(NewOfflineItem data, int position) {
                heard.add("tap:" + data.fileItem.name);
            }

            @Override
            public void onItemLongClick(NewOfflineItem data, View view) {
                heard.add("long:" + data.fileItem.name);
            }
        });
        ListDelegationAdapter<NewOfflineItem> adapter = new ListDelegationAdapter<>();
        adapter.addDelegate(delegate);
        show(adapter, first, second);

        View row = row(0).itemView;
        assertEquals(Arrays.asList("取消离线", "更新"), menu(row(0)));
        assertTrue(shown(row, R.id.offline_tag) && shown(row, R.id.behavior_review_tag));
        assertFalse(shown(row, R.id.cb_select) || shown(row(1).itemView, R.id.behavior_review_tag));
        // Records the divider's padding in normal mode to compare with select mode below.
        Rect normal = new Rect();
        row(0).getDivider(0).getPadding(normal);
        assertTrue(swipeOpens(row(0)));
        // Index 0 here is the first label, the remove-offline entry.
        tapMenu(row(0), 0);
        tap(row(0));
        // The long press goes to item_content, the view the long-click listener is expected on.
        row.findViewById(R.id.item_content).performLongClick();
        assertEquals(Arrays.asList("取消离线:" + first, "tap:a.pdf", "long:a.pdf"), heard);

        presenter.setSelectMode(true);
        // notifyDataSetChanged plus layout() rebinds the rows with the presenter in select mode.
        adapter.notifyDataSetChanged();
        layout();
        // Fetched again because the rebind may have replaced the row view.
        row = row(0).itemView;
        assertTrue(shown(row, R.id.cb_select));
        // In select mode a swipe must no longer open the menu.
        assertFalse(swipeOpens(row(0)));
        Rect select = new Rect();
        row(0).getDivider(0).getPadding(select);
        // The checkbox shown in select mode moves the divider's left padding further in.
        assertTrue(select.left > normal.left);
        // In select mode a tap toggles selection instead of calling onItemClick, so heard stays at
        // its three earlier entries.
        tap(row(0));
        assertTrue(presenter.isSelected(first) && ((CheckBox) row.findViewById(R.id.cb_select)).isChecked());
        // Clicking row 1's checkbox selects the second item; the next tap on row 0 unselects the
        // first.
        row(1).itemView.findViewById(R.id.cb_select).performClick();
        tap(row(0));
        assertFalse(presenter.isSelected(first));
        assertTrue(presenter.isSelected(second));
        assertEquals(3, heard.size());
    }

    @Test
    public void titleRowsShowTheItemAndWhereItComesFrom() {
        // One title layout is inflated and rebound by both holders in turn, so each check reads
        // the latest bind.
        View view = LayoutInflater.from(activity()).inflate(R.layout.dialog_bottom_sliding_title, list, false);
        FolderItem folder = new FolderItem();
        folder.name = "方案";
        folder.locked = true;
        folder.permissions = Arrays.asList("preview");
        folder.full_space = new SpaceType(SpaceType.Type.department_space);
        folder.full_space.department = new Department();
        folder.full_space.department.name = "市场部";
        FolderItem a = new FolderItem();
        a.name = "A";
        FolderItem b = new FolderItem();
        b.name = "B";
        // The source text is built from the department name and then each path_for_collab name,
        // joined with slashes inside the corner quotes.
        folder.path_for_collab = Arrays.asList(a, b);
        DepartmentFolderTitleHolder department = new DepartmentFolderTitleHolder(view);
        department.bind(folder, true);
        assertEquals("方案", text(view, R.id.album_name));
        assertTrue(shown(view, R.id.lock_tag));
        assertEquals("来自「市场部 / A / B」", text(view, R.id.epv_folder_path));
        assertEquals(R.drawable.vector_type_folder_personal, icon(view, R.id.album_thumb));

        // With no full_space and no path, the source falls back to the owner's name.
        folder.full_space = null;
        folder.owned_by = JSON.parseObject("{\"name\":\"李四\"}", User.class);
        folder.path_for_collab = null;
        department.bind(folder, true);
        assertEquals("来自「李四」", text(view, R.id.epv_folder_path));

        ItemMoreMenuTitleHolder more = new ItemMoreMenuTitleHolder(view);
        // The same view is rebound for a file: the lock tag set by the locked folder must be
        // hidden again and the xlsx name gets the xls icon.
        more.bind(file(5, "表.xlsx", "preview"), true);
        assertEquals("表.xlsx", text(view, R.id.album_name));
        assertFalse(shown(view, R.id.lock_tag));
        assertEquals(R.drawable.vector_type_file_xls, icon(view, R.id.album_thumb));
        ZipInnerItem entry = new ZipInnerItem();
        entry.name = "图.png";
        // 3 * 1024 * 1024 = 3,145,728 bytes, shown as 3.00 MB.
        entry.size = 3 * 1024 * 1024;
        entry.extension = "png";
        more.bindZipItem(entry);
        assertEquals("3.00 MB", text(view, R.id.album_date));
        assertEquals(R.drawable.vector_type_file_image, icon(view, R.id.album_thumb));
        // is_dir switches the icon to the folder one despite the png extension.
        entry.is_dir = true;
        more.bindZipItem(entry);
        assertEquals(R.drawable.vector_type_folder_personal, icon(view, R.id.album_thumb));
    }

    @Test
    public void permissionsFollowTheirRules() {
        FileItem none = file(1, "a");
        // Null permissions must deny everything, as must a null item passed to either check.
        none.permissions = null;
        assertFalse(PermissionsManager.hasItemPermission(none) || PermissionsManager.hasPreviewPermission(none)
                || PermissionsManager.hasItemPermission(null) || PermissionsManager.hasPreviewPermission(null)
                || PermissionsManager.canShare(none.parsePermissions()));
        // download alone grants item permission and download, but not preview.
        FileItem downloadOnly = file(2, "b", "download");
        assertTrue(PermissionsManager.hasItemPermission(downloadOnly) && PermissionsManager.canDownload(downloadOnly.parsePermissions()));
        assertFalse(PermissionsManager.hasPreviewPermission(downloadOnly));
    }
}
