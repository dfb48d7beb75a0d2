/*
 * Fills the shared message row for a stored Message. The base holder passes the message and its
 * latest bundle to four hooks. The title and icon are chosen by the message type. The name comes
 * from whichever bundle class the latest message parsed into. The info line is always the
 * message's own text.
 */
package com.cybezo.msg.view;

import android.content.Context;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.msg.R;

/**
 * The message row for any kind of message: the kind as title, the person from the most recent
 * message as name, the message's text as info, the kind's icon.
 */
public class MessageItemHolder extends BaseMessageItemHolder<Message.MessageBundle> {
    public MessageItemHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected CharSequence getTitle(Message message, Message.MessageBundle nMessage) {
        // Types with no case here, namely all, review and process_review, fall to the review
        // title. An unknown type string throws in valueOf.
        switch (MessageType.valueOf(message.getType())) {
            case share_link:
                return itemView.getContext().getString(R.string.menu_share_message);
            case comment:
                return itemView.getContext().getString(R.string.menu_comment_message);
            case collab:
                return itemView.getContext().getString(R.string.menu_collab_message);
            case follow:
                return itemView.getContext().getString(R.string.menu_follow_message);
            case process_collection:
            case process_collection_notice:
                return itemView.getContext().getString(R.string.menu_collection_message);
            case behavior_review:
                return itemView.getContext().getString(R.string.behavior_review_message);
            default:
                return itemView.getContext().getString(R.string.menu_review_message);
        }
    }

    @Override
    protected CharSequence getDescName(Message message, Message.MessageBundle nMessage) {
        // Order matters only where classes nest. A BehaviorReviewBundle is a ReviewProcessBundle,
        // so the second check gives behavior reviews their reviewer name. Share, collab and follow
        // bundles fall through to null.
        if (nMessage instanceof Message.ReviewBundle)
            return ((Message.ReviewBundle) nMessage).reviewer_full_name;
        if (nMessage instanceof Message.ReviewProcessBundle)
            return ((Message.ReviewProcessBundle) nMessage).reviewer_full_name;
        if (nMessage instanceof Message.CommentBundle)
            return ((Message.CommentBundle) nMessage).user_full_name;
        if (nMessage instanceof Message.CollectionBundle)
            return ((Message.CollectionBundle) nMessage).process_user_name;
        return null;
    }

    @Override
    protected CharSequence getDescInfo(Message message, Message.MessageBundle nMessage) {
        return message.getMessage_content();
    }

    @Override
    protected int getIconRes(Message message, Message.MessageBundle nMessage) {
        // collab and follow share one icon. all, review and process_review get the review icon
        // through default.
        switch (MessageType.valueOf(message.getType())) {
            case share_link:
                return R.drawable.vector_message_share;
            case comment:
                return R.drawable.vector_message_comment;
            case collab:
            case follow:
                return R.drawable.vector_message_collaboration;
            case process_collection:
            case process_collection_notice:
                return R.drawable.vector_message_collection;
            case behavior_review:
                return R.drawable.vector_message_approve;
            default:
                return R.drawable.vector_message_review;
        }
    }
}
