/*
 * Builds the tabs of a message search screen from the "messageType" argument. For a specific type
 * it shows the tab bar and adds one tab titled for that type. Otherwise it hides the tab bar. In
 * both cases it then adds an "all messages" tab. Each tab hosts MessageSearchFragment and gets a
 * Bundle that stores the type's enum name under the same "messageType" key this fragment reads.
 */
package com.cybezo.msg.search;

import android.os.Bundle;

import com.cybezo.model.message.MessageType;
import com.cybezo.msg.R;
import com.cybezo.service.search.BaseSearchTableFragment;

/**
 * <p/>@Package com.cybezo.msg.search;
 * <p/>@Description:消息tab
 */
public class MessageSearchTabFragment extends BaseSearchTableFragment {

    @Override
    protected void initTabs() {
        // The arguments must hold a "messageType" string that exactly matches a MessageType
        // constant name, or valueOf throws.
        MessageType messageType = MessageType.valueOf(getArguments().getString("messageType"));
        if (!MessageType.all.equals(messageType)) {
            this.setTabLayoutVisible(true);
            // The review title is the fallback for any type that no switch case below matches.
            String title = getString(R.string.menu_review_message);
            Bundle args = buildArguments(messageType);
            switch (messageType) {
                case share_link:
                    title = getString(R.string.menu_share_message);
                    break;
                case comment:
                    title = getString(R.string.menu_comment_message);
                    break;
                case collab:
                    title = getString(R.string.menu_collab_message);
                    break;
                case follow:
                    title = getString(R.string.menu_follow_message);
                    break;
                case review:
                    title = getString(R.string.menu_review_message);
                    break;
                // Both collection variants share one title.
                case process_collection:
                case process_collection_notice:
                    title = getString(R.string.menu_collection_message);
                    break;
                case behavior_review:
                    title = getString(R.string.behavior_review_message);
                    break;
            }
            // The type-specific tab always uses the "tag_comments" tag, whatever the type is.
            this.addTab(title, TAG.comments.getTag(), MessageSearchFragment.class, args);
        }else {
            setTabLayoutVisible(false);
        }
        Bundle allArguments = buildArguments(MessageType.all);
        this.addTab(getString(R.string.menu_all_message), TAG.allMessage.getTag(), MessageSearchFragment.class, allArguments, true);
    }

    private Bundle buildArguments(MessageType messageType) {
        Bundle bundle = new Bundle();
        bundle.putString("messageType", messageType.name());
        return bundle;
    }

    @Override
    protected String getSearchTitle() {
        return getString(R.string.search_title_message);
    }

    @Override
    protected String getFragmentTag() {
        // Class.toString adds a "class " prefix, so the tag is "class
        // com.cybezo.msg.search.MessageSearchTabFragment".
        return MessageSearchTabFragment.class.toString();
    }

    private enum TAG {
        comments, allMessage;

        public String getTag() {
            // For example, allMessage gives "tag_allMessage".
            return "tag_" + this.name();
        }
    }
}
