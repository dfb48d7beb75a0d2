package com.cybezo.update;

import android.view.View;

import com.cybezo.model.config.SettingProvider;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Ignore: the automatic check no longer offers this version; the dialog closes.
 */
class NewVersionDialog$1 implements View.OnClickListener {
    final NewVersionDialog dialog;

    NewVersionDialog$1(NewVersionDialog dialog) {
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
