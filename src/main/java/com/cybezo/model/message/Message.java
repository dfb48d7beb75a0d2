/*
 * Models a message as the server and the push deliver it. Its latest message is kept as a raw map
 * and turned on demand into a typed bundle class. MessageType supplies that class, chosen by the
 * type string. The bundle subclasses mirror the per-kind payloads. MessageItemHolder reads them
 * through instanceof checks, and MessageActivity writes the unread count back when a message is
 * marked read.
 */
package com.cybezo.model.message;

import com.coredata.annotation.Entity;
import com.coredata.annotation.PrimaryKey;
import com.cybezo.model.json.JSON;

import java.io.Serializable;
import java.util.Map;

/**
 * A message of the user's, as the server and the push give it: its kind, time (seconds), unread
 * count, text and most recent message, whose shape depends on the kind.
 */
@Entity
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;
    @PrimaryKey
    private long id;
    private String type;
    private long modified_at;
    private int unread_count;
    private String message_content;
    /**
     * Kept as given, read in the shape of the message's type by getMost_recent_message.
     */
    private Map<String, Object> most_recent_message;

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public long getModified_at() {
        return modified_at;
    }

    public int getUnread_count() {
        return unread_count;
    }

    /**
     * Only the unread count can be set. MessageActivity sets it to 0 and saves the message to mark
     * it read.
     */
    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public String getMessage_content() {
        return message_content;
    }

    /**
     * The most recent message in its type's bundle class; throws for a type with no MessageType.
     */
    public MessageBundle getMost_recent_message() {
        // Serializes the raw map back to JSON and parses it into the bundle class of this type,
        // again on every call. For example, "comment" yields a CommentBundle, while "follow"
        // yields a bare MessageBundle with no fields. A null type makes Enum.valueOf throw
        // NullPointerException.
        return JSON.parseObject(JSON.toJSONString(most_recent_message), MessageType.valueOf(type).bundleClass);
    }

    public static class MessageBundle implements Serializable {
        private static final long serialVersionUID = 1L;
    }

    public static class ReviewBundle extends MessageBundle {
        public boolean is_review_invitation;
        public boolean is_voice;
        public String reviewer_full_name;
        public String content;
    }

    public static class ReviewProcessBundle extends MessageBundle {
        public String review_name;
        public int source;
        public boolean is_voice;
        public String reviewer_full_name;
        public String content;
    }

    /**
     * Since this extends ReviewProcessBundle, any instanceof check for ReviewProcessBundle also
     * matches behavior review bundles.
     */
    public static class BehaviorReviewBundle extends ReviewProcessBundle {
        public int behavior_type;
    }

    public static class CommentBundle extends MessageBundle {
        public boolean is_voice;
        public String user_full_name;
        public String content;
    }

    public static class ShareBundle extends MessageBundle {
        public int source;
    }

    public static class CollabBundle extends MessageBundle {
        public String collab_type;
    }

    public static class CollectionBundle extends MessageBundle {
        public String process_name;
        public String process_user_name;
        public String actor_name;
        public int source;
    }
}
