package com.cybezo.update;

import android.view.View;

import com.cybezo.model.config.SettingProvider;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Cancel: the dialog closes, ignoring this version when its box is ticked.
 */
class NewVersionCancelListener implements View.OnClickListener {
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
