/*
 * Keeps the user on a prompt until a server check reports two-step verification as on, or in
 * notice mode ("isIn24Use" true) just shows the notice. onResume shows a tagged dialog. In forced
 * mode, its button starts a TaskBuilder check behind a loader: true closes the screen, while false
 * or any failure shows the dialog again. While open, the screen clears
 * CybezoConfiguration.allowPopWindow (set back in onDestroy) and ignores back, and needsRefresh
 * and confirming decide what each onResume shows.
 */
package com.cybezo.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.api.UserApi;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.base.BaseDialog;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.hqu.R;
import com.cybezo.model.DataTypes;
import com.cybezo.model.config.CybezoConfiguration;
import com.cybezo.net.scene.NetEngine;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * 二步验证页面检测
 */
public class TwoStepVerifyActivity extends BaseActivity {
    boolean is24Use = false;
    /**
     * Starts true so the first onResume shows the dialog; onNewIntent and a failed reshow in
     * TwoStepCheckResult set it again.
     */
    boolean needsRefresh = true;
    /**
     * True from recheckStatus until handleResult, so a resume in between shows the loader again.
     */
    boolean confirming = false;

    @Override
    public String getPageName() {
        return TwoStepVerifyActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CybezoConfiguration.allowPopWindow = false;
        is24Use =  getIntent().getBooleanExtra("isIn24Use", false);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        boolean is24Use = intent.getBooleanExtra("isIn24Use", false);
        // A new intent with the same mode is ignored, and the current dialog is kept.
        if(this.is24Use != is24Use) {
            this.setIntent(intent);
            this.is24Use = is24Use;
            needsRefresh = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CybezoConfiguration.allowPopWindow = true;
    }

    @Override
    public void onBackPressed() {
        //禁止返回键
        return;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(needsRefresh) {
            showTwoStepDialog();
        } else if(confirming) {
            LoadingBuilder.builder().setMessage(this.getString(R.string.confirming_two_step_verify_status)).setCancelable(false).build().show(getSupportFragmentManager());
        }
        // Cleared after each resume, so later resumes show nothing unless a flag is set again.
        needsRefresh = false;
    }

    final void showTwoStepDialog() {
        dismissTwoStepDialog();
        String message = is24Use ? this.getString(R.string.need_open_two_step_verify_tips) : this.getString(R.string.force_open_two_step_verify_tips);
        String okText = is24Use ? this.getString(R.string.know) : this.getString(R.string.has_been_open);
        // Cancelable only in notice mode; any dismissal fires closeOnDismiss unless
        // dismissTwoStepDialog detached it first.
        DialogBuilder.builder().setTitle(this.getString(R.string.tips)).setButtonText(okText)
                .setCancelable(is24Use).setOnClickListener(new TwoStepDialogClickListener(this)).setOnDismissListener(closeOnDismiss)
                .setContent(new DialogContent.TextTips(this).setText(message)).build().show(getSupportFragmentManager(),"two_step_verification_dialog");
    }

    /**
     * A prompt that the user closes (the notice) closes this screen with it.
     */
    private final DialogInterface.OnDismissListener closeOnDismiss = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            closeAndFinish();
        }
    };

    private void dismissTwoStepDialog() {
        BaseDialog dialog = (BaseDialog) DialogBuilder.find(getSupportFragmentManager(), "two_step_verification_dialog");
        if(dialog != null) {
            try {
                // Detaching the listener first keeps a replaced or rechecked dialog from firing
                // closeOnDismiss and closing the screen.
                dialog.setOnDismissListener((DialogInterface.OnDismissListener) null);
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void recheckStatus() {
        // Shows a loader that cannot be canceled, then hands off to TwoStepCheckStarter after
        // 300 ms.
        dismissTwoStepDialog();
        this.confirming = true;
        LoadingBuilder.builder().setMessage(this.getString(R.string.confirming_two_step_verify_status)).setCancelable(false).build().show(getSupportFragmentManager());
        runOnUiThreadDelayed(new TwoStepCheckStarter(this), 300);
    }

    /**
     * One task instance is built with the activity and reused by every recheck.
     */
    BaseProcessable checkTask = new TwoStepCheckTask(this);

    final void closeAndFinish() {
        finish();
        overridePendingTransition(0,0);
    }

    static class TwoStepDialogClickListener implements DialogInterface.OnClickListener {
        final TwoStepVerifyActivity activity;

        TwoStepDialogClickListener(TwoStepVerifyActivity activity) {
            this.activity = activity;
        }

        @Override
        @Instrumented
        public void onClick(DialogInterface dialog, int which) {
            VdsAgent.onClick(this, dialog, which);
            // Only BUTTON_NEGATIVE is handled. In notice mode, dismiss fires closeOnDismiss and
            // the screen closes; in forced mode, recheckStatus removes the dialog without that
            // listener, so the screen stays for the check.
            if(which == DialogInterface.BUTTON_NEGATIVE) {
                if(this.activity.is24Use) {
                    dialog.dismiss();
                } else {
                    this.activity.recheckStatus();
                }
            }
        }
    }

    /**
     * Runs the status check (checkTask) in the background.
     */
    static class TwoStepCheckStarter implements Runnable {
        final TwoStepVerifyActivity activity;

        TwoStepCheckStarter(TwoStepVerifyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            TaskBuilder.getInstance().execute(this.activity.checkTask);
        }
    }

    static class TwoStepCheckTask extends BaseProcessable {
        final TwoStepVerifyActivity activity;

        TwoStepCheckTask(TwoStepVerifyActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Object runInBackground(ProcessParam param) throws Exception {
            return this.checkTwoStep(param);
        }

        @Override
        protected void onPostExecute(ProcessParam param, Object data) {
            this.handleResult(param, (Boolean) data);
        }

        protected Boolean checkTwoStep(ProcessParam param) {
            try {
                // Any exception, from the request or a null response, is printed and counts as not
                // enabled, so the forced dialog comes back.
                DataTypes.CheckTwoStepResponse response = NetEngine.create(UserApi.checkTwoStepVerification())
                        .execute();
                return response.two_step_verification;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        protected void handleResult(ProcessParam param, Boolean verified) {
            // Cleared before the result is posted, so a resume after this point shows no loader.
            this.activity.confirming = false;
            // The result is posted to the UI thread because it dismisses the loader and then shows
            // a dialog or finishes.
            this.activity.runOnUiThread(new TwoStepCheckResult(this, verified));
        }
    }

    static class TwoStepCheckResult implements Runnable {
        final TwoStepCheckTask host;
        final Boolean verified;

        TwoStepCheckResult(TwoStepCheckTask host, Boolean verified) {
            this.host = host;
            this.verified = verified;
        }

        @Override
        public void run() {
            LoadingBuilder.dismiss(this.host.activity.getSupportFragmentManager());
            // true closes the screen; false shows the dialog again so the user can retry.
            if(verified) {
                this.host.activity.closeAndFinish();
            } else {
                try {
                    this.host.activity.showTwoStepDialog();
                } catch (Exception ex) {
                    //避免在Activity未准备好时执行弹出窗口的情况
                    this.host.activity.needsRefresh = true;
                }
            }
        }
    }
}
