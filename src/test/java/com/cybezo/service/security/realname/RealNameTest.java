/*
 * Drives the real-name verification activity end to end under Robolectric against a local test
 * server. Each test seeds the signed-in account with an optional verification status and opens the
 * activity by clicking its row on the main list. It then steps through nested fragments: the outer
 * fragment in the activity's container is either a result page or the verify flow, and the verify
 * flow keeps its current step (agreement, face, ID card) in a child container that page() and
 * step() re-read after every click. Face checks pass through a camera permission request and a
 * separate capture activity. Submissions poll until the result page appears, and the tests then
 * compare its texts with what the server and local settings hold.
 */
package com.cybezo.service.security.realname;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.api.RealNameApi;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.faceverify.FaceCaptureActivity;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.server.Accounts;
import com.cybezo.server.CybezoServer;
import com.cybezo.service.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    /**
     * The ID card number the server is seeded to match with the account's display name; submitting
     * it with that name succeeds unless the server refuses for another reason, such as too many
     * attempts.
     */
    private static final String NUMBER = "110105199003078035";
    private final Application app = RuntimeEnvironment.getApplication();
    private CybezoServer server;
    private Accounts.Account account;
    private ActivityController<RealNameActivity> controller;

    @Before
    public void setUp() throws Exception {
        // A fresh server for every test, shut down in tearDown, so accounts and recorded requests
        // never carry over between tests.
        server = CybezoServer.start().pointApp();
        account = server.accounts.add("li@cybezo.com", "secret", "李明");
        // Registers NUMBER under the account's display name; the mismatch test relies on a
        // different name failing against this entry.
        server.realNames.identityCards.put(NUMBER, "李明");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Tests call this several times on one account, so each call replaces controller and
     * page()/step() then read the new activity; a null status leaves the property absent, which
     * the flow treats as never verified.
     */
    private RealNameActivity start(String status) {
        // Removed first so that a status set by an earlier call in the same test does not survive
        // a later call with null.
        account.user.remove("enterprise_admin_user_real_name_identity_status");
        if (status != null)
            account.user.addProperty("enterprise_admin_user_real_name_identity_status", status);
        server.accounts.signInApp(app, account);
        controller = Robolectric.buildActivity(RealNameActivity.class, openFromMainPage()).setup();
        return controller.get();
    }

    /** Clicks the real-name row of the launcher and returns the intent that it starts. */
    private Intent openFromMainPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = main.findViewById(com.cybezo.hqu.R.id.main_list);
        int position = 0;
        // Scans the adapter's items until it finds the row whose page is RealNameActivity; the
        // loop has no bound of its own.
        while (((MainActivity.Row) ((ListDelegationAdapter<?>) rows.getAdapter()).getItems().get(position)).page != RealNameActivity.class)
            position++;
        rows.scrollToPosition(position);
        // A RecyclerView creates view holders only after measure and layout, and
        // findViewHolderForAdapterPosition returns null without them; the scroll beforehand puts
        // the wanted row among the laid-out ones.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Under Robolectric the click starts nothing; the intent is only recorded, and
        // getNextStartedActivity pops it so start can build the activity from it.
        return shadowOf(main).getNextStartedActivity();
    }

    private Fragment page() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Fragment step() {
        // Only meaningful while page() is the verify flow, whose child fragment manager holds the
        // current step.
        return page().getChildFragmentManager().findFragmentById(R.id.verify_container);
    }

    private String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        // Idling after the click lets posted fragment transactions and handlers run before the
        // next lookup sees the screen.
        ShadowLooper.idleMainLooper();
    }

    /** Answers the camera permission request as the user would; the fragments hear of it 200 ms later. */
    private void answerCameraPermission(int result) {
        // The permission request is itself recorded as a started activity, so its intent carries
        // the requested names; camera must be the first one.
        Intent request = shadowOf(controller.get()).getNextStartedActivity();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.CAMERA, names[0]);
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** Starts the face check and answers it on the capture screen, which covers the page meanwhile. */
    private void captureFace(String answer) {
        click(step(), R.id.btn_operate);
        // The permission round trip happens only the first time; once granted on the app's shadow,
        // later calls go straight to the capture screen.
        if (app.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            answerCameraPermission(PackageManager.PERMISSION_GRANTED);
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        Intent capture = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(FaceCaptureActivity.class.getName(), capture.getComponent().getClassName());
        // The verify activity is paused while the capture screen is built and answered, and
        // resumed afterwards. A null answer backs out of the capture; otherwise the view tagged
        // with the answer, such as live or not_live, is clicked. The 300 ms idle lets the delayed
        // result reach the face step.
        controller.pause();
        FaceCaptureActivity screen = Robolectric.buildActivity(FaceCaptureActivity.class, capture).setup().get();
        if (answer == null)
            screen.onBackPressed();
        else
            screen.getWindow().getDecorView().findViewWithTag(answer).performClick();
        controller.resume();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private void submit(String name, String number) throws InterruptedException {
        ((TextView) step().getView().findViewById(R.id.et_name)).setText(name);
        ((TextView) step().getView().findViewById(R.id.et_id_card_number)).setText(number);
        click(step(), R.id.btn_operate);
        // Polls up to 500 times 10 ms apart, about five seconds, idling the looper each round,
        // because the server's answer arrives asynchronously and the result page is shown only
        // once its callback runs.
        for (int i = 0; i < 500 && !(page() instanceof RealNameResultFragment); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("no answer", page() instanceof RealNameResultFragment);
    }

    private void walkToIdCard() {
        // From the agreement step it accepts, passes a live face check and lands on the ID card
        // step; each assertion pins the order of the steps.
        click(step(), R.id.btn_operate);
        assertTrue(step() instanceof RealNameVerifyFaceFragment);
        captureFace("live");
        assertTrue(step() instanceof RealNameVerifyIDCardFragment);
    }

    @Test
    public void opensOnTheResultPageForAVerifiedOrReviewedUserElseOnTheVerifyFlow() {
        // Verified and in-review statuses open the result page, and backing out of the verified
        // page reports RESULT_OK; a failed status opens the verify flow at the agreement, and
        // backing out of that cancels and finishes.
        start("success_to_verify");
        assertEquals("认证成功", text(page(), R.id.tv_status_title));
        controller.get().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());

        start("in_verification");
        assertEquals("审核中", text(page(), R.id.tv_status_title));

        start("failed_to_verify");
        assertTrue(page() instanceof RealNameVerifyFragment);
        assertTrue(step() instanceof RealNameVerifyAgreementFragment);
        assertTrue(text(step(), R.id.tv_agreement).startsWith("管理员实名认证服务协议"));
        controller.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void walksFromTheAgreementThroughFaceAndIdCardToSuccess() throws Exception {
        // The personal_user flag switches the agreement to the personal variant, which the prefix
        // check confirms.
        account.user.addProperty("personal_user", true);
        start(null);
        assertTrue(text(step(), R.id.tv_agreement).startsWith("个人实名认证服务协议"));
        walkToIdCard();
        // Progress markers in the outer page: the two finished steps hide their number text, and
        // the current third step shows "3".
        View progress = page().getView();
        assertEquals(View.GONE, progress.findViewById(R.id.progress_0).findViewById(R.id.progress_text).getVisibility());
        assertEquals(View.GONE, progress.findViewById(R.id.progress_1).findViewById(R.id.progress_text).getVisibility());
        assertEquals("3", ((TextView) progress.findViewById(R.id.progress_2).findViewById(R.id.progress_text)).getText().toString());

        submit("李明", NUMBER);
        assertEquals("认证成功", text(page(), R.id.tv_status_title));
        // Success is written both to local settings and to the server's account, so both are
        // checked.
        assertEquals("success_to_verify", SettingProvider.getContact(app).getEnterprise_admin_user_real_name_identity_status());
        assertEquals("success_to_verify", account.user.get("enterprise_admin_user_real_name_identity_status").getAsString());
        click(page(), R.id.btn_operate);
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aMismatchedNameFailsWithItsReasonAndRetryStartsOver() throws Exception {
        start(null);
        walkToIdCard();
        // A name other than the one registered for NUMBER fails with the mismatch reason, leaves
        // the server status unset, and retry restarts at the agreement step.
        submit("王芳", NUMBER);
        assertEquals("认证失败", text(page(), R.id.tv_status_title));
        assertEquals(app.getString(R.string.error_inconsistent_identity_card_number_and_name), text(page(), R.id.tv_status_content));
        assertEquals("重新认证", text(page(), R.id.btn_operate));
        assertNull(account.user.get("enterprise_admin_user_real_name_identity_status"));
        click(page(), R.id.btn_operate);
        assertTrue(step() instanceof RealNameVerifyAgreementFragment);
    }

    @Test
    public void theServersOtherAnswersShowAsReviewOrTheirFailure() throws Exception {
        start(null);
        walkToIdCard();
        // The test server answers these particular numbers differently: the first puts the request
        // under review, the second reports an invalid number.
        submit("李明", "310101197801011233");
        assertEquals("审核中", text(page(), R.id.tv_status_title));

        start(null);
        walkToIdCard();
        submit("李明", "310101197801011234");
        assertEquals(app.getString(R.string.error_invalid_identity_card_number_from_service_provider), text(page(), R.id.tv_status_content));

        // These three direct requests, added to the two submissions above, push the account past
        // the server's attempt limit, so even the matching number then fails with the
        // too-many-times reason and a finish button instead of retry.
        for (int i = 0; i < 3; i++)
            NetEngine.request(RealNameApi.verifyIdentity("李明", "310101197801011233", "face")).execute();
        start(null);
        walkToIdCard();
        submit("李明", NUMBER);
        assertEquals("提交认证失败", text(page(), R.id.tv_status_title));
        assertEquals(app.getString(R.string.error_identity_verify_too_many_times), text(page(), R.id.tv_status_content));
        assertEquals("完成", text(page(), R.id.btn_operate));
    }

    @Test
    public void aFailedFaceCheckOffersRetryWhileCancelAndDenialStop() {
        start(null);
        // The first click accepts the agreement and the second starts the face check; denying the
        // camera means no capture screen is started.
        click(step(), R.id.btn_operate);
        click(step(), R.id.btn_operate);
        answerCameraPermission(PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // Camera is still not granted here, so captureFace answers the permission first; backing
        // out of the capture returns to the face step without any dialog.
        captureFace(null);
        assertTrue(step() instanceof RealNameVerifyFaceFragment);
        assertNull(ShadowDialog.getLatestDialog());

        // A not_live answer shows a retry dialog: its negative button only closes it, and its
        // positive button, used below, starts the capture screen again.
        captureFace("not_live");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("验证失败，请重试", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        captureFace("not_live");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(FaceCaptureActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
