/*
 * Draws the expand/collapse row of a list section and forwards its taps to onItemClick. Concrete
 * subclasses supply onItemClick through the ItemClickListener interface this abstract class
 * implements.
 */
package com.cybezo.file.folderlist.adapters.element;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.common.ExpandArrowItemHolder;

import java.util.List;

public abstract class ExpandElementDelegate extends ListAdapterDelegate<ExpandElement> implements ItemClickListener<ExpandElement> {

    private Context context;

    public ExpandElementDelegate(Context context) {
        this.context = context;
    }

    @Override
    protected void onBindViewHolder(@NonNull final ExpandElement item, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ExpandArrowItemHolder itemHolder = (ExpandArrowItemHolder) holder;
        // Expanded rows show the collapse label; collapsed ones show the view-all label with
        // item.count as its format argument, so a count of 12 is passed in as 12.
        itemHolder.bind(item.expand ? context.getString(R.string.collapse) : context.getString(R.string.menu_drop_view_all, item.count), item.expand, item.textColor);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item, position);
            }
        });
        // Gravity is applied only when the inflated root is a LinearLayout; other roots keep their
        // own.
        if (holder.itemView instanceof LinearLayout) {
            ((LinearLayout) holder.itemView).setGravity(item.getGravity());
        }
        // A null background leaves the view's current background in place, including one set by an
        // earlier binding.
        if (item.getBackground() != null) {
            holder.itemView.setBackgroundResource(item.getBackground());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.folder_home_expand_item, parent, false);
        return new ExpandArrowItemHolder(rootView);
    }

    @Override
    protected Class getDataClass() {
        return ExpandElement.class;
    }
}
