/*
 * Implemented by each section created by MixedManager.attach, which hands it the list through
 * setMixedList.
 */
package com.cybezo.widget.mixedlist;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * One section of a MixedRecyclerView: its rows, their view types (0 to getViewTypeCount() - 1)
 * and their holders.
 */
public interface MixedListItemInterface {

    void setMixedList(MixedListInterface mixedList);

    /**
     * The number of rows.
     */
    int getItemCount();

    Object getItemData(int position);

    int getViewTypeCount();

    int getItemViewType(int position);

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * payloads follows RecyclerView's partial bind: an empty list asks for a full bind.
     */
    void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads);

    /**
     * Loads the section anew, as the whole list's refresh asks.
     */
    void refresh();
}
