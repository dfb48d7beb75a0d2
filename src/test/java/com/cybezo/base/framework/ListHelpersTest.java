/*
 * Exercises several list helpers on plain Robolectric activities. A nested linear layout builds
 * one child per item through delegates chosen by the item's class. An adapter diff turns two lists
 * into range notifications. A page view model reaches its page's context, strings and activity
 * results through a factory. A layout manager wraps fixed-size rows into lines. SizedRows feeds
 * the RecyclerView cases by using each row's width as its view type, so a holder knows its size
 * when it is created.
 */
package com.cybezo.base.framework;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.base.R;
import com.cybezo.base.framework.mvvm.AdapterDiff;
import com.cybezo.base.framework.mvvm.PageViewModel;
import com.cybezo.base.framework.mvvm.PageViewModelFactory;
import com.cybezo.base.framework.view.NestedLinearLayout;
import com.cybezo.widget.layoutmanager.LinebreakLayoutManager;
import com.cybezo.widget.mixedlist.MixedListTest.TextRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListHelpersTest {

    public static class NoteViewModel extends PageViewModel {
        /**
         * Each result is stored as "request result note" for comparison.
         */
        final List<String> results = new ArrayList<>();

        public NoteViewModel(BasePageInterface page) {
            super(page);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            results.add(requestCode + " " + resultCode + " " + data.getStringExtra("note"));
        }
    }

    public static class NoteActivity extends BasePagesTest.PageActivity {
        /**
         * Set by the test after setup; results reach it only through the override below, after the
         * base handling.
         */
        NoteViewModel model;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            model.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Rows of fixed sizes, one per width.
     */
    static class SizedRows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int[] widths;

        SizedRows(int... widths) {
            this.widths = widths;
        }

        @Override
        public int getItemViewType(int position) {
            // The width doubles as the view type, so onCreateViewHolder receives the width
            // directly and rows of equal width share holders.
            return widths[position];
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int width) {
            View row = new View(parent.getContext());
            // Every row is 50 high unless a bind step changes its layout params.
            row.setLayoutParams(new RecyclerView.LayoutParams(width, 50));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return widths.length;
        }
    }

    @Test
    public void nestedLayoutDrawsEachItemThroughItsDelegate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NestedLinearLayout layout = new NestedLinearLayout(activity);
        activity.setContentView(layout);
        layout.addDelegate(new TextRow(String.class, ""));
        layout.addDelegate(new TextRow(Integer.class, "#"));
        // A mutable list, so the test can add to it after setItems.
        List<Serializable> items = new ArrayList<Serializable>(Arrays.asList("a", 1, "b"));
        layout.setItems(items);
        // The assertions below expect this late item not to appear, and the two populate calls not
        // to duplicate children.
        items.add("late");
        layout.populate();
        layout.populate();

        assertEquals(3, layout.getChildCount());
        // The Integer 1 is drawn by the delegate registered for Integer, with that delegate's
        // prefix.
        assertEquals("#1", ((TextView) layout.getChildAt(1)).getText().toString());
        assertEquals("b", ((TextView) layout.getChildAt(2)).getText().toString());

        // A Double has no delegate, so populate must throw, and by then the old children have been
        // cleared.
        layout.setItems(Collections.<Serializable>singletonList(2.5));
        try {
            layout.populate();
            fail();
        } catch (IllegalStateException expected) {
            assertEquals(0, layout.getChildCount());
        }
    }

    @Test
    public void adapterDiffSendsOnlyTheDifference() {
        final List<String> events = new ArrayList<>();
        SizedRows adapter = new SizedRows();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                events.add("all");
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                events.add("changed " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                events.add("inserted " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                events.add("removed " + positionStart + "+" + itemCount);
            }
        });
        // An equal item that is another object counts as changed; the same object does not.
        new AdapterDiff(Arrays.<Object>asList("a", "b", "x"), Arrays.<Object>asList(new String("a"), "b", "c")).dispatchDiff(adapter);

        // Old a, b, x against new a', b, c: x at 2 is removed and c is inserted there, and a at 0
        // is another object, so it is reported changed. The expected order is removals, then
        // inserts, then changes, with no full refresh.
        assertEquals(Arrays.asList("removed 2+1", "inserted 2+1", "changed 0+1"), events);
    }

    @Test
    public void pageViewModelGetsItsPageContextStringsAndResults() {
        NoteActivity activity = Robolectric.buildActivity(NoteActivity.class).setup().get();
        // The factory passes the activity to the model's constructor, which is how getContext and
        // getString reach the page.
        activity.model = ViewModelProviders.of(activity, new PageViewModelFactory(activity)).get(NoteViewModel.class);
        assertSame(activity, activity.model.getContext());
        assertEquals(activity.getString(R.string.app_name), activity.model.getString(R.string.app_name));

        // Starting and answering a request by hand sends the result through NoteActivity into the
        // model. RESULT_OK is -1, which is the -1 in the expected entry.
        activity.startActivityForResult(new Intent(activity, Activity.class), 7);
        shadowOf(activity).receiveResult(new Intent(activity, Activity.class), Activity.RESULT_OK, new Intent().putExtra("note", "done"));

        assertEquals(Arrays.asList("7 -1 done"), activity.model.results);
    }

    @Test
    public void linebreakLayoutWrapsRowsAtTheContentWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        // 10 pixels of padding on each side leave 300 of the 320 for rows.
        list.setPadding(10, 0, 10, 0);
        list.setLayoutManager(new LinebreakLayoutManager());
        list.setAdapter(new SizedRows(120, 120, 120, 150, 150, 150));
        LinearLayout page = new LinearLayout(activity);
        page.addView(list, new LinearLayout.LayoutParams(320, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(page);
        page.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        page.layout(0, 0, 320, page.getMeasuredHeight());

        // Three lines of 50-pixel rows give 150.
        assertEquals(150, list.getHeight());
        List<String> places = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            places.add(list.getChildAt(i).getLeft() + "," + list.getChildAt(i).getTop());
        }
        // 300 wide between the paddings: the third 120 wraps, 120 + 150 fits, two 150s fill a row.
        assertEquals(Arrays.asList("10,0", "130,0", "10,50", "130,50", "10,100", "160,100"), places);

        // Items half as high as wide: 160 + 140 make a line 80 high, 120 + 120 one 60 high.
        list.setAdapter(new SizedRows(160, 140, 120, 120) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Each row's height becomes half its width, read from the view type, so lines
                // differ in height.
                holder.itemView.getLayoutParams().height = holder.getItemViewType() / 2;
            }
        });
        page.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        // The list wraps to the sum of its lines, each as tall as its tallest row, not to a fixed
        // row height.
        assertEquals(140, list.getMeasuredHeight());
    }
}
