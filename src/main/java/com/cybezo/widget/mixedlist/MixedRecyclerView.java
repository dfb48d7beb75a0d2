/*
 * Shows several list sections as one vertical or horizontal RecyclerView through a private
 * adapter, with each section supplied by a manager under a string tag. attachManager must run
 * first. It gives each section a block of global view types, which sections of the same class
 * share, and it caches each section's visible row count. Position lookups add up these counts in
 * list order to turn a global position into a section and a local position. A section whose
 * dependsOn names another tag shows no rows unless that tag has rows. Sections report load start,
 * load finish and data changes through the interface callbacks. These callbacks update the loading
 * flags, tell the listener and send row change notifications.
 */
package com.cybezo.widget.mixedlist;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MixedRecyclerView extends RecyclerView implements MixedListInterface {
    /**
     * Receives load start, load finish and refresh-state events, and may stay null.
     */
    MixedRefreshStateListener refreshListener;
    private MixedAdapter adapter;
    MixedManager manager;


    public MixedRecyclerView(Context context) {
        super(context);
    }

    public MixedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MixedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMixedRefreshStateListener(MixedRefreshStateListener listener) {
        refreshListener = listener;
    }

    /**
     * Every present section is marked loading before any refresh starts, so a section that
     * finishes at once cannot find the others idle and fire onLoadFinished too early.
     */
    public void refresh() {
        for (ItemInfo info : manager.itemInfos) {
            MixedListItemInterface item = manager.getItem(info.tag);
            if (item != null) {
                info.setLoading(true);
            }
        }
        for (ItemInfo info : manager.itemInfos) {
            MixedListItemInterface item = manager.getItem(info.tag);
            if (item != null) {
                item.refresh();

            }
        }
    }

    /**
     * Only sections whose item implements MixedListDataLoadInterface are asked to load.
     */
    public void loadData() {
        for (ItemInfo info : manager.itemInfos) {
            MixedListItemInterface item = manager.getItem(info.tag);
            if (item instanceof MixedListDataLoadInterface) {
                ((MixedListDataLoadInterface) item).loadData();

            }
        }
    }

    public void reset() {
        manager.reset();
    }


    public void setup(MixedManager manager) {
        attachManager(manager, OrientationHelper.VERTICAL);
    }

    /**
     * Turns off item animations and installs a linear layout manager; any orientation other than
     * horizontal gives vertical.
     */
    public void attachManager(MixedManager manager ,int orientation) {
        setItemAnimator(null);
        if(orientation==OrientationHelper.HORIZONTAL)
            setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.HORIZONTAL, false));
        else
            setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));
        this.manager = manager;
        // The manager is attached before the loop below asks it for each section's item.
        this.manager.attach(getContext(), this);
        int startPosition = 0;
        // 同一个Fragment类共用一段viewType
        Map<Class<?>, ItemInfo> map = new HashMap<>();
        // Example: in the order A, B, C, where A and C are one class with 3 view types and B is
        // another class with 2, the start types are 0, 3 and 0. A and C share types 0 to 2, and B
        // uses 3 and 4. A section with no item keeps its defaults.
        for (ItemInfo itemInfo : this.manager.itemInfos) {
            MixedListItemInterface item = this.manager.getItem(itemInfo.tag);
            if (item != null) {
                itemInfo.rawCount = item.getViewTypeCount();
                ItemInfo preItem = map.get(itemInfo.fragmentClass);
                if (preItem != null) {
                    itemInfo.startPosition = preItem.startPosition;
                } else {
                    itemInfo.startPosition = startPosition;
                    map.put(itemInfo.fragmentClass, itemInfo);
                    startPosition += item.getViewTypeCount();
                }
            }
        }
        // Visible counts must be set before the adapter is attached, because its getItemCount adds
        // them up.
        refreshItemCounts();
        adapter = new MixedAdapter();
        setAdapter(adapter);
    }

    @Nullable
    public <T extends Fragment> T findFragment(String tag) {
        // Returns null when no section has this tag. The cast is unchecked, so a wrong T fails
        // only where the result is used.
        for (ItemInfo itemInfo : manager.itemInfos) {
            if (itemInfo.tag.equals(tag)) {
                //noinspection unchecked
                return (T) manager.getItem(tag);
            }
        }
        return null;
    }

    @Override
    public void finishItemLoad(final MixedListItemInterface httpFragment, final boolean anim) {
        // A null item is ignored and nothing is posted.
        if (httpFragment == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // Only the first section holding this item has its loading flag cleared.
                Iterator<ItemInfo> iterator = manager.itemInfos.iterator();
                while (iterator.hasNext()) {
                    ItemInfo itemInfo = iterator.next();
                    MixedListItemInterface item = manager.getItem(itemInfo.tag);
                    if (item == httpFragment) {
                        itemInfo.setLoading(false);
                        break;
                    }
                }
                // anyLoading turns true once any section is still loading, so onLoadFinished fires
                // only when none is.
                boolean anyLoading = false;
                iterator = manager.itemInfos.iterator();
                while (iterator.hasNext()) {
                    ItemInfo itemInfo = iterator.next();
                    if (anyLoading || itemInfo.isLoading()) {
                        anyLoading = true;
                    }
                }
                if (!anyLoading && refreshListener != null) {
                    refreshListener.onLoadFinished(true);
                }
                // With anim set, the section's row count is recomputed, and its rows and its
                // dependents' rows are notified again.
                if (anim) {
                    updateItemAndDependents(httpFragment);
                }
            }
        });

    }

    @Override
    public void refreshItem(final MixedListItemInterface httpItem) {
        post(new Runnable() {
            @Override
            public void run() {
                updateItemAndDependents(httpItem);
            }
        });

    }

    @Override
    public void refreshItemAt(final MixedListItemInterface httpItem, final int localPos) {
        post(new Runnable() {
            @Override
            public void run() {
                notifyItemChangedAt(httpItem, localPos);
            }
        });
    }

    @Override
    public void notifyRefreshState(boolean loadComplete) {
        if (refreshListener != null) {
            refreshListener.onRefreshStateChanged(loadComplete);
        }
    }

    @Override
    public void beginItemLoad(final MixedListItemInterface httpFragment, final boolean firstStart) {

        post(new Runnable() {
            @Override
            public void run() {
                if (refreshListener != null) {
                    refreshListener.onLoadStarted(firstStart);
                }
                Iterator<ItemInfo> iterator = manager.itemInfos.iterator();
                while (iterator.hasNext()) {
                    ItemInfo itemInfo = iterator.next();
                    // The listener hears of the start before the section is flagged, and only the
                    // first matching section is flagged.
                    if (manager.getItem(itemInfo.tag) == httpFragment) {
                        itemInfo.setLoading(true);
                        break;
                    }
                }
            }
        });
    }

    /**
     * The global position is the visible counts of the earlier sections plus localPos; for
     * example, earlier sections of 4 and 2 rows and a localPos of 1 give 7. Nothing is notified if
     * the item belongs to no section.
     */
    private void notifyItemChangedAt(final MixedListItemInterface item, int localPos) {
        if (item == null) {
            return;
        }
        Iterator<ItemInfo> iterator = manager.itemInfos.iterator();
        int startPos = 0;
        while (iterator.hasNext()) {
            ItemInfo itemInfo = iterator.next();
            int itemCount = itemInfo.getVisibleCount();
            if (manager.getItem(itemInfo.tag) == item) {
                adapter.notifyItemChanged(startPos + localPos);
                break;
            } else {
                startPos += itemCount;
            }

        }
    }

    /**
     * Recomputes the section's row count and tells the adapter how it differs from the cached
     * count. It then does the same for each section that depends on this one's tag, since their
     * counts follow this one's.
     */
    private void updateItemAndDependents(MixedListItemInterface httpItem) {
        Iterator<ItemInfo> iterator = manager.itemInfos.iterator();
        int startPos = 0;
        while (iterator.hasNext()) {
            ItemInfo itemInfo = iterator.next();
            // The old count is read before setVisibleCount so that the difference can be notified.
            int itemCount = itemInfo.getVisibleCount();
            if (manager.getItem(itemInfo.tag) == httpItem) {
                int newItemCount = computeItemCount(itemInfo);
                itemInfo.setVisibleCount(newItemCount);
                if (itemCount == newItemCount) {
                    if (itemCount > 0) {
                        //改变当前项的对象
                        adapter.notifyItemRangeChanged(startPos, itemCount);
                    }
                } else if (itemCount > newItemCount) {
                    //先改变对象,再删除多余的值
                    if (newItemCount > 0) {
                        adapter.notifyItemRangeChanged(startPos, newItemCount);
                    }
                    // Example: with 5 rows before, 3 after and a start of 10, rows 10 to 12 are
                    // changed and 2 rows from 13 are removed.
                    adapter.notifyItemRangeRemoved(startPos + newItemCount, itemCount - newItemCount);
                } else if (itemCount < newItemCount) {
                    //先改变以前的对象,再添加剩下的值
                    if (itemCount > 0) {
                        adapter.notifyItemRangeChanged(startPos, itemCount);
                    }
                    // Example: with 2 rows before, 5 after and a start of 10, rows 10 and 11 are
                    // changed and 3 rows are inserted from 12.
                    adapter.notifyItemRangeInserted(startPos + itemCount, newItemCount - itemCount);
                }
                List<MixedListItemInterface> httpItems = findDependentListItems(itemInfo);
                if (httpItems != null && !httpItems.isEmpty()) {
                    for (MixedListItemInterface item : httpItems) {
                        updateItemAndDependents(item);
                    }
                }
                break;
            } else {
                startPos += itemCount;
            }

        }
    }

    private int getItemInfoItemCount() {
        int itemCount = 0;
        for (ItemInfo itemInfo : manager.itemInfos) {
            itemCount += itemInfo.getVisibleCount();
        }
        return itemCount;
    }

    private void refreshItemCounts() {
        for (ItemInfo itemInfo : manager.itemInfos) {
            int itemCount = computeItemCount(itemInfo);
            itemInfo.setVisibleCount(itemCount);
        }

    }

    /**
     * Returns 0 when the section has no item or its dependency has no rows at present; otherwise
     * returns the item's own count.
     */
    private int computeItemCount(ItemInfo itemInfo) {
        MixedListItemInterface listItem = manager.getItem(itemInfo.tag);
        if (listItem != null) {
            String depends = itemInfo.dependsOn;
            if (TextUtils.isEmpty(depends)) {
                return listItem.getItemCount();
            }

            int dependCount = countItemsByTag(itemInfo.dependsOn);
            if (dependCount > 0) {
                return listItem.getItemCount();
            }
        }

        return 0;
    }


    private List<ItemInfo> findDependentItems(ItemInfo item) {
        List<ItemInfo> dependencies = new ArrayList<>();
        Iterator<ItemInfo> iterator = manager.itemInfos.iterator();
        while (iterator.hasNext()) {
            ItemInfo itemInfo = iterator.next();
            if (item.tag.equals(itemInfo.dependsOn)) {
                dependencies.add(itemInfo);
            }
        }

        return dependencies;
    }

    private List<MixedListItemInterface> findDependentListItems(ItemInfo item) {
        List<MixedListItemInterface> items = new ArrayList<>();
        List<ItemInfo> dependItems = findDependentItems(item);
        for (ItemInfo itemInfo : dependItems) {
            MixedListItemInterface httpItem = manager.getItem(itemInfo.tag);
            if (httpItem != null) {
                items.add(httpItem);
            }
        }

        return items;

    }

    /**
     * Adds up the live item counts, not the cached visible counts, of every section with this tag.
     * Each section is counted only if its own dependency chain has rows, which is checked by
     * recursion.
     */
    private int countItemsByTag(String tag) {
        int count = 0;
        Iterator<ItemInfo> iterator = manager.itemInfos.iterator();
        while (iterator.hasNext()) {
            ItemInfo itemInfo = iterator.next();
            MixedListItemInterface listItem = manager.getItem(itemInfo.tag);

            if (listItem == null || !itemInfo.tag.equals(tag)) {
                continue;
            }

            if (!TextUtils.isEmpty(itemInfo.dependsOn)) {
                int dependCount = countItemsByTag(itemInfo.dependsOn);
                if (dependCount > 0) {
                    count += listItem.getItemCount();
                }
            } else {
                count += listItem.getItemCount();
            }
        }
        return count;
    }

    /**
     * Maps a global position to a global view type, which is the section's first type plus the
     * local type. A position outside every section gives 0, and a negative local type throws.
     */
    private int resolveViewType(int position) {
        int realPos = toLocalPosition(position);
        ItemInfo itemInfo = findItemInfoForPosition(position);
        if (itemInfo != null) {
            MixedListItemInterface item = manager.getItem(itemInfo.tag);
            if (item != null) {
                int itemType = item.getItemViewType(realPos);
                if (itemType < 0) {
                    throw new IllegalStateException(item.getClass().getSimpleName() +
                            " 中不能找到与数据匹配的itemType");
                }
                return itemInfo.startPosition + itemType;
            }

        }
        return 0;
    }

    /**
     * Returns the first section in list order whose type block holds viewType. Sections that share
     * a block resolve to the first of them, and that section's item then creates the holder.
     */
    private ItemInfo findItemInfoByType(int viewType) {
        Iterator<ItemInfo> iterator = manager.itemInfos.iterator();
        while (iterator.hasNext()) {
            ItemInfo itemInfo = iterator.next();
            int localType = viewType - itemInfo.startPosition;
            if (localType >= 0 && localType < itemInfo.rawCount) {
                return itemInfo;
            }
        }
        return null;
    }

    /**
     * Walks the sections in order and subtracts each visible count until the position falls inside
     * one; a position past the end gives null.
     */
    private ItemInfo findItemInfoForPosition(int position) {
        int pos = position;
        Iterator<ItemInfo> iterator = this.manager.itemInfos.iterator();
        while (iterator.hasNext()) {
            ItemInfo itemInfo = iterator.next();
            int itemCount = itemInfo.getVisibleCount();
            if (pos >= 0 && pos < itemCount) {
                return itemInfo;
            }
            pos -= itemCount;
        }
        return null;
    }

    /**
     * Uses the same walk but returns the offset inside the section, or 0 for a position past the
     * end.
     */
    private int toLocalPosition(int position) {
        int pos = position;
        Iterator<ItemInfo> iterator = manager.itemInfos.iterator();
        while (iterator.hasNext()) {
            ItemInfo itemInfo = iterator.next();
            int itemCount = itemInfo.getVisibleCount();
            if (pos >= 0 && pos < itemCount) {
                return pos;
            }

            pos -= itemCount;

        }
        return 0;
    }

    /**
     * Per-section record: rawCount is the number of view types, startPosition is the first global
     * view type, and visibleCount is the row count last reported to the adapter.
     */
    static final class ItemInfo {
        @NonNull
        final String tag;
        final Class<?> fragmentClass;
        final Bundle arguments;
        int rawCount;
        String dependsOn;

        private int visibleCount;
        private boolean loading;

        MixedListItemInterface listItem;
        int startPosition;

        ItemInfo(@NonNull String tag, Class<?> clz, Bundle args, String dep) {
            this.tag = tag;
            this.fragmentClass = clz;
            this.arguments = args;
            dependsOn = dep;
        }

        public void setVisibleCount(int visibleCount) {
            this.visibleCount = visibleCount;
        }

        public int getVisibleCount() {
            return visibleCount;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public boolean isLoading() {
            return loading;
        }

        public void setListItem(MixedListItemInterface listItem) {
            this.listItem = listItem;
        }

        public MixedListItemInterface getListItem() {
            return listItem;
        }
    }

    /**
     * On the main thread the action runs at once and returns true, so the callbacks apply their
     * changes before returning. From any other thread it is queued as View.post does.
     */
    @Override
    public boolean post(Runnable action) {
        // 主线程中直接执行
        if (isOnMainThread()) {
            action.run();
            return true;
        } else {
            return super.post(action);
        }
    }

    private static boolean isOnMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private class MixedAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return resolveViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemInfo info = findItemInfoByType(viewType);
            if (info != null) {
                MixedListItemInterface item = manager.getItem(info.tag);
                if (item != null) {
                    return item.onCreateViewHolder(parent, viewType - info.startPosition);
                }
            }
            return null;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Finds the section by subtracting visible counts, then binds with the local position
            // and null payloads. A section whose item has no rows at present is not bound.
            int pos = position;
            for (ItemInfo info : manager.itemInfos) {
                int itemCount = info.getVisibleCount();
                if (pos >= 0 && pos < itemCount) {
                    MixedListItemInterface item = manager.getItem(info.tag);
                    if (item != null && item.getItemCount() > 0) {
                        item.onBindViewHolder(holder, pos, null);
                    }
                    break;
                }
                pos -= itemCount;
            }

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            int pos = position;

            for (ItemInfo info : manager.itemInfos) {
                int itemCount = info.getVisibleCount();
                if (pos >= 0 && pos < itemCount) {
                    MixedListItemInterface item = manager.getItem(info.tag);
                    if (item != null && item.getItemCount() > 0) {
                        item.onBindViewHolder(holder, pos, payloads);
                    }
                    break;
                }
                pos -= itemCount;
            }
        }

        @Override
        public int getItemCount() {
            // Returns the sum of the cached visible counts, not the items' live counts.
            return getItemInfoItemCount();
        }
    }
}
