/*
 * Shows a file being uploaded to a collection, switching one row between live upload progress and
 * the finished file's details. onBindViewHolder passes the record to bindRecord, which picks the
 * switcher child from the record's state. Succeeded records go through FileInfoHolder and the
 * local showFileInfo and showFileIcon helpers. Every other state goes through
 * CollectionUploadHolder, with cancel and pause-or-resume buttons. Those buttons call the shared
 * CollectionUploadHelper.INSTANCE with the record, and the delegate itself only reads the record's
 * state.
 */
package com.cybezo.process.collection.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.item.BaseItemHolder;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.folderlist.holder.FileInfoHolder;
import com.cybezo.file.transfer.holder.CollectionUploadHolder;
import com.cybezo.hqu.R;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.CollectionUploadRecord;
import com.cybezo.model.transfer.UploadState;
import com.cybezo.process.collection.upload.CollectionUploadHelper;

import java.util.List;

/**
 * Description：上传中
 */

public class CollectionUploadItemDelegate extends ListAdapterDelegate<CollectionUploadRecord> {
    protected Context context;
    protected Drawable divider;

    public CollectionUploadItemDelegate(Context context) {
        this.context = context;
        // One divider drawable is loaded here and handed to every holder.
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        // Every CollectionUploadRecord matches, whatever its state.
        if (item instanceof CollectionUploadRecord) {
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.filelist_upload_item, parent, false));
    }


    @Override
    protected void onBindViewHolder(@NonNull final CollectionUploadRecord item, final int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        ViewHolder vh = (ViewHolder) viewHolder;
        vh.bindRecord(item);
        vh.setDivider(divider);
    }


    class ViewHolder extends BaseItemHolder {
        private FileInfoHolder fileInfoHolder;
        private CollectionUploadHolder uploadHolder;
        private ViewSwitcher switcher;
        private CollectionUploadRecord record;

        public ViewHolder(View itemView) {
            super(itemView);
            switcher = itemView.findViewById(R.id.switcher);
            // Both sub-holders wrap the same itemView, and the switcher decides which of their
            // views is visible.
            fileInfoHolder = new FileInfoHolder(context, itemView);
            uploadHolder = new CollectionUploadHolder(context, itemView);
        }

        private void bindRecord(final CollectionUploadRecord uploadRecord) {
            record = uploadRecord;
            setDivider(divider);
            setCheckable(false);
            // Only the succeeded state shows the file details (child 1), with checking and the
            // more button turned off; every other state shows the upload pane (child 0).
            if (uploadRecord.getState().equals(UploadState.succeed)) {
                fileInfoHolder.bind(record.fileItem, false, true);
                showFileInfo(fileInfoHolder.descView, record.fileItem);
                showFileIcon(fileInfoHolder.iconView, record.fileItem);
                setMoreVisible(false);
                switcher.setDisplayedChild(1);
            } else {
                // The listeners are replaced on each bind and capture this record, so a recycled
                // holder acts on the record it now shows.
                uploadHolder.bind(uploadRecord);
                uploadHolder.setOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CollectionUploadHelper.INSTANCE.cancel(uploadRecord);
                    }
                });
                uploadHolder.setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A finished record that is not waiting for network is re-queued only if
                        // it is paused or failed, and any other finished state does nothing; a
                        // record still running, or one waiting for network, is paused instead.
                        if (UploadState.isFinished(uploadRecord.getState()) && !UploadState.isWaitingForNet(uploadRecord.getState())) {
                            if (UploadState.isPaused(uploadRecord.getState()) || UploadState.isFailed(uploadRecord.getState())) {
                                if (!UploadState.isWaitingForNet(uploadRecord.getState())) {
                                    CollectionUploadHelper.INSTANCE.enqueueRecord(uploadRecord);
                                }
                            }
                        } else {
                            CollectionUploadHelper.INSTANCE.pause(uploadRecord);
                        }
                    }
                });
                switcher.setDisplayedChild(0);
            }
        }


        private void showFileInfo(TextView tvMessage, FileItem fileItem) {
            // A deleted file, or one with created_at of zero or less, shows the removed-or-deleted
            // message; otherwise the line is the size, then the modified time, or the created time
            // when modified_at is zero.
            if (fileItem.is_deleted()) {
                tvMessage.setText(context.getString(R.string.file_has_been_removed_or_deleted));
            } else if (fileItem.created_at > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append(SystemHelper.formatFileSize(fileItem.size));
                if (fileItem.modified_at != 0) {
                    builder.append(", ");
                    builder.append(TimeUtils.formatTime(context.getResources(), fileItem.modified_at));
                } else if (fileItem.created_at != 0) {
                    builder.append(", ");
                    builder.append(TimeUtils.formatTime(context.getResources(), fileItem.created_at));
                }
                tvMessage.setText(builder.toString());
            } else {
                tvMessage.setText(context.getString(R.string.file_has_been_removed_or_deleted));
            }
        }

        private void showFileIcon(ImageView imageView, FileItem fileItem) {
            // The icon comes from the type derived from the file name, not from a thumbnail.
            int fileType = FileIconUtils.getFileType(fileItem.getName());
            int resId = ImageLoaderHelper.getFileIconRes(fileType);
            // Any image the loader holds for this reused view is cleared before the type icon is
            // set.
            ImageLoaderHelper.getInstance(context).clear(imageView);
            imageView.setImageResource(resId);
        }


    }
}
