/*
 * Lists the selected members like its parent, and replaces the empty view's text with the caller's
 * "empty_text_hint" when one is given.
 */
package com.cybezo.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.cybezo.hqu.R;

/**
 * The members to remove (route /contacts/activity/RemoveSelectedListActivity): the selected users,
 * with the caller's "empty_text_hint" shown when the list is empty.
 */
public class RemoveSelectedListActivity extends SelectedMemberListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String hint = getIntent().getStringExtra("empty_text_hint");
        // A missing or empty hint keeps the layout's own empty text. This runs after
        // super.onCreate has set the layout and shown the list.
        if (!TextUtils.isEmpty(hint))
            ((TextView) findViewById(R.id.member_empty)).setText(hint);
    }
}
