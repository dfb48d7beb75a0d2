package com.cybezo.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.base.BaseDialog;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.hqu.R;
import com.cybezo.model.config.CybezoConfiguration;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import taskpoll.execute.process.BaseProcessable;

/**
 * 二步验证页面检测
 */
public class TwoStepVerifyActivity extends BaseActivity {
    /**
     * Set from "isIn24Use". True gives a dismissable notice; false gives a blocking prompt whose
     * button rechecks the status.
     */
    boolean is24Use = false;
    /**
     * Starts true so the first onResume shows the dialog.
     */
    boolean needsRefresh = true;
    /**
     * True from the start of a recheck until its result arrives; while set, onResume shows the
     * loader again.
     */
    boolean confirming = false;

    @Override
    public String getPageName() {
        return TwoStepVerifyActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off allowPopWindow while this screen exists, which stops the register guide from
        // showing; onDestroy turns it back on.
        CybezoConfiguration.allowPopWindow = false;
        is24Use =  getIntent().getBooleanExtra("isIn24Use", false);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        boolean is24Use = intent.getBooleanExtra("isIn24Use", false);
        // Only a change of mode refreshes the dialog; an intent in the same mode is ignored, and
        // the stored intent stays the old one.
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
        // Cleared after every resume, so the dialog is rebuilt only when onNewIntent or a failed
        // show sets this again.
        needsRefresh = false;
    }

    final void showTwoStepDialog() {
        // Removes any earlier dialog with the same tag so only one is shown.
        dismissTwoStepDialog();
        String message = is24Use ? this.getString(R.string.need_open_two_step_verify_tips) : this.getString(R.string.force_open_two_step_verify_tips);
        String okText = is24Use ? this.getString(R.string.know) : this.getString(R.string.has_been_open);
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
                // The listener is cleared first so this dismissal does not fire the dismiss
                // callback.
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
     * Background check of the two-step status; its result either closes this screen or shows the
     * prompt again.
     */
    BaseProcessable checkTask = new TwoStepCheckTask(this);

    final void closeAndFinish() {
        finish();
        overridePendingTransition(0,0);
    }
}
