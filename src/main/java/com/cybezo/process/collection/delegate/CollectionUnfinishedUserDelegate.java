/*
 * Renders one row per collection member who has not finished, with avatar, name and a contact
 * line, and reports taps on the row's more button. isForViewType is the exact complement of
 * CollectionFinishedUserDelegate's check on hasFinished, so the two together split every
 * ProcessActor between them. The adapter inflates the unfinished layout in onCreateViewHolder and
 * fills it in onBindViewHolder. The click listener is a field set through setItemClickListener and
 * only reaches rows bound after it is set.
 */
package com.cybezo.process.collection.delegate;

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

/**
 * Description：未完成成员item
 */

public class CollectionUnfinishedUserDelegate extends ListAdapterDelegate<ProcessActor> {
    private Context context;
    ItemClickListener<ProcessActor> itemClickListener;

    @Override
    public boolean isForViewType(@NonNull Object item) {
        if (item instanceof ProcessActor) {
            ProcessActor processActor = (ProcessActor) item;
            // Only ProcessActor items with hasFinished false match; any other object returns
            // false.
            return !processActor.hasFinished;
        }
        return false;
    }

    public CollectionUnfinishedUserDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_user_unfinished, parent, false));
    }


    @Override
    protected void onBindViewHolder(@NonNull final ProcessActor item, final int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        ViewHolder vh = (ViewHolder) viewHolder;
        vh.bindActor(item);
        if (itemClickListener != null) {
            // Only the more button is wired here; unlike finished members, the icon area and name
            // get no listener in this row type.
            vh.setMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item and position are captured when the row is bound, so the callback
                    // reports the row as it was at that bind.
                    itemClickListener.onItemClick(v, item, position);
                }
            });
        }
    }

    public void setItemClickListener(ItemClickListener<ProcessActor> itemClickListener) {
        this.itemClickListener = itemClickListener;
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
        @ViewBind(id = R.id.tv_email)
        private TextView tvEmail;
        @ViewBind(id = R.id.item_more)
        private ImageView iv_more;

        public ViewHolder(View itemView) {
            super(itemView);
            // ViewBinder assigns the @ViewBind fields from itemView by their resource ids, so they
            // are usable once this returns.
            ViewBinder.bind(this, itemView);
        }

        public void bindActor(ProcessActor actor) {
            // actor.actor is read for the icon, the name and the contact line, so it must be
            // non-null.
            UserItemHolderTools.bindUserIcon(icon, iconText, actor.actor);
            tvName.setText(actor.actor.getName());
            // The second line shows the email, falls back to the phone when the email is empty,
            // and is cleared when both are empty.
            if(!TextUtils.isEmpty(actor.actor.getEmail())){
                tvEmail.setText(actor.actor.getEmail());
            }else if(!TextUtils.isEmpty(actor.actor.getPhone())){
                tvEmail.setText(actor.actor.getPhone());
            }else{
                tvEmail.setText("");
            }
        }

        public void setMoreClickListener(View.OnClickListener listener) {
            iv_more.setOnClickListener(listener);
        }
    }
}
