/*
 * Lists only the users passed in "selected_list", all pre-checked, so 完成 returns those the user
 * leaves checked.
 */
package com.cybezo.contacts;

import android.os.Bundle;

import com.cybezo.model.user.User;

import java.util.ArrayList;

/**
 * The selected members (route /contacts/activity/SelectedMemberListActivity): the users the caller
 * selected, to uncheck.
 */
public class SelectedMemberListActivity extends MemberListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing list shows no rows, so the list's empty view appears.
        showMembers(selectedList != null ? selectedList : new ArrayList<User>());
    }
}
