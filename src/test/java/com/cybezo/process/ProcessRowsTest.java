/*
 * Binds collection and share process rows into a real RecyclerView and checks each row's text,
 * colours, enabled state and clicks. setUp puts a RecyclerView with a LinearLayoutManager into a
 * fresh activity. show appends items to a ListDelegationAdapter, attaches it and lays the list out
 * at 720 by 4000 so every row is bound. text and view then reach into the holder at an adapter
 * position. Static builders make file, actor, progress, collection, share and link fixtures all
 * dated at TIME, and signIn stores a contact whose enterprise plan governs what share rows show.
 * One adapter given several delegates lists mixed items, each row drawn by the delegate matching
 * that item.
 */
package com.cybezo.process;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.hqu.R;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.json.JSON;
import com.cybezo.model.process.CollectionItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ProcessProgress;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.user.User;
import com.cybezo.model.user.UserInfo;
import com.cybezo.process.collection.delegate.CollectionFinishedUserDelegate;
import com.cybezo.process.collection.delegate.CollectionInfoItemDelegate;
import com.cybezo.process.collection.delegate.CollectionItemDelegate;
import com.cybezo.process.collection.delegate.CollectionUnfinishedUserDelegate;
import com.cybezo.process.share.delegate.OwnerShareInfoHeaderDelegate;
import com.cybezo.process.share.delegate.ShareAccessInfoDelegate;
import com.cybezo.process.share.delegate.ShareInfoItemDelegate;
import com.cybezo.process.share.delegate.ShareUserInfoDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProcessRowsTest {
    /**
     * 2030-01-01 00:00 UTC, in seconds: past the int range once in milliseconds.
     */
    static final long TIME = 1893456000L;
    private Activity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // A new activity and list for every test, so no adapter or layout from an earlier test is
        // still attached.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
    }

    /**
     * Items are appended to the adapter's own list rather than replacing it; then the adapter is
     * attached and laid out so every position has a bound holder.
     */
    private <T> ListDelegationAdapter<T> show(ListDelegationAdapter<T> adapter, T... items) {
        adapter.getItems().addAll(Arrays.asList(items));
        list.setAdapter(adapter);
        layout();
        return adapter;
    }

    private void layout() {
        // An exact 720 by 4000 size leaves room to bind every row. This step is kept separate so
        // it can run again after a notifyItemChanged.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
    }

    private String text(int position, int id) {
        // findViewHolderForAdapterPosition returns null for positions not yet laid out, so this
        // only works after show or layout.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private View view(int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static FileItem file(String name, String... permissions) {
        // A size of 2048 bytes shows as "2.00 KB", and both timestamps are TIME in seconds. The
        // permission list is replaced after parsing, and an empty one means no permission at all.
        FileItem item = JSON.parseObject("{\"id\":5001,\"name\":\"" + name + "\",\"size\":2048,\"created_at\":" + TIME + ",\"modified_at\":" + TIME + "}", FileItem.class);
        item.permissions = Arrays.asList(permissions);
        return item;
    }

    static ProcessActor actor(String name, String email, String phone, boolean finished) {
        ProcessActor actor = new ProcessActor();
        // Empty strings stand for a missing email or phone, which the user rows must handle.
        actor.actor = JSON.parseObject("{\"id\":1,\"name\":\"" + name + "\",\"email\":\"" + email + "\",\"phone\":\"" + phone + "\"}", User.class);
        actor.hasFinished = finished;
        return actor;
    }

    /**
     * With progress(10, 4), the rows show 4 done and 10 minus 4, so 6, not done.
     */
    static ProcessProgress progress(int total, int finished) {
        ProcessProgress progress = new ProcessProgress();
        progress.total_count = total;
        progress.finished_count = finished;
        return progress;
    }

    /**
     * The expiry is in seconds; 0 is used below for a collection with no deadline.
     */
    private static CollectionProcess collection(long expired, ProcessProgress progress) {
        CollectionProcess process = new CollectionProcess();
        process.name = "季度报告";
        process.expired = expired;
        process.is_valid = true;
        process.progress = progress;
        return process;
    }

    private int statusColor(int position) {
        // The status colour is read as the TextView's current text colour, so it must be compared
        // to an int colour such as Color.parseColor gives.
        return ((TextView) view(position, R.id.tv_status)).getCurrentTextColor();
    }

    @Test
    public void collectionRowsShowTheItemsGiven() {
        final List<Object> clicked = new ArrayList<>();
        ItemClickListener<Object> listener = new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                clicked.add(data);
            }
        };
        ListDelegationAdapter<Object> adapter = new ListDelegationAdapter<>();
        CollectionItemDelegate items = new CollectionItemDelegate(activity, true);
        // The listener is cast to a raw type so one Object listener can serve both delegates and
        // record whatever item each click hands back.
        items.setItemClickListener((ItemClickListener) listener);
        CollectionFinishedUserDelegate finished = new CollectionFinishedUserDelegate(activity);
        finished.setItemClickListener((ItemClickListener) listener);
        adapter.addDelegate(new CollectionInfoItemDelegate(activity));
        adapter.addDelegate(items);
        adapter.addDelegate(finished);
        adapter.addDelegate(new CollectionUnfinishedUserDelegate(activity));
        CollectionItem item = new CollectionItem();
        item.item = file("report.pdf", "preview", "download");
        ProcessActor done = actor("王芳", "wang@cybezo.com", "", true);
        // Four rows: the collection's info header, the uploaded file, an actor who has finished
        // and one who has not.
        show(adapter, collection(TIME, progress(10, 4)), item, done, actor("李明", "li@cybezo.com", "", false));

        assertEquals("季度报告", text(0, R.id.tv_title));
        // Multiplying by 1000L keeps the millisecond value in long arithmetic before it is
        // formatted.
        assertEquals("截止时间：" + TimeUtils.formatDate(TIME * 1000L), text(0, R.id.tv_deadline));
        assertEquals("已上传 4 · 未上传 6", text(0, R.id.tv_progress));
        assertEquals("进行中", text(0, R.id.tv_status));
        assertEquals("report.pdf", text(1, R.id.tv_name));
        // The date part uses the resource-taking formatTime with seconds, after the size text and
        // a comma.
        assertEquals("2.00 KB, " + TimeUtils.formatTime(activity.getResources(), TIME), text(1, R.id.tv_date));
        assertEquals("王芳", text(2, R.id.tv_user_name));
        // image_text shows the first character of the name in place of an avatar.
        assertEquals("王", text(2, R.id.image_text));
        assertEquals("li@cybezo.com", text(3, R.id.tv_email));
        // rebound to someone with neither email nor phone, the row shows neither
        adapter.getItems().set(3, actor("赵强", "", "", false));
        // onBindViewHolder is called on the existing holder, so the check is that a rebind
        // overwrites the old email rather than that a fresh holder starts blank.
        adapter.onBindViewHolder(list.findViewHolderForAdapterPosition(3), 3);
        assertEquals("", text(3, R.id.tv_email));

        view(1, R.id.item_more).performClick();
        view(2, R.id.tv_user_name).performClick();
        // Clicks on the file's more button and on the finished user's name must reach the listener
        // with the bound objects, in click order.
        assertEquals(Arrays.asList(item, done), clicked);

        ListDelegationAdapter<CollectionItem> participant = new ListDelegationAdapter<>();
        participant.addDelegate(new CollectionItemDelegate(activity, false));
        show(participant, item);
        assertEquals("2.00 KB, " + TimeUtils.formatTime(activity.getResources(), TIME), text(0, R.id.tv_date));
        // A .pdf name must give the PDF vector drawable, checked by the resource id Robolectric
        // records for the thumbnail.
        assertEquals(R.drawable.vector_type_file_pdf, Shadows.shadowOf(((ImageView) view(0, R.id.iv_thumb)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void collectionRowsFollowStateDeadlineAndPermissions() {
        // An expiry of 0 with null progress must give "无" as deadline and 0 and 0 as counts, and a
        // closed collection shows as expired in red.
        CollectionProcess closed = collection(0, null);
        closed.is_closed = true;
        CollectionProcess invalid = collection(TIME, progress(3, 1));
        invalid.is_valid = false;
        // An invalid collection shows "已失效" in grey, and with is_anonymous set its progress shows
        // only the uploaded count, with no not-uploaded part.
        invalid.is_anonymous = true;
        CollectionItem deleted = new CollectionItem();
        deleted.item = file("old.pdf", "preview");
        // A deleted file keeps its preview permission, yet must show the removed text and a
        // disabled more button.
        deleted.item.set_deleted(true);
        CollectionItem forbidden = new CollectionItem();
        // A file with no permissions must leave the whole row unclickable, its more button
        // disabled and the no-permission text in the date line.
        forbidden.item = file("secret.pdf");
        ListDelegationAdapter<Object> adapter = new ListDelegationAdapter<>();
        adapter.addDelegate(new CollectionInfoItemDelegate(activity));
        adapter.addDelegate(new CollectionItemDelegate(activity, true));
        show(adapter, closed, invalid, deleted, forbidden);

        assertEquals("截止时间：无", text(0, R.id.tv_deadline));
        assertEquals("已上传 0 · 未上传 0", text(0, R.id.tv_progress));
        assertEquals("已过期", text(0, R.id.tv_status));
        assertEquals(Color.parseColor("#ff5555"), statusColor(0));
        // the deadline in milliseconds is past the int range
        assertTrue(text(1, R.id.tv_deadline).endsWith(TimeUtils.formatDate(TIME * 1000L)));
        assertEquals("已上传 1", text(1, R.id.tv_progress));
        assertEquals("已失效", text(1, R.id.tv_status));
        assertEquals(Color.parseColor("#dbdcdd"), statusColor(1));
        assertEquals("文件已被移除或删除", text(2, R.id.tv_date));
        assertFalse(view(2, R.id.item_more).isEnabled());
        assertFalse(list.findViewHolderForAdapterPosition(3).itemView.isClickable());
        assertFalse(view(3, R.id.item_more).isEnabled());
        assertEquals(activity.getString(R.string.has_no_permission_or_has_been_deleted), text(3, R.id.tv_date));
    }

    private static ShareProcess share(DataTypes.SharedLink link) {
        // Every share fixture carries a description, serial number and creation time TIME in
        // seconds, and starts valid.
        ShareProcess process = new ShareProcess();
        process.share_link = link;
        process.description = "请查收";
        process.serial_number = "S-0001";
        process.created = TIME;
        process.is_valid = true;
        return process;
    }

    private static DataTypes.SharedLink link(String access, String source) {
        // A version of 3 shows as "V3", and the counts 1200, 30 and 7 show as visits, previews and
        // downloads.
        DataTypes.SharedLink link = new DataTypes.SharedLink();
        link.item = file("report.pdf", "preview", "download");
        link.item_version = 3;
        link.access = access;
        link.source = source;
        link.view_count = 1200;
        link.preview_count = 30;
        link.download_count_total = 7;
        return link;
    }

    private static void signIn(Activity activity, String plan) {
        // The contact goes through SettingProvider, so every delegate created after this call
        // reads the given plan.
        SettingProvider.setContact(activity, JSON.parseObject("{\"id\":1,\"name\":\"李明\",\"enterprise\":{\"id\":1,\"plan_functional_type\":\"" + plan + "\"}}", UserInfo.class));
    }

    @Test
    public void shareRowsShowTheShareGiven() {
        // Collaborator access with no source shows as a share to colleagues; the path holds an
        // unnamed folder then one named 财务, and the expected path names the latter.
        DataTypes.SharedLink link = link("collaborators", null);
        FolderItem parent = new FolderItem();
        parent.name = "财务";
        link.item.path = Arrays.asList(new FolderItem(), parent);
        // A set expiry shows as "有效期至" plus the date, and with download not enabled the access
        // part reads "仅可预览".
        link.expired_at = TIME;
        ShareProcess process = share(link);
        final List<View> taps = new ArrayList<>();
        View.OnClickListener tap = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taps.add(v);
            }
        };
        OwnerShareInfoHeaderDelegate header = new OwnerShareInfoHeaderDelegate(activity);
        header.setGotoListener(tap);
        header.setPathListener(tap);
        ListDelegationAdapter<Object> adapter = new ListDelegationAdapter<>();
        adapter.addDelegate(header);
        adapter.addDelegate(new ShareAccessInfoDelegate(activity));
        adapter.addDelegate(new ShareUserInfoDelegate(activity));
        show(adapter, process, link, actor("王芳", "", "13800000000", true));

        assertEquals("我分享了一个文件", text(0, R.id.tv_title));
        assertEquals("进行中", text(0, R.id.tv_status));
        assertEquals("请查收", text(0, R.id.expand_msg));
        assertEquals("S-0001", text(0, R.id.tv_serial_number));
        // The share time uses the one-argument formatTime, hence TIME converted to milliseconds.
        assertEquals(TimeUtils.formatTime(TIME * 1000L), text(0, R.id.tv_share_time));
        assertEquals("分享给同事", text(0, R.id.tv_share_mode));
        assertEquals("有效期至 " + TimeUtils.formatDate(TIME * 1000L) + " · 仅可预览", text(0, R.id.tv_share_desc));
        assertEquals("report.pdf", text(0, R.id.tv_item_title));
        assertEquals("V3", text(0, R.id.tv_version));
        assertEquals("2.00 KB, " + TimeUtils.formatTime(activity.getResources(), TIME), text(0, R.id.tv_item_desc));
        assertEquals("位于 财务", text(0, R.id.tv_path));
        Spanned path = (Spanned) ((TextView) view(0, R.id.tv_path)).getText();
        // the folder's name is highlighted
        CharacterStyle span = path.getSpans(0, path.length(), CharacterStyle.class)[0];
        // The span starts at 3, just after "位于" and its space, so the highlight begins at the
        // folder's name.
        assertEquals(3, path.getSpanStart(span));
        view(0, R.id.ll_goto).performClick();
        view(0, R.id.tv_path).performClick();
        // Both the goto row and the path line feed one recorder, which must hold the two views in
        // click order.
        assertEquals(Arrays.asList(view(0, R.id.ll_goto), view(0, R.id.tv_path)), taps);

        assertEquals("1200", text(1, R.id.tv_access));
        assertEquals("30", text(1, R.id.tv_preview));
        assertEquals("7", text(1, R.id.tv_download));
        // the header and the counts fill the list's width
        assertEquals(720, list.findViewHolderForAdapterPosition(0).itemView.getWidth());
        assertEquals(720, list.findViewHolderForAdapterPosition(1).itemView.getWidth());
        assertEquals("王芳", text(2, R.id.tv_user_name));
        assertEquals("13800000000", text(2, R.id.tv_email));
        // A user row in a share list keeps the phone in the email line and hides the more button.
        assertEquals(View.GONE, view(2, R.id.item_more).getVisibility());

        signIn(activity, "pro");
        // On the pro plan, a collaborator share with progress(10, 4) must show 4 received and 6
        // not received.
        process.progress = progress(10, 4);
        ListDelegationAdapter<ShareProcess> mine = new ListDelegationAdapter<>();
        mine.addDelegate(new ShareInfoItemDelegate(activity));
        show(mine, process);
        assertEquals("report.pdf", text(0, R.id.tv_name));
        assertEquals("分享于 " + TimeUtils.formatTime(TIME * 1000L), text(0, R.id.tv_time));
        assertEquals("已接收 4   ·   未接收 6", text(0, R.id.tv_progress));
        assertEquals("进行中", text(0, R.id.tv_status));
    }

    @Test
    public void shareRowsFollowModePathPlanAndPayload() {
        // A public link from wx_applet at version 0 shows "最新版本". With download enabled and no
        // expiry the desc reads "永久有效 · 允许下载", and a file in collab space is placed "位于 协作空间".
        DataTypes.SharedLink wx = link("public", "wx_applet");
        wx.item_version = 0;
        wx.download_enabled = true;
        wx.item.full_space = new SpaceType(SpaceType.Type.collab_space);
        DataTypes.SharedLink byLink = link("public", null);
        // Swapping the link's item for a folder turns the title to a folder share and hides the
        // path; is_expired turns the status to expired.
        byLink.item = new FolderItem();
        ShareProcess expired = share(byLink);
        expired.is_expired = true;
        ListDelegationAdapter<ShareProcess> adapter = new ListDelegationAdapter<>();
        adapter.addDelegate(new OwnerShareInfoHeaderDelegate(activity));
        ShareProcess wxShare = share(wx);
        show(adapter, wxShare, expired);

        assertEquals("微信分享", text(0, R.id.tv_share_mode));
        assertEquals("最新版本", text(0, R.id.tv_version));
        assertEquals("永久有效 · 允许下载", text(0, R.id.tv_share_desc));
        assertEquals("位于 协作空间", text(0, R.id.tv_path));
        assertEquals("我分享了一个文件夹", text(1, R.id.tv_title));
        assertEquals("链接分享", text(1, R.id.tv_share_mode));
        assertEquals(View.GONE, view(1, R.id.tv_path).getVisibility());
        assertEquals("已过期", text(1, R.id.tv_status));

        // a "msg" payload sets the message alone
        wxShare.description = "已更新";
        wxShare.serial_number = "S-0002";
        // A "msg" payload must rebind only the message, so the new description shows while the
        // serial number keeps its old value; layout() runs the pass that applies it.
        adapter.notifyItemChanged(0, "msg");
        layout();
        assertEquals("已更新", text(0, R.id.expand_msg));
        assertEquals("S-0001", text(0, R.id.tv_serial_number));

        // link shares count their link's visits, on the pro plan only, and never from WeChat
        signIn(activity, "pro");
        ListDelegationAdapter<ShareProcess> mine = new ListDelegationAdapter<>();
        mine.addDelegate(new ShareInfoItemDelegate(activity));
        ShareProcess counted = share(link("public", null));
        counted.progress = progress(10, 4);
        // The wx_applet share hides progress. A public link share shows its visit counts. A
        // collaborator share with no progress shows 0 and 0. A public share with progress still
        // shows visit counts, so its progress is ignored.
        show(mine, wxShare, share(link("public", null)), share(link("collaborators", null)), counted);
        assertEquals(View.GONE, view(0, R.id.tv_progress).getVisibility());
        assertEquals("访问 1200   ·   预览 30   ·   保存/下载 7", text(1, R.id.tv_progress));
        assertEquals("已接收 0   ·   未接收 0", text(2, R.id.tv_progress));
        assertEquals(text(1, R.id.tv_progress), text(3, R.id.tv_progress));
        signIn(activity, "basic");
        mine = new ListDelegationAdapter<>();
        mine.addDelegate(new ShareInfoItemDelegate(activity));
        // On the basic plan even a collaborator share must hide its progress line.
        show(mine, share(link("collaborators", null)));
        assertEquals(View.GONE, view(0, R.id.tv_progress).getVisibility());
    }
}
