package com.cybezo.update;

import android.content.DialogInterface;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class TwoStepDialogClickListener implements DialogInterface.OnClickListener {
    final TwoStepVerifyActivity activity;

    TwoStepDialogClickListener(TwoStepVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(DialogInterface dialog, int which) {
        VdsAgent.onClick(this, dialog, which);
        // Only the negative button reacts. In notice mode it just closes the dialog; in forced
        // mode it starts a status recheck.
        if(which == DialogInterface.BUTTON_NEGATIVE) {
            if(this.activity.is24Use) {
                dialog.dismiss();
            } else {
                this.activity.recheckStatus();
            }
        }
    }
}
