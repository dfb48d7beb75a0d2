package com.cybezo.base.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A horizontal bar of a task's progress, in percent.
 */
public class ProgressHolder {
    private final ProgressBar progressBar;

    public ProgressHolder(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
    }

    public int getProgress() {
        return progressBar.getProgress();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
