package com.cybezo.update;

import taskpoll.execute.TaskBuilder;

/**
 * Runs the status check (checkTask) in the background.
 */
class TwoStepVerifyActivity$2 implements Runnable {
    final TwoStepVerifyActivity activity;

    TwoStepVerifyActivity$2(TwoStepVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        TaskBuilder.getInstance().execute(this.activity.checkTask);
    }
}
