/*
 * Holds the views of one upload row, found once in the constructor. bind turns a
 * CollectionUploadRecord into a percentage, a status line and the action button's label. The owner
 * gives the click listeners and decides what cancel and the action do, and each new listener
 * replaces the earlier one.
 */
package com.cybezo.file.transfer.holder;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.hqu.R;
import com.cybezo.model.transfer.CollectionUploadRecord;
import com.cybezo.model.transfer.UploadState;

/**
 * An upload under way: name, progress, state, and its cancel and pause / go on buttons.
 */
public class CollectionUploadHolder {
    private final Context context;
    private final TextView nameView;
    private final ProgressBar progressBar;
    private final TextView statusView;
    private final View cancelView;
    private final TextView actionView;

    public CollectionUploadHolder(Context context, View itemView) {
        this.context = context;
        nameView = itemView.findViewById(R.id.upload_name);
        progressBar = itemView.findViewById(R.id.upload_progress);
        statusView = itemView.findViewById(R.id.upload_status);
        cancelView = itemView.findViewById(R.id.upload_cancel);
        actionView = itemView.findViewById(R.id.upload_action);
    }

    public void bind(CollectionUploadRecord record) {
        nameView.setText(record.fileName);
        // Percentage in whole steps. Example: 512 of 2048 bytes gives 25. A zero or negative file
        // size gives 0 rather than dividing by zero.
        progressBar.setProgress(record.fileSize > 0 ? (int) (record.uploadedSize * 100 / record.fileSize) : 0);
        UploadState state = record.getState();
        // Only an uploading record shows byte counts. The first branch that matches wins, and any
        // state matched by none reads as waiting.
        if (state == UploadState.uploading) {
            statusView.setText(SystemHelper.formatFileSize(record.uploadedSize) + " / " + SystemHelper.formatFileSize(record.fileSize));
        } else if (UploadState.isWaitingForNet(state)) {
            statusView.setText(R.string.upload_waiting_for_net);
        } else if (UploadState.isPaused(state)) {
            statusView.setText(R.string.upload_paused);
        } else if (UploadState.isFailed(state)) {
            statusView.setText(R.string.upload_failed);
        } else {
            statusView.setText(R.string.upload_waiting);
        }
        // A paused or failed record offers resume; any other state, waiting ones included, offers
        // pause.
        actionView.setText(UploadState.isPaused(state) || UploadState.isFailed(state) ? R.string.upload_resume : R.string.upload_pause);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    public void setOnActionClickListener(View.OnClickListener listener) {
        actionView.setOnClickListener(listener);
    }
}
