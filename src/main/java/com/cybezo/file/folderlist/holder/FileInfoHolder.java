/*
 * Holder for a file or folder row that caches its views and offers setters the adapter calls on
 * each bind. bind fills the name, info and thumbnail through ItemHolderTools with permission
 * checks, the state setters toggle the tags and the enabled look, and the click setters wire taps
 * on the content area. Checkbox taps run checkAction, which setItemClickListener or setChecked
 * installs, whichever ran last. The holder also supplies its own divider to
 * ListDividerItemDecoration.
 */
package com.cybezo.file.folderlist.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.file.R;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.service.permission.PermissionsManager;

/**
 * A file or folder row (file_item): thumbnail, name, info, its tags (lock, encrypted, behaviour
 * review, offline) and, in select mode, a checkbox. Taps on the row's content run its click
 * action; the row view itself is left to the list.
 */
public class FileInfoHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    public final ImageView iconView;
    public final TextView nameView;
    public final TextView descView;
    public final View offlineView;
    private final View contentView;
    private final View lockView;
    private final View encryptedView;
    private final View behaviorReviewView;
    private final CheckBox checkBox;
    /**
     * Used by both the checkbox's click listener and toggleChecked; when null, a checkbox tap only
     * flips the box.
     */
    private Runnable checkAction;
    /**
     * Returned for every position; null means no divider and no gap below the row.
     */
    private Drawable divider;
    /**
     * Set by setOfflineMode and read by bindOfflineState, so a rebind in offline mode keeps the
     * tag shown.
     */
    private boolean offlineMode;

    public FileInfoHolder(Context context, View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.album_thumb);
        nameView = itemView.findViewById(R.id.album_name);
        descView = itemView.findViewById(R.id.album_date);
        offlineView = itemView.findViewById(R.id.offline_tag);
        contentView = itemView.findViewById(R.id.item_content);
        lockView = itemView.findViewById(R.id.lock_tag);
        encryptedView = itemView.findViewById(R.id.encrypt_tag);
        behaviorReviewView = itemView.findViewById(R.id.behavior_review_tag);
        checkBox = itemView.findViewById(R.id.cb_select);
        // checkAction is read at tap time, not captured here, so later setChecked or
        // setItemClickListener calls apply to rows already on screen.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAction != null) {
                    checkAction.run();
                }
            }
        });
    }

    /**
     * Shows the item (a missing one leaves name, info and icon to the caller).
     *
     * @param selectMode    whether the row shows its checkbox
     * @param showThumbnail whether a file shows its thumbnail, where the user may preview it,
     *                      rather than its type's icon
     */
    public void bind(BaseItem item, boolean selectMode, boolean showThumbnail) {
        if (item != null) {
            Context context = itemView.getContext();
            ItemHolderTools.bindName(context, item, nameView);
            ItemHolderTools.bindInfo(context, item, descView, PermissionsManager.hasItemPermission(item));
            ItemHolderTools.bindThumbnail(context, item, iconView, showThumbnail && PermissionsManager.hasPreviewPermission(item));
        }
        // The lock tag is reset on every bind so a recycled holder does not carry it over; a null
        // item hides it.
        lockView.setVisibility(item != null && item.locked ? View.VISIBLE : View.GONE);
        setSelectMode(selectMode);
    }

    /**
     * Hides the offline view until the runnable, run once the row is shown, finds the file kept
     * offline; in offline mode every row shows it.
     */
    public void bindOfflineState(BaseItem item, UserInfo user, Runnable offlineRunnable) {
        offlineView.setTag(item);
        if (offlineMode) {
            offlineView.setVisibility(View.VISIBLE);
        } else {
            offlineView.setVisibility(View.GONE);
            // post puts the runnable on the UI thread's queue, so it runs after this bind has
            // returned.
            offlineView.post(offlineRunnable);
        }
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
        // Applies the visibility at once, so switching mode updates rows already shown without a
        // rebind.
        offlineView.setVisibility(offlineMode ? View.VISIBLE : View.GONE);
    }

    public void setEncrypted(boolean encrypted) {
        encryptedView.setVisibility(encrypted ? View.VISIBLE : View.GONE);
    }

    public void setBehaviorReviewVisible(boolean visible) {
        behaviorReviewView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setItemEnabled(boolean enabled) {
        itemView.setEnabled(enabled);
        contentView.setEnabled(enabled);
        // The alpha dims the whole row; both the row and its content area are disabled, so neither
        // reacts to taps.
        itemView.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * A tap on the content reaches the listener's onItemClick, a tap on the checkbox its
     * onItemCheck; the data, and the position of a holder nested in another row, are the
     * caller's to add.
     */
    public void setItemClickListener(final ItemClickListener<?> listener) {
        contentView.setClickable(true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null data and the adapter position, which is RecyclerView.NO_POSITION
                // (-1) while the row has no bound position.
                listener.onItemClick(v, null, getAdapterPosition());
            }
        });
        checkAction = new Runnable() {
            @Override
            public void run() {
                // Replaces any toggle action set earlier by setChecked; whichever call came later
                // wins.
                listener.onItemCheck(checkBox, null, getAdapterPosition());
            }
        };
    }

    /**
     * A tap on the content runs the action, and a long press there is the row view's; null leaves
     * both to the row view.
     */
    public void setItemClickAction(final Runnable action) {
        // Replaces whatever setItemClickListener wired, since a view keeps only one click
        // listener.
        contentView.setOnClickListener(action == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
        contentView.setOnLongClickListener(action == null ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Forwards the long press to the row view, so the list's own long-press handling
                // still fires when the user presses on the content.
                return itemView.performLongClick();
            }
        });
        // These flags are set after the listeners and decide the final state: with no action, the
        // content area takes no touches, so they fall through to the row view.
        contentView.setClickable(action != null);
        contentView.setLongClickable(action != null);
    }

    public void setSelectMode(boolean selectMode) {
        checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the check state; a tap on the checkbox, or toggleChecked, runs toggleAction.
     */
    public void setChecked(boolean checked, Runnable toggleAction) {
        // Setting the box does not run the action; only a user tap or toggleChecked does.
        checkBox.setChecked(checked);
        checkAction = toggleAction;
    }

    public void toggleChecked() {
        // Flips the box first, so the action sees the new state.
        checkBox.toggle();
        if (checkAction != null) {
            checkAction.run();
        }
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    @Nullable
    @Override
    public Drawable getDivider(int position) {
        // The position is ignored: the same divider is drawn under the row wherever it sits.
        return divider;
    }

    /**
     * A disabled more button is greyed.
     */
    public static void setMoreEnabled(boolean enabled, ImageView moreView) {
        moreView.setEnabled(enabled);
        // An alpha of 0.3 greys the button slightly more than a disabled row's 0.4.
        moreView.setAlpha(enabled ? 1f : 0.3f);
    }
}
