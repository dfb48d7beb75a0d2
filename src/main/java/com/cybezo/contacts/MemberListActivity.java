/*
 * Base of the contact pages that list users in a multiple-choice ListView. onCreate sets the
 * layout, reads the selected and disabled lists from the intent through EditMemberPresenter and
 * prepares the list. Subclasses then call showMembers with their users. needsInitialLoad sets up
 * the action bar, whose right button reads the checks back through the adapter that showMembers
 * creates. Until showMembers has run, that button returns an empty selection.
 */
package com.cybezo.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.widget.addmember.EditMemberPresenter;
import com.cybezo.hqu.R;
import com.cybezo.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The member pages of the contacts module: a list of users, checked where they are in the
 * "selected_list" extra; the users of "disable_list" can't be changed. 完成 returns the checked
 * users, less the disabled ones, as "selected_list".
 */
public abstract class MemberListActivity extends BaseActionBarActivity {
    /**
     * Users to pre-check, or null when the intent carries none.
     */
    protected ArrayList<User> selectedList;
    /**
     * Users shown disabled, matched with contains and so by User.equals; null means none are
     * disabled.
     */
    protected ArrayList<User> disableList;
    private ListView listView;
    private ArrayAdapter<User> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list);
        selectedList = EditMemberPresenter.getSelectedList(getIntent().getExtras());
        disableList = EditMemberPresenter.getDisableList(getIntent().getExtras());
        listView = findViewById(R.id.member_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setEmptyView(findViewById(R.id.member_empty));
    }

    protected void showMembers(List<User> members) {
        // A new adapter is built on each call, so calling showMembers again replaces both the rows
        // and their checks.
        adapter = new ArrayAdapter<User>(this, android.R.layout.simple_list_item_multiple_choice, members) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast relies on the framework's multiple-choice row being a TextView; the
                // text comes from getName, not from toString.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getName());
                view.setEnabled(isEnabled(position));
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                // A null disable list enables every row; a disabled row can still show as checked.
                return disableList == null || !disableList.contains(getItem(position));
            }
        };
        listView.setAdapter(adapter);
        // Checks are set after setAdapter so the positions exist. Example: members [A, B, C] with
        // selected [B] checks only position 1.
        for (int i = 0; i < members.size(); i++)
            listView.setItemChecked(i, selectedList != null && selectedList.contains(members.get(i)));
    }

    @Override
    public boolean needsInitialLoad() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().setTitle(getTitle().toString())
                .setBackVisible(true).setRightText(getString(R.string.done)).setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<User> selected = new ArrayList<>();
                        // Without an adapter the loop stops at once, and an empty list is
                        // returned.
                        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                            // Disabled users are dropped even when pre-checked. Example: A and B
                            // checked with B disabled returns [A].
                            if (listView.isItemChecked(i) && adapter.isEnabled(i))
                                selected.add(adapter.getItem(i));
                        }
                        setResult(RESULT_OK, new Intent().putExtra("selected_list", selected));
                        finish();
                    }
                }).build());
        return false;
    }

    @Override
    public String getPageName() {
        // Uses the concrete subclass's simple name, so each member page reports its own name.
        return getClass().getSimpleName();
    }
}
