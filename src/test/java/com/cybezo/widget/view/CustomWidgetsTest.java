/*
 * Runs Robolectric tests of two custom widgets. The first is ClearEditText, whose end icon must
 * show only while the field has focus and text, and which clears the text when the icon is tapped.
 * The second is CustomRefreshLayout, whose load-more footer and pull-to-refresh are checked with a
 * RecyclerView and a ListView. Helpers lay views out at exact sizes and replay touch gestures. The
 * layout's listeners append to the shared calls list, and each test checks that list for the count
 * and order of callbacks.
 */
package com.cybezo.widget.view;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.widget.drawable.CustomMaterialProgressDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomWidgetsTest {

    private Activity activity;
    /**
     * Listeners append "more" or "refresh" here. JUnit builds a new test instance for each test
     * method, so the list starts empty in every test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the Activity through create, start and resume, so setContentView attaches
        // the test's views to a live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Measures with EXACTLY specs and lays out at the origin, so the view and its children get
     * real sizes at once instead of waiting for a frame.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Both event times are now and metaState is 0. x and y are in the view's own coordinates, and
     * the event goes back to the pool once it has been dispatched.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Sends DOWN, ten equal MOVE steps and UP, then advances the main looper by one second so that
     * posted work and animations run. For fromY 120 and toY 20, the MOVEs go 110, 100, ..., 20.
     */
    private static void drag(View view, float x, float fromY, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, x, fromY);
        for (int step = 1; step <= 10; step++) {
            touch(view, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * step / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x, toY);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Robolectric runs the spinner's animation to its end without View.onAnimationEnd, which a
     * device's frame calls and the pull-to-refresh waits for: call it as that frame would.
     */
    private static void endSpinnerAnimation(ViewGroup refreshLayout) throws Exception {
        // onAnimationEnd is protected in View, so it is reached by reflection.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Only direct children are checked, so an ImageView inside the list is never touched.
        for (int i = 0; i < refreshLayout.getChildCount(); i++) {
            if (refreshLayout.getChildAt(i) instanceof ImageView) {
                end.invoke(refreshLayout.getChildAt(i));
            }
        }
    }

    /**
     * Text alone, while another view holds focus, shows no icon. The icon appears once the field
     * has both focus and text, and emptying the text or losing focus hides it again.
     */
    @Test
    public void clearIconShowsWhileFocusedWithTextAndItsTapClears() {
        LinearLayout page = new LinearLayout(activity);
        TextView other = new TextView(activity);
        // A plain TextView is not focusable, so this is needed for requestFocus() to move focus
        // away from edit.
        other.setFocusableInTouchMode(true);
        ClearEditText edit = new ClearEditText(activity);
        page.addView(other, 600, 100);
        page.addView(edit, 600, 100);
        activity.setContentView(page);
        // Focus is taken first so that the first setText runs while edit lacks focus.
        other.requestFocus();
        layout(page, 600, 200);

        edit.setText("abc");
        // getCompoundDrawables() returns left, top, right, bottom, so index 2 is the icon's place.
        assertNull(edit.getCompoundDrawables()[2]);
        edit.requestFocus();
        assertNotNull(edit.getCompoundDrawables()[2]);
        edit.setText("");
        assertNull(edit.getCompoundDrawables()[2]);
        edit.setText("abc");
        assertNotNull(edit.getCompoundDrawables()[2]);

        // This point is 2 px inside the right padding edge. TextView draws the right drawable just
        // left of that padding, so a tap here lands on the icon. With width 600 and right padding
        // p, the point is 598 - p.
        float iconX = edit.getWidth() - edit.getPaddingRight() - 2;
        // A tap at x 20 falls on the text, far from the icon, and must leave the text as it is.
        touch(edit, MotionEvent.ACTION_DOWN, 20, 50);
        touch(edit, MotionEvent.ACTION_UP, 20, 50);
        assertEquals("abc", edit.getText().toString());
        touch(edit, MotionEvent.ACTION_DOWN, iconX, 50);
        touch(edit, MotionEvent.ACTION_UP, iconX, 50);
        assertEquals("", edit.getText().toString());
        // Clearing empties the text, so the icon also goes.
        assertNull(edit.getCompoundDrawables()[2]);

        edit.setText("abc");
        // The text is present, but losing focus alone must hide the icon.
        other.requestFocus();
        assertNull(edit.getCompoundDrawables()[2]);
    }

    /**
     * Three 100-px rows in a 1000-px layout leave the list's end in sight without any scroll. The
     * layout is expected to ask for more once, add a footer row and run its spinner.
     */
    @Test
    public void recyclerViewShowsLoadingFooterAtItsEndUntilFinished() {
        CustomRefreshLayout refreshLayout = new CustomRefreshLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        refreshLayout.addView(list);
        activity.setContentView(refreshLayout);
        refreshLayout.setOnLoadListener(new CustomRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });
        ShadowLooper.idleMainLooper();
        // The rows fill 300 of the 1000 px, so the last row is visible during this first layout.
        layout(refreshLayout, 600, 1000);

        assertEquals(1, calls.size());
        // The test's adapter always answers 3, so this 4 shows that the list now holds a different
        // adapter. That adapter counts the footer as a fourth item.
        assertEquals(4, list.getAdapter().getItemCount());
        // The footer is the fourth child, and it is a ViewGroup whose first child is the spinner's
        // ImageView.
        ImageView spinner = (ImageView) ((ViewGroup) list.getChildAt(3)).getChildAt(0);
        CustomMaterialProgressDrawable progress = (CustomMaterialProgressDrawable) spinner.getDrawable();
        assertTrue(progress.isRunning());

        // the footer's removal is announced even when it is out of sight
        layout(refreshLayout, 600, 150);
        // At 150 px only a row and a half show, so the footer at position 3 is off screen. The
        // observer records the start of every removal announced by the list's current adapter.
        final List<Integer> removed = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(positionStart);
            }
        });
        // Because no more data is flagged before finishing, the footer is removed and not kept for
        // another load.
        refreshLayout.setHasMoreData(false);
        refreshLayout.finishRefresh();
        assertEquals("[3]", removed.toString());
        // Laying out at full height again brings the list's end back into view.
        layout(refreshLayout, 600, 1000);
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(progress.isRunning());
        // The end is visible again, yet no second "more" is added, since setHasMoreData(false)
        // came first.
        assertEquals(1, calls.size());
    }

    /**
     * A ListView has no adapter positions for a footer, so the load footer is counted with
     * getFooterViewsCount(). The same layout also takes a downward pull as a refresh.
     */
    @Test
    public void listViewShowsLoadingFooterAfterScrollAndPullRefreshes() throws Exception {
        CustomRefreshLayout refreshLayout = new CustomRefreshLayout(activity);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        refreshLayout.addView(list);
        activity.setContentView(refreshLayout);
        refreshLayout.setOnLoadListener(new CustomRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }
        });
        layout(refreshLayout, 600, 1000);

        // This is an upward drag of 100 px that ends at y 20. It is expected to call onLoadMore
        // once and add one footer view.
        drag(refreshLayout, 300, 120, 20);
        assertEquals("[more]", calls.toString());
        assertEquals(1, list.getFooterViewsCount());
        // finishRefresh also takes the load footer off.
        refreshLayout.finishRefresh();
        assertEquals(0, list.getFooterViewsCount());

        // This is a downward drag of 500 px, far enough to start a refresh.
        drag(refreshLayout, 300, 100, 600);
        // Without this call the refresh would not begin, since Robolectric skips
        // View.onAnimationEnd.
        endSpinnerAnimation(refreshLayout);
        // The refresh callback follows the earlier load, and nothing else was called.
        assertEquals("[more, refresh]", calls.toString());
        assertTrue(refreshLayout.isRefreshing());
        refreshLayout.finishRefresh();
        assertFalse(refreshLayout.isRefreshing());
    }
}
