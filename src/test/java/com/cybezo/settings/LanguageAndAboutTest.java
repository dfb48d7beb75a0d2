/*
 * Tests the language settings page and the about pages against a local test server, always
 * reaching a page through its row on the main list as a user would. Static helpers lay out the
 * main list, find the row for an activity class and build that activity from the intent the click
 * records. await polls a condition while idling the main looper, because network answers arrive
 * asynchronously. The language test changes the locale, waits for the server to store it and
 * follows the restart into a fresh main activity. The about tests check the version text, update
 * checks against versions published on the server, and the support links.
 */
package com.cybezo.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoApplication;
import com.cybezo.MainActivity;
import com.cybezo.api.UserApi;
import com.cybezo.base.wrapper.CybezoResourcesWrapper;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.hqu.R;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.UpdateResponse;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.settings.about.AboutActivity;
import com.cybezo.settings.about.EnterpriseAboutFragment;
import com.cybezo.update.NewVersionDialog;
import com.cybezo.server.Accounts;
import com.cybezo.server.CybezoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageAndAboutTest {
    private CybezoServer server;
    private Accounts.Account account;

    @Before
    public void setUp() throws Exception {
        server = CybezoServer.start().pointApp();
        // The account is signed in once per test; later assertions read account.user to see what
        // the app sent the server.
        account = server.accounts.signInApp(RuntimeEnvironment.getApplication(), server.accounts.add("li@cybezo.com", "secret", "李明"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    public static void await(Callable<Boolean> done) throws Exception {
        // Calls done up to 500 times 10 ms apart, about five seconds, idling the main looper each
        // round so callbacks posted by background work run. The assertion calls done once more, so
        // a condition that turned true on the last round still passes.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("not done in time", done.call());
    }

    static Intent launchIntent() {
        // A MainActivity built with the launch intent behaves as if opened from the launcher.
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    static View mainRow(MainActivity main, Class<? extends Activity> page) {
        RecyclerView rows = main.findViewById(R.id.main_list);
        // Measures and lays out the list at a fixed 720x1280 so view holders exist, then returns
        // the first row whose page matches. A row outside the laid-out area has no holder, so
        // findViewHolderForAdapterPosition would give null for it.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        List<MainActivity.Row> items = ((ListDelegationAdapter<MainActivity.Row>) rows.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).page == page)
                return rows.findViewHolderForAdapterPosition(i).itemView;
        }
        throw new AssertionError("no row for " + page);
    }

    static String rowText(View row) {
        // The row layout's text id comes from another module's R class.
        return ((TextView) row.findViewById(com.cybezo.file.R.id.tv_name)).getText().toString();
    }

    static <T extends Activity> T open(MainActivity main, Class<T> page) {
        mainRow(main, page).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Building the page from the recorded intent gives it whatever extras the main list put
        // in.
        assertEquals(page.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(page, started).setup().get();
    }

    @Test
    public void saveAppliesTheLanguageTellsTheServerAndRestartsTheApp() throws Exception {
        // Starting from Simplified Chinese gives the row text and the checked box a known state.
        AppDataCache.setLocale(Locale.SIMPLIFIED_CHINESE);
        CybezoApplication.getInstance().refreshLocale();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
        assertEquals("语言", rowText(mainRow(main, SettingLanguageActivity.class)));
        SettingLanguageActivity page = open(main, SettingLanguageActivity.class);
        assertTrue(page.getResources() instanceof CybezoResourcesWrapper);
        CheckBox zhCn = page.findViewById(R.id.checkbox_zh_cn), zhTw = page.findViewById(R.id.checkbox_zh_tw), en = page.findViewById(R.id.checkbox_en);
        assertTrue(zhCn.isChecked());
        assertFalse(zhTw.isChecked() || en.isChecked());

        // The three boxes act as a radio group: tapping the English area leaves exactly one
        // checked.
        page.findViewById(R.id.area_en).performClick();
        assertTrue(en.isChecked());
        assertFalse(zhCn.isChecked() || zhTw.isChecked());
        // The right-hand action saves; await holds until the server has stored "en" for the
        // account.
        page.findViewById(R.id.action_right_text).performClick();
        await(() -> account.user.has("language") && "en".equals(account.user.get("language").getAsString()));
        assertEquals(Locale.ENGLISH, AppDataCache.getLocale());
        // Advancing the clock 100 ms lets delayed work run before the restart intent is read.
        idleFor(100);
        Intent restart = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the old task, so no activity built with the old locale
        // survives the restart.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(page.isFinishing());

        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Language", rowText(mainRow(restarted, SettingLanguageActivity.class)));
        assertEquals("About", rowText(mainRow(restarted, AboutActivity.class)));

        // the server's errors read in the new language, and the next call tells it to the server
        account.token = null;
        // A one-element array, because the lambda passed to await can only capture effectively
        // final locals, yet the catch block must set the value.
        NetworkException[] expired = {null};
        try {
            NetEngine.create(UserApi.checkTwoStepVerification()).execute();
        } catch (NetworkException e) {
            expired[0] = e;
        }
        await(() -> "Your sign-in has expired. Please sign in again".equals(expired[0].getMessage()));
        // takeRequest returns recorded requests in arrival order, so earlier calls such as the
        // language save are skipped until the two-step check appears; its client-info header must
        // carry the new language.
        RecordedRequest call = server.takeRequest();
        while (!call.getPath().contains("two_step_verification"))
            call = server.takeRequest();
        assertTrue(call.getHeader("cybezo-client-info").contains("\"language\":\"en\""));
    }

    static AboutActivity openAbout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
        return open(main, AboutActivity.class);
    }

    static void idleFor(long millis) {
        // Advances the main looper's clock by millis, running every task due within that time.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aboutShowsTheVersionChecksForUpdatesAndOpensSupport() throws Exception {
        AboutActivity about = openAbout();
        String version = ((TextView) about.findViewById(R.id.version)).getText().toString();
        assertTrue(version, version.startsWith("V 1.0.0") && version.endsWith("-5304132c8"));
        final TextView current = about.findViewById(R.id.current_version);
        // After 300 ms the automatic check reports the latest version and starts no dialog.
        idleFor(300);
        await(() -> about.getString(R.string.update_has_been_latest_version).equals(current.getText().toString()));
        assertNull(shadowOf(about).peekNextStartedActivity());

        about.findViewById(R.id.lin_check_update).performClick();
        // A manual check shows the checking text at once and then toasts that the app is current.
        assertEquals(about.getString(R.string.checking_version), ((TextView) about.findViewById(R.id.title_version)).getText().toString());
        await(() -> about.getString(R.string.update_has_been_latest_version).equals(ShadowToast.getTextOfLatestToast()));

        // A newer build published on the server makes the next tap start NewVersionDialog with the
        // UpdateResponse; target_size is the payload's length, 3000 bytes, as a string.
        server.updates.publish("1.1.0", "修复了一些问题", new byte[3000]);
        about.findViewById(R.id.lin_check_update).performClick();
        await(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent dialog = shadowOf(about).getNextStartedActivity();
        assertEquals(NewVersionDialog.class.getName(), dialog.getComponent().getClassName());
        UpdateResponse update = (UpdateResponse) dialog.getSerializableExtra("updateResponse");
        assertEquals("1.1.0", update.new_version);
        assertEquals("3000", update.target_size);
        assertEquals(about.getString(R.string.update_has_found), current.getText().toString());

        about.findViewById(R.id.lin_support_phone).performClick();
        // The phone row dials a fixed number, and the chat link carries the signed-in user's id
        // inside its qidian_ex1 parameter.
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
        about.findViewById(R.id.lin_support_qq).performClick();
        Uri qq = shadowOf(about).getNextStartedActivity().getData();
        assertEquals("q.url.cn", qq.getHost());
        assertEquals("{$SPY|yfy_user_id|" + account.user.get("id").getAsLong() + "$}", qq.getQueryParameter("qidian_ex1"));
    }

    @Test
    public void theAutomaticCheckLeavesAnIgnoredVersionButATapOffersIt() throws Exception {
        // The published version is marked ignored: the automatic check only changes the label to
        // update found, while a tap still starts the dialog.
        server.updates.publish("1.1.0", "", new byte[10]);
        SettingProvider.setIgnoredVersion("1.1.0");
        AboutActivity about = openAbout();
        final TextView current = about.findViewById(R.id.current_version);
        idleFor(300);
        await(() -> about.getString(R.string.update_has_found).equals(current.getText().toString()));
        assertNull(shadowOf(about).peekNextStartedActivity());

        about.findViewById(R.id.lin_check_update).performClick();
        await(() -> shadowOf(about).peekNextStartedActivity() != null);
        assertEquals(NewVersionDialog.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theEnterprisePageShowsTheVersionAndTheLocalesLogo() throws Exception {
        // a recreated page has its one about page back
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().recreate().get();
        assertEquals(1, about.getSupportFragmentManager().getFragments().size());
        // commitNow runs the replacement synchronously, so the fragment's views can be read
        // immediately.
        about.getSupportFragmentManager().beginTransaction().replace(R.id.content, new EnterpriseAboutFragment()).commitNow();
        assertEquals("V 1.0.0-5304132c8", ((TextView) about.findViewById(R.id.version)).getText().toString());
        ImageView logo = about.findViewById(R.id.loginlogo);
        // The logo loads asynchronously; this polls up to 200 times 50 ms apart, about ten
        // seconds.
        for (int i = 0; i < 200 && logo.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Bitmap shown = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        // Native graphics mode gives the bitmap real pixels; the centre pixel is compared with a
        // fixed opaque ARGB value.
        assertEquals(0xFF1E6FD9, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }
}
