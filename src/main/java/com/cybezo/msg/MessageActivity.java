/*
 * A page that shows one message in the same row view as the message list. It takes the message
 * from the intent, then swaps in the stored copy from MessageService when one exists. Every live
 * page sits in a static set, so MsgServiceImpl can refresh them all when messages change. The
 * row's two actions delete the message and close the page, or set the unread count to zero, save
 * it, and redraw.
 */
package com.cybezo.msg;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.model.coredata.MessageService;
import com.cybezo.model.message.Message;
import com.cybezo.msg.view.MessageItemHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows one message (extra "message") in the message row: the kept copy when there is one, its
 * unread state refreshed as messages change; the row's menu marks it read or deletes it.
 */
public class MessageActivity extends BaseActionBarActivity {
    /**
     * Each page is added in onCreate and removed in onDestroy, so the set holds only pages not yet
     * destroyed.
     */
    static final Set<MessageActivity> shown = new HashSet<>();
    private Message message;
    private MessageItemHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "message" extra must be present, because every later step reads this field.
        message = (Message) getIntent().getSerializableExtra("message");
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // The holder builds its own row view, which is placed alone in a vertical layout.
        holder = new MessageItemHolder(this, content);
        content.addView(holder.itemView);
        setContentView(content);
        holder.setActionListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the message from the store and closes the page, since nothing is left to
                // show.
                MessageService.getInstance().deleteMessage(message);
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the message read in memory and in the store, then closes the swipe menu.
                // It redraws from the copy in hand without re-reading the store.
                message.setUnread_count(0);
                MessageService.getInstance().updateMessage(message);
                holder.closeSwipeMenu();
                bind();
            }
        });
        shown.add(this);
        refresh();
    }

    void refresh() {
        // Prefers the stored copy, so the page shows the latest unread count. If the store returns
        // null, the message in hand stays shown.
        Message kept = MessageService.getInstance().getMessage(message.getId());
        if (kept != null)
            message = kept;
        bind();
    }

    private void bind() {
        holder.bindMessage(message, ContextCompat.getDrawable(this, R.drawable.msg_item_divider_list));
    }

    @Override
    protected void onDestroy() {
        shown.remove(this);
        super.onDestroy();
    }

    @Override
    public boolean needsInitialLoad() {
        // Sets the title here and returns false, so the page does no initial load.
        getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().setTitle(getString(R.string.message_title)).build());
        return false;
    }

    @Override
    public String getPageName() {
        return "message";
    }
}
