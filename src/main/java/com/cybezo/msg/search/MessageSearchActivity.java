/*
 * Hosts the message search. On first creation it adds a MessageSearchTabFragment with the
 * requested type, or all when the intent names none. It sets up its action bar when asked for the
 * initial load.
 */
package com.cybezo.msg.search;

import android.os.Bundle;

import com.cybezo.base.actionbar.ActionBarHelperNew;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.model.message.MessageType;
import com.cybezo.msg.R;

/**
 * The message search page: MessageSearchTabFragment for the "messageType" extra, all messages
 * without one.
 */
public class MessageSearchActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the activity is recreated, the fragment manager restores the fragment, so adding
        // it again would stack a duplicate.
        if (savedInstanceState == null) {
            String type = getIntent().getStringExtra("messageType");
            Bundle args = new Bundle();
            // The string must name a MessageType constant, because the search tab resolves it with
            // valueOf.
            args.putString("messageType", type != null ? type : MessageType.all.name());
            getSupportFragmentManager().beginTransaction().add(R.id.content, new MessageSearchTabFragment().withArguments(args)).commit();
        }
    }

    @Override
    public boolean needsInitialLoad() {
        ActionBarHelperNew.setupActionBar(this, getString(R.string.search_title_message), true);
        // Sets the title and back button here, and returns true, so an initial load follows.
        return true;
    }

    @Override
    public String getPageName() {
        return MessageSearchActivity.class.toString();
    }
}
