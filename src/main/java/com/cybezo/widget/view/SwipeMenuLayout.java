/*
 * Lays its children side by side in a row, the first as wide as the layout and the rest past its
 * right edge. It reveals them by scrolling horizontally between 0 and the summed width of the
 * visible menu children. Touch handling takes over a mostly horizontal drag once it passes the
 * touch slop and follows the finger. On release it animates open or closed, depending on which
 * half of the menu width the scroll is in. A process-wide manager tracks the one open layout
 * through a weak reference, so opening one layout closes the other, and an activity can hand its
 * touches to the manager to close the open menu on a touch outside it.
 */
package com.cybezo.widget.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * A row whose first child is its content and whose other children are menu buttons hidden on its
 * right; a swipe to the left shows them. One menu is open at a time: a touch elsewhere in the
 * activity closes it and is taken for that.
 */
public class SwipeMenuLayout extends ViewGroup {
    private static final long ANIMATION_DURATION = 150;
    private boolean swipeEnable = true;
    /**
     * Distance in pixels a finger must move before a drag is taken from the children.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Scroll offset at touch down, so a drag continues from wherever an open or half-open menu
     * stood.
     */
    private int downScroll;
    /**
     * Becomes true once a move qualifies as a horizontal swipe. From then on onInterceptTouchEvent
     * returns true and the rest of the gesture comes to onTouchEvent.
     */
    private boolean dragging;
    /**
     * At most one scroll animation runs at a time; starting another, or closing at once, cancels
     * it.
     */
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        // Disabling closes at once, without animation, so no menu stays open that could no longer
        // be swiped shut.
        if (!swipeEnable)
            close();
    }

    /**
     * Gives the largest scroll offset. For example, two 80-pixel buttons plus one GONE child give
     * 160.
     */
    private int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE)
                width += child.getMeasuredWidth();
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        // The content is measured once to find the row's own size, then again at exactly that size
        // so it fills the row.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            LayoutParams params = menu.getLayoutParams();
            // A menu child with a positive fixed width gets exactly that width. wrap_content or
            // match_parent, both negative constants, give at most the row's width. Every menu
            // child is made as high as the row.
            int menuWidth = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            menu.measure(menuWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed left to right from 0. With a row 720 wide and menus of 80 and 100,
        // the menus sit at 720 and 800, reachable only by scrolling 0 to 180.
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScroll = getScrollX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A drag counts only when the horizontal move exceeds both the slop and the
                // vertical move, so a vertical scroll in a parent list is left alone. Once it
                // counts, the parent is told not to intercept for the rest of the gesture.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable)
            return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScroll = getScrollX();
                // Claiming the down event makes later moves of the gesture arrive here when no
                // child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left increases the scroll. For example, down at x=300 with
                // downScroll 0 and now at x=240 gives 60. The result is clamped to 0..menu width,
                // so the row never scrolls past either end.
                int scroll = (int) (downScroll + downX - ev.getX());
                scrollTo(Math.max(0, Math.min(getMenuWidth(), scroll)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Past half the menu width the row snaps open, otherwise closed. With a 160-pixel
                // menu, a release at 81 opens and one at 80 closes.
                if (getScrollX() > getMenuWidth() / 2)
                    openMenu();
                else
                    closeMenu(null);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public void openMenu() {
        // Registering first lets the manager close any other open layout before this one animates
        // open.
        SwipeMenuLayoutManager.getInstance().setOpened(this);
        smoothScrollTo(getMenuWidth(), null);
    }

    /**
     * Closes the menu, then runs the action.
     */
    public void closeMenu(Runnable afterClosed) {
        SwipeMenuLayoutManager.getInstance().setClosed(this);
        smoothScrollTo(0, afterClosed);
    }

    /**
     * Closes the menu at once.
     */
    public void close() {
        SwipeMenuLayoutManager.getInstance().setClosed(this);
        // A running animation must be cancelled first, or its next frame would scroll the row away
        // from 0 again.
        if (animator != null)
            animator.cancel();
        scrollTo(0, 0);
    }

    private void smoothScrollTo(int target, final Runnable end) {
        if (animator != null)
            animator.cancel();
        // Starts from the current scroll, so a half-dragged row animates only the remaining
        // distance.
        animator = ValueAnimator.ofInt(getScrollX(), target).setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Flag kept per animation. A cancel also leads to onAnimationEnd, so without this flag
            // a close ended early by a newer animation would still run its follow-up action.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && end != null)
                    end.run();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closing on detach removes this layout from the manager and stops its animator, so no
        // animation keeps scrolling a detached view.
        close();
        super.onDetachedFromWindow();
    }

    /**
     * Knows the open menu, so a touch outside it closes it first.
     */
    public static class SwipeMenuLayoutManager {
        /**
         * One manager per process, shared by every layout and every activity.
         */
        private static final SwipeMenuLayoutManager instance = new SwipeMenuLayoutManager();
        /**
         * Held weakly so the manager never keeps a detached layout, and through it its activity,
         * in memory.
         */
        private WeakReference<SwipeMenuLayout> opened;
        /**
         * Set from a down that closed a menu until that gesture's up or cancel, so the whole
         * gesture is swallowed, not just its first event.
         */
        private boolean consuming;

        public static SwipeMenuLayoutManager getInstance() {
            return instance;
        }

        void setOpened(SwipeMenuLayout layout) {
            SwipeMenuLayout current = opened == null ? null : opened.get();
            // Another open layout closes with animation; opening the same layout again only renews
            // the reference.
            if (current != null && current != layout)
                current.closeMenu(null);
            opened = new WeakReference<>(layout);
        }

        void setClosed(SwipeMenuLayout layout) {
            // Only the recorded layout can clear the record, so closing a row that was never open
            // leaves another open row tracked.
            if (opened != null && opened.get() == layout)
                opened = null;
        }

        /**
         * @return true when the touch went to closing the open menu of this activity
         */
        public boolean handleTouchEvent(Activity activity, MotionEvent ev) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                consuming = false;
                SwipeMenuLayout layout = opened == null ? null : opened.get();
                // Menus open in another activity are ignored. unwrap walks wrapper contexts down
                // to the activity, so a layout inflated with a wrapped context still matches.
                if (layout == null || unwrap(layout.getContext()) != activity)
                    return false;
                int[] location = new int[2];
                layout.getLocationInWindow(location);
                // The row's bounds in window coordinates. The event's x and y are compared to
                // these bounds as they are, so the event should be in window coordinates too.
                Rect rect = new Rect(location[0], location[1], location[0] + layout.getWidth(), location[1] + layout.getHeight());
                // A touch on the open row itself passes through, so its buttons stay tappable.
                if (rect.contains((int) ev.getX(), (int) ev.getY()))
                    return false;
                consuming = true;
                layout.closeMenu(null);
                return true;
            }
            // Moves and the final up of a swallowed gesture also return true; the flag clears only
            // at up or cancel.
            boolean consumed = consuming;
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                consuming = false;
            return consumed;
        }

        private static Context unwrap(Context context) {
            // Stops at the first Activity, or at a context that is not a wrapper. Such a context
            // is returned as it is and then never equals the activity.
            while (context instanceof ContextWrapper && !(context instanceof Activity))
                context = ((ContextWrapper) context).getBaseContext();
            return context;
        }
    }
}
