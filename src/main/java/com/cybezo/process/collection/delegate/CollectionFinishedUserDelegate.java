/*
 * Renders one row per collection member whose hasFinished flag is set, showing the member's avatar
 * and name, and forwards taps to listeners supplied by the owning screen. The adapter routes items
 * here through isForViewType, inflates the finished-member layout in onCreateViewHolder, then
 * fills the holder and wires clicks in onBindViewHolder. The two listeners are plain fields set
 * through setters, so they only reach rows bound after they are set. Each listener receives the
 * actor and its adapter position.
 */
package com.cybezo.process.collection.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.item.UserItemHolderTools;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.hqu.R;
import com.cybezo.model.process.ProcessActor;

import java.util.List;

/**
 * Description：已完成成员-item
 */
public class CollectionFinishedUserDelegate extends ListAdapterDelegate<ProcessActor> {
    private Context context;
    ItemClickListener<ProcessActor> itemClickListener;
    ItemClickListener<ProcessActor> moreClickListener;

    @Override
    public boolean isForViewType(@NonNull Object item) {
        // Only ProcessActor items with hasFinished true match; unfinished actors and every other
        // type return false, so another delegate has to claim them.
        if (item instanceof ProcessActor) {
            ProcessActor processActor = (ProcessActor) item;
            return processActor.hasFinished;
        }
        return false;
    }

    public CollectionFinishedUserDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_user_finished, parent, false));
    }


    @Override
    protected void onBindViewHolder(@NonNull final ProcessActor item, final int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        ViewHolder vh = (ViewHolder) viewHolder;
        // Visibility is written on every bind, so a recycled holder never keeps the state of its
        // previous row; the divider is hidden only when the adapter position is 2.
        vh.divider.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
        vh.bindActor(item);
        if (itemClickListener != null) {
            // The icon area and the name share this one listener, so a tap on either reports the
            // same item and position.
            vh.setIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, item, position);
                }
            });
        }
        if (moreClickListener != null) {
            // The trailing more button gets its own listener field, letting the screen tell a tap
            // on it apart from a tap on the member.
            vh.setMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreClickListener.onItemClick(v, item, position);
                }
            });
        }
    }

    public void setItemClickListener(ItemClickListener<ProcessActor> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setMoreClickListener(ItemClickListener<ProcessActor> moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        @ViewBind(id = R.id.image)
        private ImageView icon;
        @ViewBind(id = R.id.image_text)
        private TextView iconText;
        @ViewBind(id = R.id.icon_area)
        private View iconArea;
        @ViewBind(id = R.id.tv_user_name)
        private TextView tvName;
        @ViewBind(id = R.id.item_more)
        private ImageView iv_more;
        @ViewBind(id = R.id.divider)
        private View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            // ViewBinder assigns the @ViewBind fields above from itemView by their resource ids,
            // so they can only be used after this call.
            ViewBinder.bind(this, itemView);
        }

        public void bindActor(ProcessActor actor) {
            // actor.actor must be non-null here, because the icon binding and the name line both
            // read it.
            UserItemHolderTools.bindUserIcon(icon, iconText, actor.actor);
            tvName.setText(actor.actor.getName());
        }

        public void setIconClickListener(View.OnClickListener listener) {
            iconArea.setOnClickListener(listener);
            tvName.setOnClickListener(listener);
        }

        public void setMoreClickListener(View.OnClickListener listener) {
            iv_more.setOnClickListener(listener);
        }
    }
}
