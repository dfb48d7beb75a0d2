package com.cybezo.update;

import android.view.View;

import com.cybezo.model.config.SettingProvider;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Ignore: the automatic check no longer offers this version; the dialog closes.
 */
class NewVersionIgnoreListener implements View.OnClickListener {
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
