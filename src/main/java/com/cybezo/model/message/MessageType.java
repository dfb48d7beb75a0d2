/*
 * Maps each server type string to two classes. searchClass is the shape of a search hit, used by
 * MessageSearch.getMessages. bundleClass is the shape of the latest message, used by
 * Message.getMost_recent_message. Both callers look up the constant with valueOf, so each
 * constant's name must match the server string exactly, case included.
 */
package com.cybezo.model.message;

/**
 * The kinds of messages, by the server's "type" name, each with the shape of its search hit and
 * of its most recent message; all stands for every kind.
 */
public enum MessageType {
    /**
     * all and follow carry only the base classes, so their hits and bundles expose no
     * kind-specific fields.
     */
    all(MessageSearch.BaseMessage.class, Message.MessageBundle.class),
    review(MessageSearch.ReviewMessage.class, Message.ReviewBundle.class),
    process_review(MessageSearch.ReviewProcessMessage.class, Message.ReviewProcessBundle.class),
    share_link(MessageSearch.ShareMessage.class, Message.ShareBundle.class),
    comment(MessageSearch.CommentMessage.class, Message.CommentBundle.class),
    collab(MessageSearch.CollabMessage.class, Message.CollabBundle.class),
    follow(MessageSearch.BaseMessage.class, Message.MessageBundle.class),
    process_collection(MessageSearch.CollectionMessage.class, Message.CollectionBundle.class),
    /**
     * Both collection kinds share one pair of classes and differ only by name.
     */
    process_collection_notice(MessageSearch.CollectionMessage.class, Message.CollectionBundle.class),
    behavior_review(MessageSearch.BehaviorReviewMessage.class, Message.BehaviorReviewBundle.class);

    /**
     * These fields are package-private, so only classes in com.cybezo.model.message read them.
     */
    final Class<? extends MessageSearch.BaseMessage> searchClass;
    final Class<? extends Message.MessageBundle> bundleClass;

    MessageType(Class<? extends MessageSearch.BaseMessage> searchClass, Class<? extends Message.MessageBundle> bundleClass) {
        this.searchClass = searchClass;
        this.bundleClass = bundleClass;
    }
}
