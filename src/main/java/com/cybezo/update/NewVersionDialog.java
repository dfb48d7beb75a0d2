/*
 * A dialog-styled activity that offers an app update described by the "updateResponse" extra. It
 * puts the new version, formatted size and update log into the messagebox layout, with
 * updatecontent inserted into its dialog_content frame. The "canBeCanceled" extra, true by
 * default, decides whether cancel, ignore, back and outside touches can close it. OK installs an
 * APK already on disk whose MD5 matches, keeping a retry in pendingAction for onActivityResult to
 * run once install permission is granted; otherwise it starts a download through UpdateManager.
 */
package com.cybezo.update;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.base.baseutils.ThirdPartyRedirect;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.hqu.R;
import com.cybezo.model.UpdateResponse;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.settings.about.AboutActivity;
import com.cybezo.widget.view.FitHeightScrollView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 新版本
 */
public class NewVersionDialog extends BaseActivity {
    protected CheckBox ignoreCheckBox;
    protected TextView okButton;
    protected TextView cancelButton;
    protected TextView ignoreView;
    /**
     * Read from the intent without a null check, and onCreate dereferences it at once, so the
     * extra must be present.
     */
    protected UpdateResponse updateResponse;

    protected FitHeightScrollView scrollView;
    protected TextView titleView;
    protected TextView latestVersionView;
    protected TextView sizeView;
    protected TextView contentView;
    protected boolean canBeCanceled;

    /**
     * Set by NewVersionOkListener only when installApk returns false, and never cleared
     * afterwards; onActivityResult runs it after a granted install-permission result.
     */
    @Nullable
    Runnable pendingAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout mainView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.messagebox, null);
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.updatecontent, null);
        FrameLayout contentLayout = mainView.findViewById(R.id.dialog_content);
        contentLayout.addView(contentView);
        setContentView(mainView);
        updateResponse = (UpdateResponse) getIntent().getSerializableExtra("updateResponse");
        // Defaults to true, so a caller must pass false to get the dialog that cannot be
        // dismissed.
        canBeCanceled= getIntent().getBooleanExtra("canBeCanceled", true);
        scrollView = findViewById(R.id.scroller);
        titleView = findViewById(R.id.title_name);
        titleView.setText(getString(R.string.update_find_new_version));
        latestVersionView = this.findViewById(R.id.latest_version);
        latestVersionView.setText(updateResponse.new_version);
        sizeView = findViewById(R.id.target_size);
        // target_size is turned into a Long and shown as a formatted file size.
        sizeView.setText(SystemHelper.formatFileSize(Long.valueOf(updateResponse.target_size)));
        this.contentView = this.findViewById(R.id.update_content);
        this.contentView.setText(updateResponse.update_log);
        cancelButton = this.findViewById(R.id.cancel_button);
        if(canBeCanceled) {
            // The checkbox is looked up only in this branch, and NewVersionCancelListener, which
            // reads it, is attached only here too.
            ignoreCheckBox = this.findViewById(R.id.ignore_current_version);
            ignoreView = this.findViewById(R.id.tv_ignore_current_version);
            ignoreView.setOnClickListener(new NewVersionIgnoreListener(this));
            cancelButton.setText(this.getString(R.string.update_temporarily_not_update));
            cancelButton.setOnClickListener(new NewVersionCancelListener(this));
        } else {
            if(cancelButton != null) {
                cancelButton.setVisibility(View.GONE);
            }
            // Here contentView is the local updatecontent layout, which shadows the field of the
            // same name, so the lookup searches the inflated content.
            View layout = contentView.findViewById(R.id.layout_ignore_current_version);
            layout.setVisibility(View.GONE);
            // Together with the hidden cancel button and the back handling in onKeyDown, this
            // leaves OK as the only control.
            setFinishOnTouchOutside(false);
        }
        okButton = this.findViewById(R.id.ok_button);
        okButton.setText(this.getString(R.string.update_right_not));
        okButton.setOnClickListener(new NewVersionOkListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result leaves pendingAction unrun.
        if(requestCode == ThirdPartyRedirect.REQUEST_INSTALL_PERMISSION && resultCode == RESULT_OK) {
            if (pendingAction != null) {
                pendingAction.run();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(canBeCanceled) {
                    return super.onKeyDown(keyCode, event);
                }
                // Returning false without calling super means the back press never reaches the
                // activity's own handling, so the dialog stays open.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getPageName() {
        // Reports AboutActivity's Class.toString, "class " plus its full name, rather than this
        // class.
        return AboutActivity.class.toString();
    }

    @Override
    public void finish() {
        super.finish();
        // Closing through finish plays no exit animation.
        overridePendingTransition(0,0);
    }

    /**
     * Ignore: the automatic check no longer offers this version; the dialog closes.
     */
    static class NewVersionIgnoreListener implements View.OnClickListener {
        final NewVersionDialog dialog;

        NewVersionIgnoreListener(NewVersionDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            SettingProvider.setIgnoredVersion(this.dialog.updateResponse.new_version);
            this.dialog.finish();
        }
    }

    /**
     * Cancel: the dialog closes, ignoring this version when its box is ticked.
     */
    static class NewVersionCancelListener implements View.OnClickListener {
        final NewVersionDialog dialog;

        NewVersionCancelListener(NewVersionDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            if (this.dialog.ignoreCheckBox.isChecked())
                SettingProvider.setIgnoredVersion(this.dialog.updateResponse.new_version);
            this.dialog.finish();
        }
    }

    static class NewVersionOkListener implements View.OnClickListener {
        final NewVersionDialog dialog;

        NewVersionOkListener(NewVersionDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            String filePath = UpdateManager.getApkPath(this.dialog.getContext(), this.dialog.updateResponse);
            // A true result from checkMd5 against new_md5 installs the file at filePath; false
            // leads to the download branch.
            boolean exist = SystemHelper.checkMd5(filePath, this.dialog.updateResponse.new_md5);
            if (exist) {
                // When installApk returns false, the dialog stays open with the retry stored for
                // onActivityResult.
                if(!ThirdPartyRedirect.installApk(this.dialog, filePath)) {
                    this.dialog.pendingAction = new Runnable() {
                        @Override
                        public void run() {
                            ThirdPartyRedirect.installApk(NewVersionOkListener.this.dialog, filePath);
                        }
                    };
                }
            } else {
                // If UpdateService is already running, no second download and no toast start.
                if (!AppStateManager.isServiceRunning(this.dialog,UpdateService.SERVICE_NAME)) {
                    MessageToast.show(this.dialog, this.dialog.getString(R.string.update_tips_download_started));
                    UpdateManager.startDownload(this.dialog, this.dialog.updateResponse);
                }
                // A dialog that cannot be dismissed stays open during the download; a cancelable
                // one closes.
                if(this.dialog.canBeCanceled) {
                    this.dialog.supportFinishAfterTransition();
                }
            }
        }
    }
}
