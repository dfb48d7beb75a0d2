/*
 * Robolectric tests of the update dialog and of the two-step verification prompt, both run against
 * a local CybezoServer. setUp signs an account in, publishes version 1.1.0 with a 3000-byte apk
 * and runs the update check for 1.0.0; the dialog tests pass its UpdateResponse to
 * NewVersionDialog as an extra. Those tests cover download, the md5 check, the install-permission
 * detour, cancel and ignore. The two-step tests set what the server demands of the account, open
 * AboutActivity so its server answer starts TwoStepVerifyActivity, then press the prompt
 * fragment's button and watch the server be asked again. await is shared from
 * LanguageAndAboutTest.
 */
package com.cybezo.update;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.base.BaseDialog;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.hqu.R;
import com.cybezo.model.UpdateResponse;
import com.cybezo.model.config.CybezoConfiguration;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.NetScene;
import com.cybezo.server.Accounts;
import com.cybezo.server.CybezoServer;
import com.cybezo.settings.about.AboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Random;

import static com.cybezo.settings.LanguageAndAboutTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndTwoStepTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CybezoServer server;
    private Accounts.Account account;
    private UpdateResponse update;

    @Before
    public void setUp() throws Exception {
        // Those that the app's start started (the push services) are not this test's.
        shadowOf(app).clearStartedServices();
        // A fresh server for each test, shut down in tearDown.
        server = CybezoServer.start().pointApp();
        account = server.accounts.signInApp(app, server.accounts.add("li@cybezo.com", "secret", "李明"));
        // Seed 7 gives the same bytes on every run, so the md5 stays stable; 3000 bytes shows as
        // 2.93 KB, since 3000 / 1024 is 2.929.
        byte[] apk = new byte[3000];
        new Random(7).nextBytes(apk);
        server.updates.publish("1.1.0", "修复了一些问题", apk);
        // The check runs on the test thread, so the response, with version, size and md5, is ready
        // before any dialog opens.
        update = NetEngine.create(NetScene.get("update/check", UpdateResponse.class).param("version", "1.0.0")).execute();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * With canBeCanceled false, cancel and ignore are hidden, and back or an outside tap must not
     * close the dialog.
     */
    private NewVersionDialog showUpdate(boolean canBeCanceled) {
        Intent intent = new Intent(app, NewVersionDialog.class).putExtra("updateResponse", update).putExtra("canBeCanceled", canBeCanceled);
        return Robolectric.buildActivity(NewVersionDialog.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tapOutside(Activity activity) {
        // An ACTION_UP at (-50, -50) falls outside the dialog's window, which counts as a tap
        // outside.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -50, -50, 0));
    }

    @Test
    public void okDownloadsTheNewVersionThenInstallsIt() throws Exception {
        NewVersionDialog dialog = showUpdate(true);
        assertEquals(dialog.getString(R.string.update_find_new_version), text(dialog, R.id.title_name));
        assertEquals("1.1.0", text(dialog, R.id.latest_version));
        assertEquals("2.93 KB", text(dialog, R.id.target_size));
        assertEquals("修复了一些问题", text(dialog, R.id.update_content));

        // With no apk on disk yet, OK must show the download toast, start UpdateService and close
        // the dialog.
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals(dialog.getString(R.string.update_tips_download_started), ShadowToast.getTextOfLatestToast());
        Intent download = shadowOf(dialog).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertTrue(dialog.isFinishing());
        // The queued service is run by hand; the download is done once the file at getApkPath
        // matches new_md5.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        await(() -> SystemHelper.checkMd5(UpdateManager.getApkPath(app, update), update.new_md5));

        NewVersionDialog again = showUpdate(true);
        // The apk is now present and valid, so OK goes to install; without permission to install
        // packages it must first ask with request code 222 and start no download.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        again.findViewById(R.id.ok_button).performClick();
        ShadowActivity.IntentForResult permission = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(222, permission.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, permission.intent.getAction());
        assertNull(shadowOf(again).getNextStartedService());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once permission is granted, the result must lead to an ACTION_VIEW install intent for
        // the apk through the app's FileProvider authority.
        shadowOf(again).receiveResult(permission.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.cybezo.hqu.fileProvider", install.getData().getAuthority());
    }

    @Test
    public void aCopyWhoseMd5DiffersIsDownloadedAgainAndANonCancelableDialogStays() throws Exception {
        // Writes 3000 zero bytes: the right size but not the published md5.
        try (FileOutputStream out = new FileOutputStream(UpdateManager.getApkPath(app, update))) {
            out.write(new byte[3000]);
        }
        NewVersionDialog dialog = showUpdate(false);
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_button).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_ignore_current_version).getVisibility());

        dialog.findViewById(R.id.ok_button).performClick();
        // The bad copy must be downloaded again rather than installed.
        assertEquals(UpdateService.class.getName(), shadowOf(dialog).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(dialog).getNextStartedActivity());
        // Neither back, as a down and up pair, nor a tap outside may close a dialog that cannot be
        // canceled.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        tapOutside(dialog);
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void cancelClosesIgnoreClosesAndRemembersTheVersion() {
        NewVersionDialog dialog = showUpdate(true);
        dialog.findViewById(R.id.cancel_button).performClick();
        assertTrue(dialog.isFinishing());
        // Cancel closes without remembering the version; only the ignore link records 1.1.0 in
        // SettingProvider.
        assertFalse(SettingProvider.isIgnored("1.1.0"));

        dialog = showUpdate(true);
        dialog.findViewById(R.id.tv_ignore_current_version).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(SettingProvider.isIgnored("1.1.0"));

        dialog = showUpdate(true);
        tapOutside(dialog);
        // A cancelable dialog also closes on a tap outside.
        assertTrue(dialog.isFinishing());
    }

    private Intent promptOpenedByTheServersAnswer(String demand) throws Exception {
        // The demand is what the server's answer carries; it decides whether the prompt is forced
        // or only a notice.
        account.twoStepDemand = demand;
        final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The delayed idle lets main-thread work posted with a delay run before polling for the
        // started page.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        await(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent prompt = shadowOf(about).getNextStartedActivity();
        assertEquals(TwoStepVerifyActivity.class.getName(), prompt.getComponent().getClassName());
        return prompt;
    }

    private static BaseDialog promptOf(TwoStepVerifyActivity page) {
        // The prompt is the fragment tagged two_step_verification_dialog in the page's support
        // fragment manager.
        return (BaseDialog) page.getSupportFragmentManager().findFragmentByTag("two_step_verification_dialog");
    }

    private static TextView buttonOf(BaseDialog prompt) {
        // The prompt's only action is its negative button; its text tells the two modes apart.
        return ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void forcedModeRechecksWithTheServerUntilVerified() throws Exception {
        Intent intent = promptOpenedByTheServersAnswer("force_to_open_two_step_verification");
        // The default true makes a missing extra fail: forced mode must pass false.
        assertFalse(intent.getBooleanExtra("isIn24Use", true));
        final TwoStepVerifyActivity page = Robolectric.buildActivity(TwoStepVerifyActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        BaseDialog prompt = promptOf(page);
        // The forced prompt cannot be canceled, and back must not finish the page.
        assertFalse(prompt.isCancelable());
        assertEquals(page.getString(R.string.has_been_open), buttonOf(prompt).getText().toString());
        page.onBackPressed();
        assertFalse(page.isFinishing());

        // While the server is asked again a loading dialog shows; the account is still not
        // verified, so a new prompt replaces the first and the page stays.
        buttonOf(prompt).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.getSupportFragmentManager().findFragmentByTag(LoadingBuilder.TAG) != null);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        final BaseDialog first = prompt;
        await(() -> promptOf(page) != null && promptOf(page) != first && page.getSupportFragmentManager().findFragmentByTag(LoadingBuilder.TAG) == null);
        assertFalse(page.isFinishing());

        // Once the server reports the account verified, the same press must finish the page.
        account.twoStepVerification = true;
        buttonOf(promptOf(page)).performClick();
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        await(page::isFinishing);
    }

    @Test
    public void noticeModeClosesWithItsPrompt() throws Exception {
        Intent intent = promptOpenedByTheServersAnswer("need_to_open_two_step_verification");
        // The default false makes a missing extra fail: notice mode must pass true.
        assertTrue(intent.getBooleanExtra("isIn24Use", false));
        ActivityController<TwoStepVerifyActivity> controller = Robolectric.buildActivity(TwoStepVerifyActivity.class, intent).setup();
        TwoStepVerifyActivity page = controller.get();
        ShadowLooper.idleMainLooper();
        // While the notice page is open, pop-ups are blocked; PushTest shows this stops the
        // register guide.
        assertFalse(CybezoConfiguration.allowPopWindow);
        BaseDialog prompt = promptOf(page);
        assertTrue(prompt.isCancelable());
        // The notice prompt can be canceled and its button reads the know string.
        assertEquals(page.getString(R.string.know), buttonOf(prompt).getText().toString());

        buttonOf(prompt).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        // The flag is checked only after the page is destroyed, the end of its lifecycle.
        controller.destroy();
        assertTrue(CybezoConfiguration.allowPopWindow);
    }
}
