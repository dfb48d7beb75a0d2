package com.cybezo.update;

import com.cybezo.base.dialog.LoadingBuilder;

class TwoStepCheckResult implements Runnable {
    final TwoStepCheckTask host;
    final Boolean verified;

    TwoStepCheckResult(TwoStepCheckTask host, Boolean verified) {
        this.host = host;
        this.verified = verified;
    }

    @Override
    public void run() {
        // The loader shown by recheckStatus is dismissed in both outcomes.
        LoadingBuilder.dismiss(this.host.activity.getSupportFragmentManager());
        // A verified account closes this screen; otherwise the prompt is shown again.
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
