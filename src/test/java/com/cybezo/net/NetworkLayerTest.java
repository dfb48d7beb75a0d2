/*
 * Tests the networking layer against the same local CybezoServer. It covers the blocking NetUtils
 * string calls and the headers they add. It covers NetEngine's synchronous create(...).execute()
 * and asynchronous request(...).execute(listener) paths, and how server refusals and an
 * unreachable host map to NetworkException types and failure codes. It also runs a full sign-in
 * through the login page and checks NetworkMonitor's reports on connectivity broadcasts.
 * Asynchronous calls are waited for with await, which idles the main looper so listener callbacks
 * posted there can run. Server-side state such as language, push token and the two-step flag is
 * read straight off the Accounts.Account object.
 */
package com.cybezo.net;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.MainActivity;
import com.cybezo.api.UserApi;
import com.cybezo.hqu.R;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.net.monitor.NetworkChangeListener;
import com.cybezo.net.monitor.NetworkMonitor;
import com.cybezo.net.scene.CybezoResponseError;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.server.Accounts;
import com.cybezo.server.CybezoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    private CybezoServer server;
    private Accounts.Account account;

    @Before
    public void setUp() throws Exception {
        server = CybezoServer.start().pointApp();
        account = server.accounts.add("li@cybezo.com", "secret", "李明");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * done is a one-element array so an anonymous listener can set it. The loop polls at most 500
     * times, 10 ms apart, idling the main looper each round, and fails with "no answer" if done is
     * never set.
     */
    static void await(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("no answer", done[0]);
    }

    @Test
    public void getAndPostCarryTheCommonHeaders() throws Exception {
        // Share-link headers are held by NetUtils and ride on every later request until
        // clearShareLinkHeaders, which is why the GET below must carry none.
        NetUtils.setShareLinkHeaders("link-token", "1234");
        String body = NetUtils.postString(server.url() + "api/v2/auth/sign_in",
                RequestBody.create(MediaType.parse("application/json"), "{\"login\":\"li@cybezo.com\",\"password\":\"secret\"}"),
                Collections.<Header>emptySet());
        assertTrue(body.contains("auth_token"));
        // takeRequest hands back requests in arrival order, so this is the sign-in POST just made.
        RecordedRequest post = server.takeRequest();
        // The User-Agent must start with fixed OS and version fields, and the client-info header
        // must carry a JSON deviceType.
        assertTrue(post.getHeader("User-Agent").startsWith("OS:Android;VERSION:1.0.0;"));
        assertTrue(post.getHeader("cybezo-client-info").contains("\"deviceType\":\"Android\""));
        assertEquals("link-token", post.getHeader("Share-Link-Token"));
        assertNull(post.getHeader("X-Custom-ProductId"));

        NetUtils.clearShareLinkHeaders();
        String user = NetUtils.requestString(server.url() + "api/v2/user/info",
                Collections.singleton(new Header("Authorization", "token " + account.token)));
        assertTrue(user.contains("li@cybezo.com"));
        RecordedRequest get = server.takeRequest();
        assertTrue(get.getHeader("cybezo-client-info") != null);
        assertNull(get.getHeader("Share-Link-Token"));
    }

    @Test
    public void refusedCallComesBackAsTheServersError() throws Exception {
        try {
            // A wrong password gets HTTP 401, which postString raises as a NetworkException of
            // type invalid_login_info instead of returning the error body.
            NetUtils.postString(server.url() + "api/v2/auth/sign_in",
                    RequestBody.create(MediaType.parse("application/json"), "{\"login\":\"li@cybezo.com\",\"password\":\"wrong\"}"),
                    Collections.<Header>emptySet());
            fail();
        } catch (NetworkException e) {
            assertEquals(401, e.getCode());
            assertEquals(NetworkException.NetExcep.invalid_login_info, e.getExceptionType());
        }
        try {
            // Nothing is signed in at this point, so the call carries no valid token and must fail
            // as auth_token_expired.
            NetEngine.create(UserApi.checkTwoStepVerification()).execute();
            fail();
        } catch (NetworkException e) {
            assertEquals(NetworkException.NetExcep.auth_token_expired, e.getExceptionType());
        }
        // a wrapped failure, or a plain-text detail, keeps its text
        assertEquals("0 timed out", new NetworkException(new java.io.IOException("timed out")).toString());
        assertEquals("no route", new NetworkException("no route", new java.io.IOException()).getMessage());
    }

    @Test
    public void updateUserLanguageChangesTheServersLanguage() throws Exception {
        // Signing in sets the app's token. The push token and locale are stored before the call
        // because they are read back as its arguments, and the traditional Chinese locale must
        // reach the server as "zh-TW".
        server.accounts.signInApp(RuntimeEnvironment.getApplication(), account);
        SettingProvider.setPushToken("push-1");
        AppDataCache.setLocale(Locale.TRADITIONAL_CHINESE);
        final boolean[] done = {false};
        NetEngine.request(UserApi.updateUserLanguage(SettingProvider.localeToString(AppDataCache.getLocale()), SettingProvider.getPushToken()))
                .execute(new NetEngine.CybezoNetResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        done[0] = true;
                    }

                    @Override
                    public boolean onFailed(int failedType, CybezoResponseError error) {
                        // On failure done stays false, so await fails with "no answer" instead of
                        // the test checking a stale language.
                        return true;
                    }
                });
        await(done);
        assertEquals("zh-TW", account.user.get("language").getAsString());
        assertEquals("push-1", account.pushToken);
    }

    @Test
    public void checkTwoStepVerificationAnswersTheServersState() throws Exception {
        server.accounts.signInApp(RuntimeEnvironment.getApplication(), account);
        // The synchronous call returns the parsed answer; flipping the account's flag between two
        // calls must change the next answer with no restart.
        assertFalse(NetEngine.create(UserApi.checkTwoStepVerification()).execute().two_step_verification);
        account.twoStepVerification = true;
        assertTrue(NetEngine.create(UserApi.checkTwoStepVerification()).execute().two_step_verification);
    }

    @Test
    public void unreachableServerFailsAsNetworkFailure() throws Exception {
        // With the server shut before the call, the connection itself fails, and the listener must
        // get FAILED_NETWORK rather than an HTTP error code.
        server.shutdown();
        final int[] failedType = {0};
        final boolean[] done = {false};
        NetEngine.request(UserApi.checkTwoStepVerification()).execute(new NetEngine.CybezoNetResponseListener() {
            @Override
            public void onSuccess(Object response) {
                done[0] = true;
            }

            @Override
            public boolean onFailed(int type, CybezoResponseError error) {
                failedType[0] = type;
                done[0] = true;
                return true;
            }
        });
        await(done);
        assertEquals(NetEngine.FAILED_NETWORK, failedType[0]);
    }

    @Test
    public void signInPageKeepsTheTokenAndOpensMain() throws Exception {
        // A bare activity is the starting point for router navigation; Robolectric records the
        // intent instead of launching it, so the login page is built by hand from that intent's
        // component class.
        Activity login = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/login/activity/UserLoginActivity").navigation(login);
        Intent started = Shadows.shadowOf(login).getNextStartedActivity();
        Activity page = org.robolectric.Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        // The page's fields are found by tag: "email", "password" and "sign_in".
        View root = page.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("email")).setText("li@cybezo.com");
        ((EditText) root.findViewWithTag("password")).setText("wrong");
        root.findViewWithTag("sign_in").performClick();
        // The first attempt uses a wrong password: the loop waits up to about five seconds for a
        // toast, which must carry the invalid-login text while the page stays open.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(page.getString(R.string.error_invalid_login_info), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        ((EditText) root.findViewWithTag("password")).setText("secret");
        root.findViewWithTag("sign_in").performClick();
        // After the right password the loop waits for the page to finish; the token, keep-login
        // flag and contact name must then be stored, and MainActivity must be the next activity
        // started.
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(page.isFinishing());
        assertEquals(account.token, SettingProvider.getAuthToken());
        assertTrue(SettingProvider.isKeepLoginInState());
        assertEquals("李明", SettingProvider.getContact(page).getName());
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkMonitorReportsConnectivityChanges() {
        final List<Boolean> changes = new ArrayList<>();
        // NetworkMonitor.instance is one shared monitor, and the listener is registered under the
        // key "test".
        NetworkMonitor.instance.addListener("test", new NetworkChangeListener() {
            @Override
            public void onNetworkChanged(boolean available) {
                changes.add(available);
            }
        });
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Each step sets the shadow's active network and broadcasts CONNECTIVITY_ACTION, and
        // idling the looper delivers it. Exactly two reports must follow, false for the
        // disconnected Wi-Fi and then true once connected.
        Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(2, changes.size());
        assertFalse(changes.get(0));
        assertTrue(changes.get(1));
    }
}
