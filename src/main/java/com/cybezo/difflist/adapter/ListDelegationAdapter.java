/*
 * Adapter that hands each row to a ListAdapterDelegate. getItemViewType scans the delegates in the
 * order they were added and returns the index of the first one that accepts the item.
 * onCreateViewHolder uses that index to pick the delegate that builds the holder, and binding
 * reads the holder's view type back to reach the same delegate. Delegates therefore have to be
 * added before rows are shown and kept in the same order.
 */
package com.cybezo.difflist.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cybezo.difflist.ListAdapterDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, each shown by the first added delegate that takes
 * it; the delegate's index is the view type.
 */
public class ListDelegationAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<ListAdapterDelegate> delegates = new ArrayList<>();
    private final List<T> items = new ArrayList<>();

    public ListDelegationAdapter() {
    }

    public void addDelegate(ListAdapterDelegate delegate) {
        delegates.add(delegate);
    }

    /**
     * Returns the live backing list, not a copy; callers who change it also have to notify the
     * adapter.
     */
    public List<T> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        T item = items.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item)) {
                return i;
            }
        }
        // An item that no delegate accepts fails here, before any holder is created for it.
        throw new IllegalStateException("no delegate for the item at " + position + ": " + item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegates.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        delegates.get(holder.getItemViewType()).bindViewHolder(items.get(position), position, holder, payloads);
    }
}
