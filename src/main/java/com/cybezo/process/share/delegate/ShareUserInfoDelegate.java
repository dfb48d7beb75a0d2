/*
 * Shows one row for each ProcessActor, with the user's icon, name and a contact line, inside the
 * unfinished-user layout. onBindViewHolder fills the row through ViewHolder.bind. When
 * itemClickListener is set, it also attaches a handler to the "more" icon that reports the clicked
 * view, the actor and the position. The actor and position are captured in a final closure at bind
 * time, so a click reports the values from the most recent bind of that holder.
 */
package com.cybezo.process.share.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class ShareUserInfoDelegate extends ListAdapterDelegate<ProcessActor> {
    private Context context;
    /**
     * This field is package-private. While it is null, binding attaches no click handler, and a
     * reused holder keeps any handler it had before.
     */
    ItemClickListener<ProcessActor> itemClickListener;

    @Override
    public boolean isForViewType(@NonNull Object o) {
        if (o instanceof ProcessActor) {
            return true;
        }
        return false;
    }

    public ShareUserInfoDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_user_unfinished, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final ProcessActor actor, final int pos, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(actor);
        if (itemClickListener != null) {
            viewHolder.setMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // pos is the position passed to this bind, not a position looked up at click
                    // time.
                    itemClickListener.onItemClick(view, actor, pos);
                }
            });
        }
    }


    private class ViewHolder extends RecyclerView.ViewHolder {
        @ViewBind(id = R.id.item_more)
        private ImageView iv_more;
        @ViewBind(id = R.id.image)
        private ImageView icon;
        @ViewBind(id = R.id.image_text)
        private TextView iconText;
        @ViewBind(id = R.id.tv_user_name)
        private TextView tvName;
        @ViewBind(id = R.id.tv_email)
        private TextView tvEmail;
        @ViewBind(id = R.id.icon_area)
        private View iconArea;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
        }

        public void bind(ProcessActor actor) {
            // actor.actor is the wrapped user. Its data sets both the icon image and the fallback
            // icon text.
            UserItemHolderTools.bindUserIcon(icon, iconText, actor.actor);
            tvName.setText(actor.actor.getName());
            // Email is preferred, then phone. If both are empty, the field is cleared.
            if (!TextUtils.isEmpty(actor.actor.getEmail())) {
                tvEmail.setText(actor.actor.getEmail());
            } else if (!TextUtils.isEmpty(actor.actor.getPhone())) {
                tvEmail.setText(actor.actor.getPhone());
            } else {
                tvEmail.setText("");
            }
            // Every bind hides the "more" icon. Any listener attached to it afterwards in
            // onBindViewHolder stays on the hidden view.
            iv_more.setVisibility(View.GONE);
        }

        /**
         * This only forwards the listener to the "more" icon. Whether it is called is decided in
         * onBindViewHolder.
         */
        public void setMoreClickListener(View.OnClickListener listener) {
            iv_more.setOnClickListener(listener);
        }
    }
}
