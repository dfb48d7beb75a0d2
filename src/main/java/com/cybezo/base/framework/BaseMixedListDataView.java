/*
 * Maps list items to view types by the first ListAdapterDelegate that accepts them, using the
 * delegate's position in the list as the type. Holders are created and bound through that
 * delegate. Requests to load, refresh or redraw go to the MixedListInterface set by setMixedList
 * and do nothing before it is set.
 */
package com.cybezo.base.framework;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.widget.mixedlist.MixedListDataLoadInterface;
import com.cybezo.widget.mixedlist.MixedListInterface;
import com.cybezo.widget.mixedlist.MixedListItemInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Mixed list section without a fragment, using the same delegate mapping. Its constructor fills
 * the delegates through setupDelegates, as the fragment's onCreate does.
 */
public abstract class BaseMixedListDataView implements MixedListDataLoadInterface, MixedListItemInterface {

    private MixedListInterface mixedList;
    protected final List<ListAdapterDelegate> delegates = new ArrayList<>();

    protected BaseMixedListDataView() {
        // Runs before the subclass's own field initializers, so setupDelegates must not rely on
        // the subclass's instance fields.
        setupDelegates(delegates);
    }

    @Override
    public final int getItemViewType(int positon) {
        // Null data or no accepting delegate gives -1; otherwise the delegate's index, for example
        // 0 when the first delegate matches.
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
        // viewType must be an index returned by getItemViewType, from 0 to size-1.
        return delegates.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        Object data = getItemData(position);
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
        // A load request finishes the item load without clearing data.
        refreshData(false);
    }

    @Override
    public void onLoadFinished() {

    }

    protected void refreshData(boolean clearData) {
        if (mixedList != null) {
            mixedList.finishItemLoad(this, clearData);
        }
    }

    protected void notifyListChanged(){
        if (mixedList != null) {
            mixedList.refreshItem(this);
        }
    }

}
