/*
 * Binds a recent file's row: bind fills the name, the info text and the thumbnail through
 * ItemHolderTools, and the file's permissions decide how the info and thumbnail are shown. The
 * offline mark is set separately through setOfflineInfo, which works with an OfflineRunnable built
 * on the same public offlineView. The divider is stored by the adapter and read back by the list's
 * divider decoration.
 */
package com.cybezo.file.folderlist.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.file.R;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.RecentItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.service.permission.PermissionsManager;

/**
 * A recently used file's row (recent_item): thumbnail, name, info and offline state.
 */
public class RecentInfoHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    public final View offlineView;
    private final ImageView thumbView;
    private final TextView nameView;
    private final TextView infoView;
    private Drawable divider;

    public RecentInfoHolder(View itemView) {
        super(itemView);
        thumbView = itemView.findViewById(R.id.album_thumb);
        nameView = itemView.findViewById(R.id.album_name);
        infoView = itemView.findViewById(R.id.album_date);
        offlineView = itemView.findViewById(R.id.offline_tag);
    }

    /**
     * Only the name, info and thumbnail are bound here; the offline mark and click action each
     * need their own call.
     */
    public void bind(RecentItem item) {
        Context context = itemView.getContext();
        FileItem file = item.getFileItem();
        ItemHolderTools.bindName(context, file, nameView);
        ItemHolderTools.bindInfo(context, file, infoView, PermissionsManager.hasItemPermission(file));
        ItemHolderTools.bindThumbnail(context, file, thumbView, PermissionsManager.hasPreviewPermission(file));
    }

    /**
     * Hides the offline view until the runnable, run once the row is shown, finds the file kept
     * offline.
     */
    public void setOfflineInfo(FileItem file, UserInfo user, Runnable offlineRunnable) {
        // The tag must be set before the post, because the runnable compares it against its own
        // item to see whether the row still shows that file.
        offlineView.setTag(file);
        // Hidden first so that a recycled row never shows the previous file's mark while the check
        // waits.
        offlineView.setVisibility(View.GONE);
        offlineView.post(offlineRunnable);
    }

    public void setItemClickAction(final Runnable action) {
        // Each call replaces the earlier listener, so a recycled row runs only the latest action.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    @Nullable
    @Override
    public Drawable getDivider(int position) {
        return divider;
    }
}
