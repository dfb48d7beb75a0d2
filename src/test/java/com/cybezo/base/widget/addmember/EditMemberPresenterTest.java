/*
 * Drives the member-picking flow end to end against a local server. A host activity or fragment
 * starts a member page through EditMemberPresenter. The test builds that page from the started
 * intent, waits for its list, taps rows and the confirm button, then hands the page's result back
 * to the host. The host's onActivityResult gives it to the presenter, which reports the selection
 * through updateSelectedMembers; both hosts only record each call's list and flag. Four accounts
 * are created on the server, and the app is signed in as the first before the host activity is
 * built.
 */
package com.cybezo.base.widget.addmember;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.contacts.AllColleagueSelectActivityV2;
import com.cybezo.contacts.RemoveSelectedListActivity;
import com.cybezo.contacts.SelectedMemberListActivity;
import com.cybezo.hqu.R;
import com.cybezo.model.json.JSON;
import com.cybezo.model.user.User;
import com.cybezo.server.Accounts;
import com.cybezo.server.CybezoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditMemberPresenterTest {
    public static class HostActivity extends BaseActivity implements AddMemberContainerInterface {
        /**
         * The host serves the presenter both as the page that starts activities and as the
         * container it reports to.
         */
        final EditMemberPresenter presenter = new EditMemberPresenter(this, this);
        final List<Object[]> updates = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(android.R.id.custom);
            setContentView(root);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results the presenter does not take fall through to the base activity.
            if (!presenter.onActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void updateSelectedMembers(ArrayList<User> selectedList, boolean fromSelectedList) {
            updates.add(new Object[]{selectedList, fromSelectedList});
        }

        @Override
        public String getPageName() {
            return "host";
        }
    }

    public static class HostFragment extends BaseFragment implements AddMemberContainerInterface {
        final EditMemberPresenter presenter = new EditMemberPresenter(this, this);
        final List<Object[]> updates = new ArrayList<>();

        @Override
        protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Reached when the page was started from the fragment, since the activity routes such
            // results back to it.
            presenter.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void updateSelectedMembers(ArrayList<User> selectedList, boolean fromSelectedList) {
            updates.add(new Object[]{selectedList, fromSelectedList});
        }

        @Override
        protected String getPageName() {
            return "fragment";
        }
    }

    private CybezoServer server;
    private User wang, zhang, zhao;
    private HostActivity host;

    private static User user(Accounts.Account account) {
        // Turns the server's account record into the app's User by way of its JSON text.
        return JSON.parseObject(account.user.toString(), User.class);
    }

    @Before
    public void setUp() throws Exception {
        server = CybezoServer.start().pointApp();
        Accounts.Account me = server.accounts.add("li@cybezo.com", "secret", "李明");
        wang = user(server.accounts.add("wang@cybezo.com", "secret", "王芳"));
        zhang = user(server.accounts.add("zhang@cybezo.com", "secret", "张伟"));
        zhao = user(server.accounts.add("zhao@cybezo.com", "secret", "赵强"));
        // Signs the app in as the first account before any page is built.
        server.accounts.signInApp(RuntimeEnvironment.getApplication(), me);
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Runs the started member page, ticks the given rows, taps 完成 and hands the result back. */
    private ListView runPage(Class<? extends Activity> page, int... taps) throws InterruptedException {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(page.getName(), started.intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(page, started.intent).setup().get();
        ListView list = activity.findViewById(R.id.member_list);
        // The adapter arrives asynchronously. This polls up to 500 times at 10 ms, idling the main
        // looper each time, so it waits about 5 seconds at most.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        for (int tap : taps)
            shadowOf(list).performItemClick(tap);
        // The title bar's right text acts as the confirm button; tapping it must finish the page
        // with a result.
        activity.findViewById(R.id.action_right_text).performClick();
        assertTrue(activity.isFinishing());
        // The page's result code and intent reach the host as the answer to the same started
        // intent.
        shadowOf(host).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return list;
    }

    @Test
    public void colleaguePickerFromAnActivityReturnsTheSelection() throws Exception {
        EditMemberPresenter.startColleagueSelect(host, new ArrayList<>(Collections.singletonList(wang)),
                new ArrayList<>(Collections.singletonList(zhang)), new ContactSelectParams());

        // rows: 王芳 (selected), 张伟 (disabled), 赵强; tapping the disabled row changes nothing
        ListView list = runPage(AllColleagueSelectActivityV2.class, 2, 1);

        // All three users are listed; the one passed as disabled stays in the list but cannot be
        // tapped.
        assertEquals(3, list.getCount());
        assertFalse(list.getAdapter().isEnabled(1));
        assertEquals(1, host.updates.size());
        // Taps on rows 2 and 1 add only the third user to the preselected one. The flag is false
        // because the result came from the colleague picker.
        assertEquals(Arrays.asList(wang, zhao), host.updates.get(0)[0]);
        assertEquals(false, host.updates.get(0)[1]);
    }

    @Test
    public void memberListsFromAFragmentReturnToTheFragment() throws Exception {
        HostFragment fragment = new HostFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();

        // Two selected users and one disabled user. Tapping row 0 leaves a result of only the
        // second selected user, flagged true as coming from the selected list.
        EditMemberPresenter.startSelectedMemberList(fragment, new ArrayList<>(Arrays.asList(wang, zhao)), new ArrayList<>(Collections.singletonList(zhang)));
        runPage(SelectedMemberListActivity.class, 0);
        // An empty list with the given empty text; confirming without taps returns an empty
        // selection.
        EditMemberPresenter.startRemoveSelectedList(fragment, new ArrayList<User>(), null, "没有可移除的成员");
        ListView removeList = runPage(RemoveSelectedListActivity.class);

        // The empty list shows exactly the text passed to the presenter.
        assertEquals("没有可移除的成员", ((TextView) removeList.getEmptyView()).getText().toString());
        assertEquals(2, fragment.updates.size());
        assertEquals(Collections.singletonList(zhao), fragment.updates.get(0)[0]);
        assertEquals(true, fragment.updates.get(0)[1]);
        assertEquals(Collections.emptyList(), fragment.updates.get(1)[0]);
        assertEquals(false, fragment.updates.get(1)[1]);
    }

    @Test
    public void onlyOwnOkResultsAreTaken() {
        EditMemberPresenter presenter = host.presenter;
        Intent withList = new Intent().putExtra("selected_list", new ArrayList<>(Collections.singletonList(wang)));

        // Request 203 without data, 203 cancelled and the unknown request 206 are all declined.
        // 205 with OK is taken even without a list, yet reports nothing to the host.
        assertFalse(presenter.onActivityResult(203, Activity.RESULT_OK, null));
        assertFalse(presenter.onActivityResult(203, Activity.RESULT_CANCELED, withList));
        assertFalse(presenter.onActivityResult(206, Activity.RESULT_OK, withList));
        assertTrue(presenter.onActivityResult(205, Activity.RESULT_OK, new Intent()));
        assertTrue(host.updates.isEmpty());
    }

    @Test
    public void disabledUsersJoinTheSelectionSent() {
        // With no selection and an empty disabled list, the intent carries no selected list.
        EditMemberPresenter.startColleagueSelect(host, null, new ArrayList<User>(), null);
        Bundle extras = shadowOf(host).getNextStartedActivityForResult().intent.getExtras();
        assertNull(EditMemberPresenter.getSelectedList(extras));

        // With no selection, the disabled user alone becomes the selected list that is sent.
        EditMemberPresenter.startSelectedMemberList(host, null, new ArrayList<>(Collections.singletonList(zhang)));
        extras = shadowOf(host).getNextStartedActivityForResult().intent.getExtras();
        assertEquals(Collections.singletonList(zhang), EditMemberPresenter.getSelectedList(extras));
    }
}
