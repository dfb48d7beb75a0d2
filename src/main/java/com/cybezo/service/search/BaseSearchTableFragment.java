/*
 * Builds a search page whose subclass adds tab pages in initTabs: each tab is a label in the tab
 * row plus a child fragment in the content area, both keyed by one tag. select is the only path
 * that shows a page, hides the rest and hands it the trimmed box text. It runs when a tab is added
 * first or as selected, when a label is clicked, and when the keyboard's search action fires.
 * selectedTag is the state these paths share, so a keyboard search always goes to the tab last
 * selected.
 */
package com.cybezo.service.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.service.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A search page: a search box over tabs, each tab a page of results (a SearchTab). The search key
 * goes to the selected tab, and again to a tab when it is selected.
 */
public abstract class BaseSearchTableFragment extends BaseFragment {

    /**
     * A tab's page: it shows what matches the keyword.
     */
    public interface SearchTab {
        void search(String keyword);
    }

    private EditText searchEdit;
    private ViewGroup tabLayout;
    /**
     * Tab labels by tag, in the order they were added; select walks this map to set each label's
     * selected state and to show one page while hiding the rest.
     */
    private final Map<String, View> tabs = new LinkedHashMap<>();
    /**
     * Null until the first addTab, so that first tab is always selected.
     */
    private String selectedTag;

    protected abstract void initTabs();

    protected abstract String getSearchTitle();

    protected abstract String getFragmentTag();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_table, null);
        searchEdit = view.findViewById(R.id.search_edit);
        tabLayout = view.findViewById(R.id.search_tabs);
        searchEdit.setHint(getSearchTitle());
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action reruns the current tab's search; returning false lets
                // other actions keep their default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH)
                    return false;
                select(selectedTag);
                return true;
            }
        });
        // Runs after searchEdit and tabLayout are set, because addTab inflates into tabLayout and
        // select reads searchEdit.
        initTabs();
        return view;
    }

    protected void setTabLayoutVisible(boolean visible) {
        tabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void addTab(String title, String tag, Class<? extends Fragment> fragmentClass, Bundle args) {
        addTab(title, tag, fragmentClass, args, false);
    }

    /**
     * Adds the label and then the page, and only then may it select, since select looks up every
     * tab's page by its tag. Example: adding tabs a and b with selected false leaves a selected;
     * adding b with selected true moves the selection to b.
     */
    protected void addTab(String title, final String tag, Class<? extends Fragment> fragmentClass, Bundle args, boolean selected) {
        TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.search_tab_item, tabLayout, false);
        tab.setText(title);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(tag);
            }
        });
        tabLayout.addView(tab);
        tabs.put(tag, tab);
        // A tab page kept from a saved state is used again.
        if (getChildFragmentManager().findFragmentByTag(tag) == null)
            getChildFragmentManager().beginTransaction().add(R.id.search_content, Fragment.instantiate(getContext(), fragmentClass.getName(), args), tag).commitNow();
        if (selected || selectedTag == null)
            select(tag);
    }

    /**
     * Shows the tab's page, hides the others, and has the page search the box's keyword.
     */
    private void select(String tag) {
        selectedTag = tag;
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Map.Entry<String, View> tab : tabs.entrySet()) {
            Fragment page = manager.findFragmentByTag(tab.getKey());
            tab.getValue().setSelected(tab.getKey().equals(tag));
            if (tab.getKey().equals(tag))
                transaction.show(page);
            else
                transaction.hide(page);
        }
        // Committed at once so the page is already shown when its search starts; every page must
        // implement SearchTab, or the cast below fails.
        transaction.commitNow();
        ((SearchTab) manager.findFragmentByTag(tag)).search(searchEdit.getText().toString().trim());
    }

    @Override
    protected String getPageName() {
        return getFragmentTag();
    }
}
