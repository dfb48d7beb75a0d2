/*
 * Drives MessageSearchActivity end to end against CybezoServer, a local test server holding
 * accounts and messages, started and pointed at in setUp and shut down after each test. open
 * starts the activity for one message type and lays its root out at a fixed size. search types a
 * keyword and fires the keyboard's search action. rows then polls the main looper until the
 * visible tab's RecyclerView has items and reads each row as "title | description". The tests
 * cover which messages match and in what order, the tab bar per type, a failed search shown as a
 * toast, and the swipe menu of one row holder.
 */
package com.cybezo.msg.search;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.model.message.MessageSearch;
import com.cybezo.msg.R;
import com.cybezo.server.Accounts;
import com.cybezo.server.CybezoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageSearchTest {
    private CybezoServer server;
    private Accounts.Account account;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server and a single account, so messages and sign-ins never carry
        // over between tests.
        server = CybezoServer.start().pointApp();
        account = server.accounts.add("li@cybezo.com", "secret", "李明");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private MessageSearchActivity open(String type) {
        Intent intent = new Intent().putExtra("messageType", type);
        MessageSearchActivity activity = Robolectric.buildActivity(MessageSearchActivity.class, intent).setup().get();
        // A 720 by 4000 root gives every page room to bind all its rows, so later reads see all
        // results rather than only the first screenful.
        activity.findViewById(R.id.content).getRootView().layout(0, 0, 720, 4000);
        return activity;
    }

    private static void search(MessageSearchActivity activity, String keyword) {
        EditText box = activity.findViewById(R.id.search_edit);
        box.setText(keyword);
        // The search answer arrives asynchronously, so callers must poll afterwards, through rows
        // or a toast loop.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Title and description of each row of the shown tab, once the server has answered.
     */
    private static List<String> rows(MessageSearchActivity activity) throws InterruptedException {
        // Polls at most 500 times, 10 ms apart (about five seconds), idling the main looper each
        // round so the server's answer can be delivered. The visible child of search_content is
        // taken as the shown tab's list, and the loop stops once that list has at least one item.
        RecyclerView list = null;
        for (int i = 0; i < 500 && (list == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            ViewGroup pages = activity.findViewById(R.id.search_content);
            for (int p = 0; p < pages.getChildCount(); p++) {
                if (pages.getChildAt(p).getVisibility() == View.VISIBLE)
                    list = (RecyclerView) pages.getChildAt(p);
            }
        }
        // The list is measured and laid out again after its adapter filled, because new items
        // become child views only in a layout pass; children are then read in on-screen order.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Title and desc_name are joined with " | ", the form used by the expected lists
            // below.
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + " | " + ((TextView) row.findViewById(R.id.desc_name)).getText());
        }
        return rows;
    }

    @Test
    public void aKeywordShowsTheMatchingMessagesOfEachKindAndOfTheTabsType() throws Exception {
        // Signing in makes the search run as this account, so the message added for a second
        // account at the end of this setup must not appear.
        server.accounts.signInApp(org.robolectric.RuntimeEnvironment.getApplication(), account);
        // The message's modified_at, in seconds, is kept to check the share row's time later.
        long sharedAt = server.messages.add(account, "share_link", "{message_share_link_sender_name:'Ann',message_share_link_typed_item_id:'file_1',message_share_link_item_name:'Apollo plan.doc',message_share_link_description:'see',most_recent_message:{source:1}}").item.get("modified_at").getAsLong();
        // Each message below puts the keyword in a different field: a comment's content, a review
        // info name, a process initiator, a behavior review name, a collab group name and a
        // process name.
        server.messages.add(account, "comment", "{item_name:'notes.txt',message_comments:[{user_full_name:'Bob',message_comment_content:'apollo ready'},{user_full_name:'Cat',message_comment_content:'later'}],most_recent_message:{user_full_name:'Cat',content:'later'}}");
        server.messages.add(account, "review", "{name:'Budget',inviter:{id:1,name:'Dan'},message_review_info:[{review_info_name:'Apollo budget'}],message_review_comment:[{review_comment_user_name:'Eve',review_comment_content:'ok'}],most_recent_message:{reviewer_full_name:'Eve',content:'ok'}}");
        server.messages.add(account, "process_review", "{message_review:{review_info_name:'Trip',review_info_user_name_ik:'Apollo Li',review_info_serial_number_s:'R-1'},most_recent_message:{review_name:'Trip',source:1,reviewer_full_name:'Fay'}}");
        server.messages.add(account, "behavior_review", "{message_behavior_review:{review_info_name:'Move apollo'},most_recent_message:{review_name:'Move',source:6}}");
        server.messages.add(account, "collab", "{message_collab_sender_name:'Gus',message_collab_group_name:'Apollo team',message_collab_item_name:'Docs',most_recent_message:{collab_type:'group'}}");
        server.messages.add(account, "process_collection", "{message_process_collection:{message_process_name_ik:'Apollo forms',message_process_description_ik:'fill'},most_recent_message:{process_name:'Apollo forms',process_user_name:'Hal',source:1}}");
        // This folder share has the keyword nowhere, so it must be left out of the results.
        server.messages.add(account, "share_link", "{message_share_link_sender_name:'Ann',message_share_link_typed_item_id:'folder_2',message_share_link_item_name:'Other',message_share_link_description:'',most_recent_message:{source:2}}");
        server.messages.add(account, "review", "{name:'Apollo audit',most_recent_message:{is_review_invitation:true}}");
        // A share owned by another account that matches on every field, present only to prove
        // results stay per account.
        server.messages.add(server.accounts.add("wu@cybezo.com", "pw", "Wu"), "share_link", "{message_share_link_sender_name:'Apollo',message_share_link_typed_item_id:'file_3',message_share_link_item_name:'Apollo',message_share_link_description:'',most_recent_message:{source:1}}");

        // Opened on share_link, tab 0 is that type's tab and tab 1 is the all-messages tab, which
        // starts selected.
        MessageSearchActivity activity = open("share_link");
        LinearLayout tabs = activity.findViewById(R.id.search_tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("分享消息", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue("the all-messages tab is selected", tabs.getChildAt(1).isSelected());

        // An uppercase keyword must match lowercase and mixed-case text. The expected rows are the
        // matching messages in reverse insertion order: the invitation review added last comes
        // first, and the share added first comes last.
        search(activity, "APOLLO");
        assertEquals(Arrays.asList(
                "Apollo audit |  邀请你参与审批",
                "Apollo forms | Hal 邀请你参与收集",
                "Docs | 邀请群组：Apollo team",
                "Move apollo | 行为审核已通过",
                "Trip | 审批发起人：Apollo Li",
                "Apollo budget | Eve: ok",
                "notes.txt | Bob: apollo ready",
                "Apollo plan.doc | Ann 分享了文件给你"), rows(activity));
        // Child 1 of search_content is the all-messages page; its row 7 is the share message,
        // which sorts last as the oldest.
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.search_content)).getChildAt(1);
        View shareRow = list.getChildAt(7);
        Spanned title = (Spanned) ((TextView) shareRow.findViewById(R.id.title)).getText();
        ForegroundColorSpan keyword = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        // The span covers characters 0 to 6 of "Apollo plan.doc", the six letters of "Apollo",
        // even though the keyword was typed in uppercase.
        assertEquals(0, title.getSpanStart(keyword));
        assertEquals(6, title.getSpanEnd(keyword));
        // The share was created today, so its time must show as HH:mm; the expected text converts
        // the stored seconds to milliseconds in the default time zone.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(sharedAt * 1000)), ((TextView) shareRow.findViewById(R.id.datetime)).getText().toString());

        // Choosing the type tab narrows the same results to share_link messages, leaving only the
        // one file share.
        tabs.getChildAt(0).performClick();
        assertEquals(Arrays.asList("Apollo plan.doc | Ann 分享了文件给你"), rows(activity));
    }

    @Test
    public void theAllTabAloneHidesTheTabBarAndAFailedSearchIsShown() throws Exception {
        // With "all" as the type a second tab would repeat the first, so the bar is GONE. No
        // account is signed in here, so the search is expected to fail and show a non-empty toast,
        // polled for up to about five seconds.
        MessageSearchActivity activity = open("all");
        assertEquals(View.GONE, activity.findViewById(R.id.search_tabs).getVisibility());
        search(activity, "apollo");
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
    }

    @Test
    public void deleteAndMarkAsReadReachTheListenerWithTheMessageOnceTheMenuHasClosed() throws Exception {
        MessageSearchActivity activity = open("all");
        // The holder is built on a freshly inflated row with no adapter, so it reports position 0
        // for every menu click.
        View row = activity.getLayoutInflater().inflate(R.layout.msg_item_v2, null);
        MessageSearchItemHolder holder = new MessageSearchItemHolder(activity, row);
        MessageSearch.BaseMessage message = new MessageSearch.ShareMessage();
        final List<Object> heard = new ArrayList<>();
        // The listener records view id, menu label, data and position, in that order, for each
        // click.
        holder.setSwipeMenuClickListener(message, new OnSwipeMenuClickListener<MessageSearch.BaseMessage>() {
            @Override
            public void onMenuClick(View view, String menu, MessageSearch.BaseMessage data, int position) {
                heard.addAll(Arrays.asList(view.getId(), menu, data, position));
            }
        });
        row.findViewById(R.id.btn_delete).performClick();
        // Nothing is heard right after the click because the report waits for the swipe menu to
        // close, so the looper is advanced a full second before the next click.
        assertTrue("reported only after the menu has closed", heard.isEmpty());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        row.findViewById(R.id.btn_mark_as_read).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Each button reports its own id and label, the message that was bound, and position 0.
        assertEquals(Arrays.<Object>asList(R.id.btn_delete, "删除", message, 0, R.id.btn_mark_as_read, "标为已读", message, 0), heard);
        // assertSame checks that the listener receives the very instance bound, not an equal copy.
        assertSame(message, heard.get(2));
    }
}
