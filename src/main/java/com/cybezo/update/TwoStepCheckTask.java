package com.cybezo.update;

import com.cybezo.api.UserApi;
import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetEngine;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

class TwoStepCheckTask extends BaseProcessable {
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

    /**
     * Any failure, network or parsing, is logged and reported as false, so the user is prompted
     * again rather than let through.
     */
    protected Boolean checkTwoStep(ProcessParam param) {
        try {
            DataTypes.CheckTwoStepResponse response = NetEngine.create(UserApi.checkTwoStepVerification())
                    .execute();
            return response.two_step_verification;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    protected void handleResult(ProcessParam param, Boolean verified) {
        // Cleared before the result is posted to the UI thread, so an onResume in between does not
        // show the loader again.
        this.activity.confirming = false;
        this.activity.runOnUiThread(new TwoStepCheckResult(this, verified));
    }
}
