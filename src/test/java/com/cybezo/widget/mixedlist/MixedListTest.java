/*
 * Robolectric tests of MixedRecyclerView fed by a MixedManager: several sections, each a fragment
 * or a view, add their own row delegates and show their rows in turn in one RecyclerView.
 * MixedActivity hosts the list, TextRow renders any item as prefixed text, and the two section
 * kinds load fixed rows when the list loads. setUp records the load and refresh callbacks in
 * events, and rows() lays the list out to read the texts of the rows on screen, in order. One test
 * checks order, updates and events; the other checks a section shown only while the section it
 * depends on has rows.
 */
package com.cybezo.widget.mixedlist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BaseMixedListDataFragment;
import com.cybezo.base.framework.BaseMixedListDataView;
import com.cybezo.difflist.ListAdapterDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MixedListTest {

    /**
     * Hosts a MixedRecyclerView filling a FrameLayout; fragment sections end up in this activity's
     * support fragment manager.
     */
    public static class MixedActivity extends BaseActivity {
        MixedRecyclerView list;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            list = new MixedRecyclerView(this);
            FrameLayout root = new FrameLayout(this);
            root.addView(list);
            setContentView(root);
        }

        @Override
        public String getPageName() {
            return "mixed";
        }
    }

    /**
     * A row that shows its item as text, for the items of one class.
     */
    public static class TextRow extends ListAdapterDelegate<Object> {
        /**
         * A delegate claims an item only when the item is an instance of this class, so String and
         * Integer rows go to different delegates.
         */
        private final Class<?> type;
        private final String prefix;

        public TextRow(Class<?> type, String prefix) {
            this.type = type;
            this.prefix = prefix;
        }

        @Override
        public boolean isForViewType(@NonNull Object item) {
            return type.isInstance(item);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            TextView text = new TextView(parent.getContext());
            // Each row is 40 px high, so the 800 px list fits 20 rows, more than the 8 the tests
            // ever show, so rows() sees them all.
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        protected void onBindViewHolder(@NonNull Object item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
            ((TextView) holder.itemView).setText(prefix + item);
        }
    }

    /**
     * Names from its arguments, and a count of them after the names.
     */
    public static class NamesSection extends BaseMixedListDataFragment {
        final List<Object> rows = new ArrayList<>();

        @Override
        protected void setupDelegates(@NonNull List<ListAdapterDelegate> delegates) {
            delegates.add(new TextRow(String.class, ""));
            delegates.add(new TextRow(Integer.class, "total "));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public Object getItemData(int position) {
            return rows.get(position);
        }

        @Override
        public void loadData() {
            // The first test's events show one started per NamesSection load and none for
            // CountSection, which never calls this.
            setLoadingState(true);
            // Rows are the names, then their count: two names give the names then 2, shown as
            // total 2; with no names no count is added and the section stays empty.
            rows.addAll(getArguments().getStringArrayList("names"));
            if (!rows.isEmpty()) {
                rows.add(rows.size());
            }
            refreshData(true);
        }

        @Override
        public void refresh() {
            refreshData(true);
        }

        void rename(int position, String name) {
            rows.set(position, name);
            // Tells the list of the one changed position only, so just that row is rebound.
            notifyItemChanged(position);
        }

        void hideLoading() {
            // Hiding the loading state is what must produce the complete true refresh-state event.
            showLoading(false);
        }
    }

    /**
     * A section built as a view rather than a fragment, always loading the rows 1 and 2, shown as
     * #1 and #2.
     */
    public static class CountSection extends BaseMixedListDataView {
        final List<Integer> rows = new ArrayList<>();

        @Override
        protected void setupDelegates(@NonNull List<ListAdapterDelegate> delegates) {
            delegates.add(new TextRow(Integer.class, "#"));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public Object getItemData(int position) {
            return rows.get(position);
        }

        @Override
        public void loadData() {
            rows.addAll(Arrays.asList(1, 2));
            refreshData(true);
        }

        @Override
        public void refresh() {
            refreshData(false);
        }
    }

    private MixedActivity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MixedActivity.class).setup().get();
        // Each callback appends a short tag to events, so the tests can compare the whole sequence
        // in order.
        activity.list.setMixedRefreshStateListener(new MixedRefreshStateListener() {
            @Override
            public void onLoadStarted(boolean firstStart) {
                events.add("started");
            }

            @Override
            public void onLoadFinished(boolean allLoaded) {
                events.add("finished");
            }

            @Override
            public void onRefreshStateChanged(boolean loadComplete) {
                events.add("complete " + loadComplete);
            }
        });
    }

    private static Bundle names(String... names) {
        Bundle args = new Bundle();
        // putStringArrayList needs an ArrayList, so the fixed-size list from Arrays.asList is
        // copied.
        args.putStringArrayList("names", new ArrayList<>(Arrays.asList(names)));
        return args;
    }

    private List<String> rows() {
        MixedRecyclerView list = activity.list;
        // Measuring and laying out on every call makes the RecyclerView create and bind children
        // for the data as it is now.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void sectionsShowTheirRowsInOneListAndReportTheirLoads() {
        // Each addItem takes a tag, the section class, its arguments and the tag of the section it
        // depends on; counts depends on names.
        MixedManager manager = new MixedManager()
                .addItem("names", NamesSection.class, names("Ann", "Bo"), null)
                .addItem("counts", CountSection.class, null, "names")
                .addItem("more", NamesSection.class, names("Cy"), null);
        activity.list.setup(manager);
        activity.list.loadData();

        // Sections appear in the order added: names with its total, then counts, shown because
        // names has rows, then more.
        assertEquals(Arrays.asList("Ann", "Bo", "total 2", "#1", "#2", "Cy", "total 1"), rows());
        assertEquals(Arrays.asList("started", "finished", "finished", "started", "finished"), events);
        // findFragment finds the section by its tag, the same fragment the support fragment
        // manager holds.
        NamesSection names = activity.list.findFragment("names");
        assertTrue(names.isAdded());
        assertSame(names, activity.getSupportFragmentManager().findFragmentByTag("names"));

        names.rename(1, "Bea");
        assertEquals("Bea", rows().get(1));
        // Editing rows directly needs notifyListChanged; after inserting Dee, every later row
        // moves down by one.
        names.rows.add(2, "Dee");
        names.notifyListChanged();
        assertEquals(Arrays.asList("Ann", "Bea", "Dee", "total 2", "#1", "#2", "Cy", "total 1"), rows());

        events.clear();
        activity.list.refresh();
        // Refreshing the whole list must report a single finished.
        assertEquals(Arrays.asList("finished"), events);
        names.hideLoading();
        assertEquals(Arrays.asList("finished", "complete true"), events);
    }

    @Test
    public void aDependentSectionShowsOnlyWhileTheSectionItDependsOnHasRows() {
        MixedManager manager = new MixedManager()
                .addItem("names", NamesSection.class, names(), "")
                .addItem("counts", CountSection.class, null, "names");
        activity.list.setup(manager);
        activity.list.loadData();
        // names loads no rows, not even a count, so counts is hidden and the list is empty.
        assertEquals(0, rows().size());

        NamesSection names = activity.list.findFragment("names");
        names.rows.add("Ann");
        names.notifyListChanged();
        // Once names has a row, counts shows after it; there is no total because rows was edited
        // directly, not reloaded.
        assertEquals(Arrays.asList("Ann", "#1", "#2"), rows());

        names.rows.clear();
        names.notifyListChanged();
        // Emptying names hides the dependent counts section again.
        assertEquals(0, rows().size());
    }
}
