package com.cybezo.update;

import taskpoll.execute.TaskBuilder;

/**
 * Runs the status check (checkTask) in the background.
 */
class TwoStepCheckStarter implements Runnable {
    final TwoStepVerifyActivity activity;

    TwoStepCheckStarter(TwoStepVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        TaskBuilder.getInstance().execute(this.activity.checkTask);
    }
}
