/*
 * Mixed-list section hosted in a fragment. The subclass supplies item data and a list of
 * ListAdapterDelegates. Each item maps to the first delegate that accepts it, and that delegate's
 * index serves as the view type for creating and binding holders. Load, refresh and loading-state
 * requests go to the MixedListInterface given by setMixedList and do nothing before it is set.
 */
package com.cybezo.base.framework;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.widget.mixedlist.MixedListDataLoadInterface;
import com.cybezo.widget.mixedlist.MixedListInterface;
import com.cybezo.widget.mixedlist.MixedListItemInterface;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMixedListDataFragment extends BaseFragment implements MixedListDataLoadInterface, MixedListItemInterface {

    private MixedListInterface mixedList;
    private final List<ListAdapterDelegate> delegates = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Delegates are filled once per onCreate; before that getViewTypeCount is 0.
        setupDelegates(delegates);
    }

    @Override
    public final int getItemViewType(int positon) {
        // The type is the index of the first delegate whose isForViewType accepts the item; null
        // data or no match gives -1. Example: with delegates [A, B] and only B accepting an item,
        // the type is 1.
        ListAdapterDelegate delegate = findDelegate(getItemData(positon));
        if (delegate != null) {
            return delegates.indexOf(delegate);
        }
        return -1;
    }

    private ListAdapterDelegate findDelegate(Object data) {
        if (data != null) {
            for (int i = 0; i < delegates.size(); i++) {
                ListAdapterDelegate delegate = delegates.get(i);
                if (delegate.isForViewType(data)) {
                    return delegate;
                }
            }
        }
        return null;
    }

    @Override
    public final int getViewTypeCount() {
        return delegates.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is used as an index into delegates, so it must be a value from 0 to size-1 as
        // produced by getItemViewType.
        return delegates.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        Object data = getItemData(position);
        // Null items and items with no matching delegate are left unbound.
        if (data != null) {
            ListAdapterDelegate delegate = findDelegate(data);
            if (delegate != null) {
                delegate.bindViewHolder(data, position, holder, payloads);
            }
        }
    }

    protected abstract void setupDelegates(@NonNull List<ListAdapterDelegate> delegates);

    @Override
    public void setMixedList(MixedListInterface mixedList) {
        this.mixedList = mixedList;
    }

    @Override
    public void loadData() {
        refreshData(false);
    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    protected final View createView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        // Final and null: in non-action-bar mode the fragment has no view of its own, and in
        // action-bar mode only the toolbar layout.
        return null;
    }

    @Override
    protected String getPageName() {
        // Same name for every subclass unless overridden.
        return BaseMixedListDataFragment.class.getSimpleName();
    }

    public void refreshData(boolean requireCleanData) {
        if (mixedList != null) {
            mixedList.finishItemLoad(this, requireCleanData);
        }
    }

    public void notifyListChanged() {
        if (mixedList != null) {
            mixedList.refreshItem(this);
        }
    }

    protected void notifyItemChanged(int positon) {
        if (mixedList != null) {
            mixedList.refreshItemAt(this, positon);
        }
    }

    protected void setLoadingState(boolean hasMore) {
        if (mixedList != null) {
            mixedList.beginItemLoad(this, hasMore);
        }
    }

    protected void showLoading(boolean showLoading) {
        if (mixedList != null) {
            // The mixed list receives the inverse: showLoading true passes false.
            mixedList.notifyRefreshState(!showLoading);
        }
    }

    protected int indexOfItem(Object data) {
        if (data != null) {
            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                // Linear equals scan over getItemCount items. Returns the first matching index, or
                // -1 for null or absent data.
                if (data.equals(getItemData(i)))
                    return i;
            }
        }

        return -1;
    }

}
