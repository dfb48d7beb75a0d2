package com.cybezo.update;

import android.view.View;

import com.cybezo.base.baseutils.ThirdPartyRedirect;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.hqu.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * OK button. It installs the downloaded APK when its MD5 matches; otherwise it starts a download.
 */
class NewVersionOkListener implements View.OnClickListener {
    final NewVersionDialog dialog;

    NewVersionOkListener(NewVersionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        String filePath = UpdateManager.getApkPath(this.dialog.getContext(), this.dialog.updateResponse);
        // Any false result from the MD5 check is treated as not downloaded.
        boolean exist = SystemHelper.checkMd5(filePath, this.dialog.updateResponse.new_md5);
        if (exist) {
            // If installApk returns false, the same install is kept in pendingAction so
            // onActivityResult can retry it.
            if(!ThirdPartyRedirect.installApk(this.dialog, filePath)) {
                this.dialog.pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        ThirdPartyRedirect.installApk(NewVersionOkListener.this.dialog, filePath);
                    }
                };
            }
        } else {
            // A second download is not started while UpdateService is running, but a cancelable
            // dialog still closes.
            if (!AppStateManager.isServiceRunning(this.dialog,UpdateService.SERVICE_NAME)) {
                MessageToast.show(this.dialog, this.dialog.getString(R.string.update_tips_download_started));
                UpdateManager.startDownload(this.dialog, this.dialog.updateResponse);
            }
            // A dialog that cannot be canceled stays open after the download starts.
            if(this.dialog.canBeCanceled) {
                this.dialog.supportFinishAfterTransition();
            }
        }
    }
}
