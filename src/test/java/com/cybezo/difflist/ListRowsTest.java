/*
 * Robolectric tests that fill a ListDelegationAdapter with mixed element types, attach it to a
 * RecyclerView and check each row's bound views, heights, click callbacks and divider drawing.
 * setUp builds a bare Activity that hosts the list. show appends the items, sets the adapter and
 * forces one measure and layout pass, so findViewHolderForAdapterPosition returns bound holders,
 * which row unwraps. Each test must call show before row. The last test drives MainActivity's own
 * list instead of this one.
 */
package com.cybezo.difflist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.adapters.delegates.SimpleFileItemDelegate;
import com.cybezo.file.folderlist.adapters.element.CommonElement;
import com.cybezo.file.folderlist.adapters.element.CommonElementDelegate;
import com.cybezo.file.folderlist.adapters.element.ExpandElement;
import com.cybezo.file.folderlist.adapters.element.ExpandElementDelegate;
import com.cybezo.file.folderlist.adapters.element.FooterElement;
import com.cybezo.file.folderlist.adapters.element.FooterElementDelegate;
import com.cybezo.file.folderlist.adapters.element.ItemEmptyDelegate;
import com.cybezo.file.folderlist.adapters.element.ItemLoadingDelegate;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.widget.view.PageContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListRowsTest {

    /**
     * Rebuilt by setUp before every test, so no state carries over between tests.
     */
    private Activity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the activity has a window before
        // setContentView attaches the list.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
    }

    /**
     * The items go straight into the adapter's own list before setAdapter, so no change
     * notification is needed. The exact 720x4000 size gives a fixed width, and the height is large
     * enough that every item of these tests is laid out at once; a RecyclerView binds only the
     * rows that fit.
     */
    private <T> void show(ListDelegationAdapter<T> adapter, T... items) {
        adapter.getItems().addAll(Arrays.asList(items));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that was not laid out, so this
     * throws NullPointerException for rows past the laid-out height or before show.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * A Drawable one pixel high that counts its draws.
     */
    static class CountingDivider extends ColorDrawable {
        /**
         * Counts draw calls, so after one list.draw the test knows how many dividers were actually
         * drawn.
         */
        int draws;

        CountingDivider() {
            super(Color.GRAY);
        }

        /**
         * A one-pixel intrinsic height lets the test see the divider's reserved space as a 1px gap
         * between row bounds.
         */
        @Override
        public int getIntrinsicHeight() {
            return 1;
        }

        @Override
        public void draw(Canvas canvas) {
            // Counts only; nothing is painted on the canvas.
            draws++;
        }
    }

    @Test
    public void elementRowsAreBoundByTheDelegateOfTheirType() {
        // Entries are count@position, so the expected 7@3 means the expanded row at adapter
        // position 3 with count 7.
        final List<String> clicks = new ArrayList<>();
        ListDelegationAdapter<Object> adapter = new ListDelegationAdapter<>();
        // One delegate for each of the five element types shown below. The test
        // anItemThatNoDelegateTakesIsRefused shows that an item no delegate takes is refused.
        adapter.addDelegate(new CommonElementDelegate(activity));
        adapter.addDelegate(new ExpandElementDelegate(activity) {
            @Override
            public void onItemClick(ExpandElement data, int position) {
                // Records the element's count and the position passed in, instead of acting on the
                // click.
                clicks.add(data.count + "@" + position);
            }
        });
        adapter.addDelegate(new FooterElementDelegate(activity));
        adapter.addDelegate(new ItemEmptyDelegate(activity));
        adapter.addDelegate(new ItemLoadingDelegate(activity));
        // Checkable, checked and with an explicit 123px height, this row is expected to show icon,
        // tag, divider and checkbox and to measure exactly 123px high.
        CommonElement settings = new CommonElement("设置", R.drawable.vector_type_folder_personal);
        settings.checkable = true;
        settings.isChecked = true;
        settings.height = 123;
        // An icon resource of -1, with arrow and divider switched off, is expected to hide icon,
        // tag, divider and checkbox alike.
        CommonElement plain = new CommonElement("帮助", -1);
        plain.rightArrowVisible = false;
        plain.dividerVisible = false;
        FooterElement footer = new FooterElement("共 2 项");
        footer.footerColor = Color.RED;
        // Adapter positions: 0 settings, 1 plain, 2 collapsed expand with left gravity, 3 expanded
        // expand, 4 footer, 5 empty element, 6 loading element of height 77.
        show(adapter, settings, plain, new ExpandElement(false, 7, Color.BLUE, Gravity.LEFT, R.drawable.list_item_more),
                new ExpandElement(true, 7, Color.BLUE), footer, new ItemEmptyDelegate.Element(R.drawable.vector_type_file_pdf, "没有文件"),
                new ItemLoadingDelegate.LoadingElement(77));

        View first = row(0);
        assertEquals("设置", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(shown(first.findViewById(R.id.company_icon)) && shown(first.findViewById(R.id.tag)) && shown(first.findViewById(R.id.divider)));
        assertTrue(((CheckBox) first.findViewById(R.id.radioSelected)).isChecked() && shown(first.findViewById(R.id.radioSelected)));
        // The height comes from the layout pass in show, so it checks the delegate applied
        // settings.height to the row.
        assertEquals(123, first.getHeight());
        View second = row(1);
        assertFalse(shown(second.findViewById(R.id.company_icon)) || shown(second.findViewById(R.id.tag))
                || shown(second.findViewById(R.id.divider)) || shown(second.findViewById(R.id.radioSelected)));

        TextView collapsed = row(2).findViewById(R.id.expand_text);
        // The collapsed row's text is the menu_drop_view_all string formatted with the element's
        // count, 7.
        assertEquals(activity.getString(R.string.menu_drop_view_all, 7), collapsed.getText().toString());
        assertEquals(Color.BLUE, collapsed.getCurrentTextColor());
        // The mask keeps only the horizontal bits, because getGravity also carries vertical
        // gravity.
        assertEquals(Gravity.LEFT, ((LinearLayout) row(2)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(activity.getString(R.string.collapse), ((TextView) row(3).findViewById(R.id.expand_text)).getText().toString());
        // A click on the whole row view reaches the overridden onItemClick with adapter position
        // 3.
        row(3).performClick();
        assertEquals(Arrays.asList("7@3"), clicks);

        TextView footerText = row(4).findViewById(R.id.footer);
        assertEquals("共 2 项", footerText.getText().toString());
        assertEquals(Color.RED, footerText.getCurrentTextColor());
        assertEquals("没有文件", ((TextView) row(5).findViewById(R.id.blank_text)).getText().toString());
        // getCreatedFromResId tells which resource the drawable was inflated from, so the check
        // compares resource ids instead of pixels.
        assertEquals(R.drawable.vector_type_file_pdf, Shadows.shadowOf(((ImageView) row(5).findViewById(R.id.blank_image)).getDrawable()).getCreatedFromResId());
        // The loading element's constructor argument, 77, becomes the row's height.
        assertEquals(77, row(6).getHeight());
    }

    @Test
    public void aFooterHidesTheDividerOfTheRowAboveIt() {
        CountingDivider divider = new CountingDivider();
        ListDelegationAdapter<Object> adapter = new ListDelegationAdapter<>();
        // The counting divider is handed to the delegate, and ListDividerItemDecoration below is
        // what draws it.
        adapter.addDelegate(new CommonElementDelegate(activity, R.layout.folder_home_common_item_for_goto, divider));
        adapter.addDelegate(new FooterElementDelegate(activity));
        list.addItemDecoration(new ListDividerItemDecoration(activity));
        // Order a, b, footer, c puts b directly above the footer and leaves c after it.
        show(adapter, new CommonElement("a", -1), new CommonElement("b", -1), new FooterElement("end"), new CommonElement("c", -1));

        list.draw(new Canvas());
        // a and c draw theirs; b's sits above the footer, which draws none of its own
        assertEquals(2, divider.draws);
        // a's bottom plus one equals b's top: the 1px gap is a's divider, as tall as
        // getIntrinsicHeight.
        assertEquals(row(0).getBottom() + 1, row(1).getTop());
        // The footer's bottom touches c's top, because the footer reserves no divider space.
        assertEquals(row(2).getBottom(), row(3).getTop());
    }

    @Test
    public void simpleFileRowsShowNameTypeIconAndMore() {
        ListDelegationAdapter<BaseItem> adapter = new ListDelegationAdapter<>();
        // The boolean decides the item_more button: true shows it here, and false hides it at the
        // end of this test.
        adapter.addDelegate(new SimpleFileItemDelegate(activity, true));
        FolderItem folder = new FolderItem();
        folder.name = "合同";
        BaseItem file = new BaseItem();
        // The upper-case PDF extension still maps to the pdf icon; readme, with no extension, maps
        // to the unknown-file icon; a FolderItem gets the folder icon.
        file.name = "报价.PDF";
        BaseItem other = new BaseItem();
        other.name = "readme";
        show(adapter, folder, file, other);

        assertEquals("合同", ((TextView) row(0).findViewById(R.id.album_name)).getText().toString());
        assertEquals(R.drawable.vector_type_folder_personal, iconOf(row(0)));
        assertEquals(R.drawable.vector_type_file_pdf, iconOf(row(1)));
        assertEquals(R.drawable.vector_type_file_unknown, iconOf(row(2)));
        assertTrue(shown(row(0).findViewById(R.id.item_more)));

        // Detaches the first adapter; the second adapter, built with false, then shows the same
        // folder.
        list.setAdapter(null);
        ListDelegationAdapter<BaseItem> noMore = new ListDelegationAdapter<>();
        noMore.addDelegate(new SimpleFileItemDelegate(activity, false));
        show(noMore, folder);
        assertFalse(shown(row(0).findViewById(R.id.item_more)));
    }

    private static int iconOf(View row) {
        // Returns the resource id the row's album_thumb drawable was created from.
        return Shadows.shadowOf(((ImageView) row.findViewById(R.id.album_thumb)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void emptyableAdapterTellsPageContainerWhetherItHasItems() {
        EmptyableListDelegationAdapter<Object> adapter = new EmptyableListDelegationAdapter<>();
        adapter.addDelegate(new ItemLoadingDelegate(activity));
        // Typed as PageContainerInterface, so isEmpty is checked through that interface. It is
        // true before any item and false once show adds one loading element.
        PageContainer.PageContainerInterface page = adapter;
        assertTrue(page.isEmpty());
        show(adapter, new ItemLoadingDelegate.LoadingElement());
        assertFalse(page.isEmpty());
    }

    /**
     * FooterElement is taken, but no delegate takes CommonElement, so the IllegalStateException is
     * expected from show while the second row is bound.
     */
    @Test(expected = IllegalStateException.class)
    public void anItemThatNoDelegateTakesIsRefused() {
        ListDelegationAdapter<Object> adapter = new ListDelegationAdapter<>();
        adapter.addDelegate(new FooterElementDelegate(activity));
        show(adapter, new FooterElement("a"), new CommonElement("b", -1));
    }

    /**
     * Empty activity used only as a row's target; its class name is compared with the recorded
     * start intent.
     */
    public static class PageActivity extends Activity {
    }

    @Test
    public void mainActivityRowsOpenTheirPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list id comes from the com.cybezo.hqu R class, while the row views use
        // com.cybezo.file.R ids.
        RecyclerView rows = main.findViewById(com.cybezo.hqu.R.id.main_list);
        // Unchecked cast of MainActivity's existing adapter; the appended Row needs
        // notifyDataSetChanged because the list is already bound.
        ListDelegationAdapter<MainActivity.Row> adapter = (ListDelegationAdapter<MainActivity.Row>) rows.getAdapter();
        adapter.getItems().add(new MainActivity.Row("页面", PageActivity.class));
        adapter.notifyDataSetChanged();
        // The appended row is last, at getItemCount() - 1. It must fall within the laid-out 1280px
        // for its holder to be found.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);

        View row = rows.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView;
        assertEquals("页面", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        // Robolectric records the intent that the row's click passed to startActivity;
        // getNextStartedActivity returns it.
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), started.getComponent().getClassName());
    }
}
