/*
 * Drives load-more for a ListView or a RecyclerView: when the list cannot scroll further down and
 * the ILoadView reports loading enabled, not already loading and more data, onLoadMore is called.
 * showLoading and hideLoading put a spinning progress footer at the end of the list and take it
 * off. The ListView manager tries a load when scrolling stops and adds a real footer view; the
 * RecyclerView manager tries on every scroll and wraps the adapter so that, while its loading flag
 * is set, one extra last row holds the spinner. The RecyclerView footer appears only after
 * wrapAdapter has put the wrapper in place.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cybezo.widget.drawable.CustomMaterialProgressDrawable;

import java.util.List;

/**
 * 功能简述:兼容ListView,RecyclerView的加载处理
 */
abstract class CustomLoadManager {

    @NonNull
    protected ILoadView loadView;

    private View view;
    private Context context;

    private CustomLoadManager(View view, @NonNull ILoadView loadView) {
        this.view = view;
        this.context = view.getContext();
        this.loadView = loadView;
    }

    /**
     * Direction 1 is downward, so false means the list is at its bottom or its content fits
     * without scrolling.
     */
    private boolean canScrollDown() {
        return ViewCompat.canScrollVertically(view, 1);
    }

    /**
     * All four checks must pass; the isLoading check keeps repeated scroll callbacks from starting
     * a second load while one is running.
     */
    protected boolean canLoadMore() {
        return !canScrollDown() && !loadView.isLoading() && loadView.isLoadEnabled() && loadView.hasMoreData();
    }

    /**
     * Full-width, wrap-height row with the resource padding at top and bottom and content centred;
     * it becomes the footer holder's itemView.
     */
    protected ViewGroup createFooterLayout() {
        LinearLayout footerView = new LinearLayout(context);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.widget_refresh_load_footer_padding);
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        footerView.setPadding(0, padding, 0, padding);
        footerView.setGravity(Gravity.CENTER);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return footerView;
    }

    public abstract void wrapAdapter();

    public abstract void showLoading();

    public abstract void hideLoading();

    /**
     * Implemented by the host layout, which owns the load state, the forwarded scroll listener and
     * the spinner colours.
     */
    interface ILoadView {

        void onLoadMore();

        boolean isLoadEnabled();

        boolean hasMoreData();

        boolean isLoading();

        CustomRefreshLayout.OnScrollListener getOnScrollListener();

        int[] getSchemeColors();
    }

    /**
     * The holder's itemView is the container passed in, and the constructor appends a square
     * ImageView drawing the progress drawable; the same holder type serves as a ListView footer
     * and as a RecyclerView row.
     */
    private static class LoadingDrawableHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        CustomMaterialProgressDrawable progressDrawable;

        LoadingDrawableHolder(ViewGroup container, int... colors) {
            super(container);
            Context context = container.getContext();
            this.imageView = new ImageView(context);
            this.progressDrawable = new CustomMaterialProgressDrawable(context, imageView);
            progressDrawable.setSize(CustomMaterialProgressDrawable.LARGE);
            progressDrawable.setColorSchemeColors(colors);
            progressDrawable.setAlpha(255);
            imageView.setImageDrawable(progressDrawable);
            int size = context.getResources().getDimensionPixelSize(R.dimen.widget_refresh_load_image_size);
            container.addView(imageView, new ViewGroup.LayoutParams(size, size));
        }

        void startAnimation() {
            //检测动画状态,有可能重复调用
            stopAnimation();
            if (progressDrawable != null && !progressDrawable.isRunning()) {
                progressDrawable.start();
            }
        }

        void stopAnimation() {
            if (progressDrawable != null) {
                progressDrawable.stop();
            }
        }
    }


    /**
     * 处理ListView加载的管理类
     */
    static class ListViewLoadManager extends CustomLoadManager {

        private ListView listView;
        CustomLoadManager.LoadingDrawableHolder footerHolder;

        ListViewLoadManager(ListView listView, @NonNull ILoadView view) {
            super(listView, view);
            this.listView = listView;
            // scrollListener is already set here, since field initialisers run right after the
            // super call; this takes the ListView's one scroll listener slot, so other code gets
            // events only through getOnScrollListener.
            listView.setOnScrollListener(scrollListener);
        }

        private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (loadView != null) {
                    // The outside listener sees every state change; a load is tried only when
                    // scrolling comes to rest, not on each frame.
                    CustomRefreshLayout.OnScrollListener listener = loadView.getOnScrollListener();
                    if (listener != null) {
                        listener.onScrollStateChanged(view, scrollState);
                    }
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (canLoadMore()) {
                            loadView.onLoadMore();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (loadView != null) {
                    CustomRefreshLayout.OnScrollListener listener = loadView.getOnScrollListener();
                    if (listener != null) {
                        listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }
        };

        /**
         * Nothing to wrap: the ListView footer is added with addFooterView.
         */
        @Override
        public void wrapAdapter() {

        }

        @Override
        public void showLoading() {
            // Built on the first call and reused after, so the container and spinner survive hide
            // and show cycles.
            if (footerHolder == null) {
                footerHolder = new LoadingDrawableHolder(createFooterLayout(), loadView.getSchemeColors());
            }
            //控制添加footerView: a footer already added, seen or not, is taken off first, so it is
            // added once
            listView.removeFooterView(footerHolder.itemView);
            listView.addFooterView(footerHolder.itemView);
            // Moves the list to its end so the newly added footer is in view.
            listView.setSelection(listView.getCount() + 1);
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (footerHolder != null) {
                        footerHolder.startAnimation();
                    }
                }
            }, 10);
        }

        @Override
        public void hideLoading() {
            if (footerHolder != null) {
                //先stop动画,在移除
                footerHolder.stopAnimation();
                listView.removeFooterView(footerHolder.itemView);
            }
        }
    }

    /**
     * 处理RecyclerView加载的管理类
     */
    static class RecyclerLoadManager extends CustomLoadManager {

        private RecyclerView recyclerView;
        /**
         * Returned by getItemId for the footer row while loading, so a stable-id setup sees the
         * footer under one fixed id.
         */
        private final long footerId;
        /**
         * True between showLoading and hideLoading; while set, the wrapper adds one row and the
         * last position is the footer.
         */
        private boolean loading;
        /**
         * Latest footer holder, made by onCreateViewHolder or found by hideLoading, kept so its
         * spinner can be stopped.
         */
        private CustomLoadManager.LoadingDrawableHolder footerHolder;

        RecyclerLoadManager(RecyclerView recyclerView, @NonNull ILoadView view) {
            super(recyclerView, view);
            this.recyclerView = recyclerView;
            footerId = System.currentTimeMillis();
            recyclerView.addOnScrollListener(scrollListener);
        }

        /**
         * Fires on every scroll callback, relying on canLoadMore, including the ILoadView's
         * isLoading, to avoid calling onLoadMore on every frame.
         */
        private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (canLoadMore()) {
                    loadView.onLoadMore();
                }
            }
        };

        @Override
        public void wrapAdapter() {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // Wraps once: an adapter already wrapped is left as is and a missing one is skipped,
            // so call this after setAdapter and again after any new adapter is set.
            if (adapter != null && !(adapter instanceof MyAdapter)) {
                adapter = new MyAdapter(adapter);
                recyclerView.setAdapter(adapter);
            }
        }

        @Override
        public void showLoading() {
            // Without this guard a second call would notify and scroll again without adding a row.
            if (loading) {
                return;
            }
            loading = true;
            // An adapter must be set. Setting the flag grows getItemCount by one, so a full change
            // notification picks up the footer row, then the list scrolls to it: 20 wrapped rows
            // give 21 and a scroll to position 20.
            recyclerView.getAdapter().notifyDataSetChanged();
            recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        }

        @Override
        public void hideLoading() {
            //删除方式为查找holder
            boolean removed = false;
            // Only attached children are searched; the first whose holder is the footer type gives
            // the adapter position to report removed.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                if (child != null) {
                    RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(child);
                    if (holder instanceof CustomLoadManager.LoadingDrawableHolder) {
                        this.footerHolder = ((CustomLoadManager.LoadingDrawableHolder) holder);
                        int position = recyclerView.getChildAdapterPosition(child);
                        // Reported while loading is still true; the count drop is read at the next
                        // layout, after the flag is cleared below.
                        recyclerView.getAdapter().notifyItemRemoved(position);
                        removed = true;
                        break;
                    }
                }
            }
            // A footer out of sight is no child, but it is still the last row while loading.
            if (loading && !removed) {
                // With 20 wrapped rows the footer is position 20 of 21, the value reported here.
                recyclerView.getAdapter().notifyItemRemoved(recyclerView.getAdapter().getItemCount() - 1);
            }
            this.loading = false;
            if (footerHolder != null) {
                footerHolder.stopAnimation();
            }
        }

        /**
         * 包装一层Adapter,以实现自定义添加footerView
         */
        private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            /**
             * Rows keep the wrapped adapter's positions because the footer only ever sits after
             * them.
             */
            RecyclerView.Adapter wrappedAdapter;

            //主要实现方式为:
            //加载时getItemCount+1,在末尾添加一个LoadingDrawableHolder
            MyAdapter(RecyclerView.Adapter adapter) {
                this.wrappedAdapter = adapter;
            }

            @Override
            public long getItemId(int position) {
                // The footer is matched by position, so only the last row and only while loading.
                if (loading && position == getItemCount() - 1) {
                    return footerId;
                }
                return wrappedAdapter.getItemId(position);
            }

            @Override
            public int getItemViewType(int position) {
                if (loading && position == getItemCount() - 1) {
                    // View type 100 marks the footer; a wrapped adapter using 100 for its own rows
                    // would have them built as footers.
                    return 100;
                } else {
                    return wrappedAdapter.getItemViewType(position);
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType != 100) {
                    // createViewHolder rather than onCreateViewHolder, so the holder gets its view
                    // type recorded as RecyclerView itself would do.
                    return wrappedAdapter.createViewHolder(parent, viewType);
                } else {
                    footerHolder = new CustomLoadManager.LoadingDrawableHolder(createFooterLayout(),
                            loadView.getSchemeColors());
                    return footerHolder;
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (holder instanceof CustomLoadManager.LoadingDrawableHolder) {
                    // A rebind while loading starts the spinner; a footer bound after loading
                    // ended has it stopped.
                    if (loading) {
                        ((CustomLoadManager.LoadingDrawableHolder) holder).startAnimation();
                    } else {
                        ((CustomLoadManager.LoadingDrawableHolder) holder).stopAnimation();
                    }
                } else {
                    wrappedAdapter.onBindViewHolder(holder, position);
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
                if (holder instanceof CustomLoadManager.LoadingDrawableHolder) {
                    // The default payload variant forwards to the two-argument onBindViewHolder
                    // above, so the footer still gets its start or stop.
                    super.onBindViewHolder(holder, position, payloads);
                } else {
                    wrappedAdapter.onBindViewHolder(holder, position, payloads);
                }
            }

            @Override
            public int getItemCount() {
                // One extra row only while loading; 20 wrapped rows report 21.
                return wrappedAdapter.getItemCount() + (loading ? 1 : 0);
            }

            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Footer holders get the default handling; the wrapped adapter only sees holders
                // it created.
                if (holder instanceof CustomLoadManager.LoadingDrawableHolder) {
                    super.onViewRecycled(holder);
                } else {
                    wrappedAdapter.onViewRecycled(holder);
                }
            }

            @Override
            public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
                if (holder instanceof CustomLoadManager.LoadingDrawableHolder) {
                    return super.onFailedToRecycleView(holder);
                } else {
                    return wrappedAdapter.onFailedToRecycleView(holder);
                }
            }

            @Override
            public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
                if (holder instanceof CustomLoadManager.LoadingDrawableHolder) {
                    super.onViewAttachedToWindow(holder);
                } else {
                    wrappedAdapter.onViewAttachedToWindow(holder);
                }
            }

            @Override
            public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
                if (holder instanceof CustomLoadManager.LoadingDrawableHolder) {
                    super.onViewDetachedFromWindow(holder);
                } else {
                    wrappedAdapter.onViewDetachedFromWindow(holder);
                }
            }

            @Override
            public void onAttachedToRecyclerView(RecyclerView recyclerView) {
                super.onAttachedToRecyclerView(recyclerView);
                wrappedAdapter.onAttachedToRecyclerView(recyclerView);
            }

            @Override
            public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
                super.onDetachedFromRecyclerView(recyclerView);
                wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
            }

            @Override
            public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
                // Observers go on both adapters, so changes the wrapped adapter reports reach the
                // RecyclerView directly; positions need no shifting since the footer is last.
                super.registerAdapterDataObserver(observer);
                wrappedAdapter.registerAdapterDataObserver(observer);
            }

            @Override
            public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
                super.unregisterAdapterDataObserver(observer);
                wrappedAdapter.unregisterAdapterDataObserver(observer);
            }
        }
    }
}
