/*
 * Builds the message search GET, which sends the keyword and the MessageType constant's name, and
 * the GET for one message by its id.
 */
package com.cybezo.api;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageSearch;
import com.cybezo.model.message.MessageType;
import com.cybezo.net.scene.NetScene;

/**
 * The message calls.
 */
public class MessageApi {
    /**
     * The user's messages of the type (all for every type) that match the keyword.
     */
    public static NetScene<MessageSearch> searchMessages(String keyword, MessageType type) {
        return NetScene.get("message/search", MessageSearch.class)
                .param("keyword", keyword)
                .param("type", type.name());
    }

    public static NetScene<Message> getMessage(long id) {
        return NetScene.get("message/" + id, Message.class);
    }
}
