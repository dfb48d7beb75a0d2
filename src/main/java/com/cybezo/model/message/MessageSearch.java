/*
 * Models the server's answer to a message search. Each hit arrives as a raw JsonObject because its
 * fields differ by kind. getMessages reads each hit's "type", asks MessageType for the matching
 * search class, and parses the hit into it. Every subclass adds the kind's matched fields plus a
 * most_recent_message typed as that kind's bundle from Message. This gives MessageSearchFragment
 * one list of BaseMessage to hand to its row holder.
 */
package com.cybezo.model.message;

import com.cybezo.model.json.JSON;
import com.cybezo.model.user.User;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a message search: the matching messages, newest first, each in the shape
 * of its type. Matched text is wrapped in <matchedKeywords>…</matchedKeywords>; the hint and
 * matched-list fields hold only what matched.
 */
public class MessageSearch {
    /**
     * Raw JSON objects, parsed per item in getMessages. The list must be filled by the time
     * getMessages runs, because the loop reads it directly.
     */
    private List<JsonObject> messages;

    /**
     * Builds a new list on every call, in server order, by converting each stored JsonObject to
     * its type's searchClass.
     */
    public List<BaseMessage> getMessages() {
        List<BaseMessage> list = new ArrayList<>();
        for (JsonObject message : messages) {
            // Each hit must carry a "type" key naming a MessageType constant exactly. If it is
            // missing, get returns null and the call throws. An unknown name makes valueOf throw,
            // so one bad hit fails the whole list. For example, type "share_link" gives a
            // ShareMessage, and "follow" gives a plain BaseMessage.
            list.add(JSON.parseObject(message.toString(), MessageType.valueOf(message.get("type").getAsString()).searchClass));
        }
        return list;
    }

    public static class BaseMessage {
        private String type;
        private long modified_at;
        private int unread_count;

        /**
         * Throws for a type string with no constant of the same name.
         */
        public MessageType getMessageType() {
            return MessageType.valueOf(type);
        }

        public long getModified_at() {
            return modified_at;
        }

        public int getUnReadCount() {
            return unread_count;
        }
    }

    public static class ReviewMessage extends BaseMessage {
        public String name;
        public User inviter;
        public List<ReviewMessageInfo> message_review_info;
        public List<ReviewMessageComment> message_review_comment;
        public List<ReviewMessageUser> message_review_user;
        public List<ReviewMessageItem> message_review_item;
        /**
         * Typed per kind, so the parser fills it with this kind's bundle fields directly, without
         * going through Message.getMost_recent_message.
         */
        public Message.ReviewBundle most_recent_message;

        public static class ReviewMessageInfo {
            public String review_info_name;
        }

        public static class ReviewMessageComment {
            public String review_comment_user_name;
            public String review_comment_content;
        }

        public static class ReviewMessageUser {
            public String review_user_name;
        }

        public static class ReviewMessageItem {
            public String review_item_name;
        }
    }

    public static class ReviewProcessMessage extends BaseMessage {
        public Hint message_review;
        public Message.ReviewProcessBundle most_recent_message;

        public static class Hint {
            public String review_info_name;
            public String review_info_user_name_ik;
            public String review_info_serial_number_s;
            public List<String> review_item_names;
            public String review_info_description;
        }
    }

    public static class BehaviorReviewMessage extends BaseMessage {
        public Hint message_behavior_review;
        public Message.BehaviorReviewBundle most_recent_message;

        /**
         * Has the same fields as the process-review hint but is read from its own key,
         * message_behavior_review.
         */
        public static class Hint extends ReviewProcessMessage.Hint {
        }
    }

    public static class ShareMessage extends BaseMessage {
        public String message_share_link_sender_name;
        public String message_share_link_typed_item_id;
        public String message_share_link_item_name;
        public String message_share_link_description;
        public Message.ShareBundle most_recent_message;
    }

    public static class CommentMessage extends BaseMessage {
        public String item_name;
        public List<CommentMessageReply> message_comments;
        public Message.CommentBundle most_recent_message;

        public static class CommentMessageReply {
            public String user_full_name;
            public String message_comment_user_public_name;
            public String message_comment_content;
        }
    }

    public static class CollabMessage extends BaseMessage {
        public String message_collab_sender_name;
        public String message_collab_group_name;
        public String message_collab_item_name;
        public String message_collab_invitation_message;
        public Message.CollabBundle most_recent_message;
    }

    public static class CollectionMessage extends BaseMessage {
        public Hint message_process_collection;
        public Message.CollectionBundle most_recent_message;

        public static class Hint {
            public String message_process_name_ik;
            public String message_process_user_name_ik;
            public String message_process_serial_number_s;
            public String message_process_description_ik;
        }
    }
}
