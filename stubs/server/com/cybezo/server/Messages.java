package com.cybezo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the Cybezo server, its messages: each user's messages as the app reads them, and
 * the message search, which tags each match of the keyword with
 * <matchedKeywords>…</matchedKeywords>; and one message by id.
 */
public class Messages {
    /**
     * Never searched: the kind, the most recent message and the item's typed id.
     */
    private static final List<String> UNSEARCHED = Arrays.asList("type", "most_recent_message", "message_share_link_typed_item_id");
    /**
     * Hints and matched lists: only what matches is given (a list keeps its matching entries).
     */
    private static final List<String> MATCHED_ONLY = Arrays.asList("message_review", "message_behavior_review", "message_process_collection", "message_review_comment", "message_comments");
    private final List<Message> messages = new ArrayList<>();
    private long nextId = 9001;

    public static class Message {
        /**
         * The message as the server gives it to the app.
         */
        public final JsonObject item = new JsonObject();
        public Accounts.Account owner;
    }

    Messages(CybezoServer server) {
        server.route("GET", "message/search", true, new CybezoServer.Handler() {
            @Override
            public MockResponse handle(CybezoServer.Call call) {
                String type = call.query("type");
                Pattern keyword = Pattern.compile(Pattern.quote(call.query("keyword")), Pattern.CASE_INSENSITIVE);
                JsonArray found = new JsonArray();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message message = messages.get(i);
                    if (message.owner != call.account || !("all".equals(type) || message.item.get("type").getAsString().equals(type)))
                        continue;
                    boolean[] matched = {false};
                    JsonElement hit = tag(message.item, keyword, matched);
                    if (matched[0])
                        found.add(hit);
                }
                JsonObject answer = new JsonObject();
                answer.add("messages", found);
                return CybezoServer.json(answer);
            }
        });
        server.route("GET", "message/(\\d+)", true, new CybezoServer.Handler() {
            @Override
            public MockResponse handle(CybezoServer.Call call) {
                for (Message message : messages) {
                    if (message.owner == call.account && message.item.get("id").getAsString().equals(call.path.group(1)))
                        return CybezoServer.json(message.item);
                }
                return CybezoServer.error(404, "resource_not_found");
            }
        });
    }

    /**
     * Stores a message of the type for the owner, modified now, with the fields given as JSON.
     */
    public Message add(Accounts.Account owner, String type, String fields) {
        Message message = new Message();
        message.owner = owner;
        message.item.addProperty("id", nextId++);
        message.item.addProperty("type", type);
        message.item.addProperty("modified_at", System.currentTimeMillis() / 1000);
        message.item.addProperty("unread_count", 0);
        for (Map.Entry<String, JsonElement> field : new JsonParser().parse(fields).getAsJsonObject().entrySet())
            message.item.add(field.getKey(), field.getValue());
        messages.add(message);
        return message;
    }

    /**
     * The element with each match in its texts tagged; matched[0] tells whether there was one.
     */
    private static JsonElement tag(JsonElement element, Pattern keyword, boolean[] matched) {
        if (element.isJsonObject()) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                if (UNSEARCHED.contains(field.getKey()))
                    object.add(field.getKey(), field.getValue());
                else if (MATCHED_ONLY.contains(field.getKey()))
                    object.add(field.getKey(), matchedOnly(field.getValue(), keyword, matched));
                else
                    object.add(field.getKey(), tag(field.getValue(), keyword, matched));
            }
            return object;
        }
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : element.getAsJsonArray())
                array.add(tag(item, keyword, matched));
            return array;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String text = element.getAsString();
            String tagged = keyword.matcher(text).replaceAll("<matchedKeywords>$0</matchedKeywords>");
            matched[0] |= !tagged.equals(text);
            return new JsonPrimitive(tagged);
        }
        return element;
    }

    /**
     * The matching part of a hint (its matching fields) or of a list (its matching entries, each
     * whole); null when nothing matches.
     */
    private static JsonElement matchedOnly(JsonElement element, Pattern keyword, boolean[] matched) {
        if (element.isJsonObject()) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                JsonElement kept = matchedOnly(field.getValue(), keyword, matched);
                if (kept != null)
                    object.add(field.getKey(), kept);
            }
            return object;
        }
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                JsonElement kept = ifMatched(item, keyword, matched);
                if (kept != null)
                    array.add(kept);
            }
            return array;
        }
        return ifMatched(element, keyword, matched);
    }

    private static JsonElement ifMatched(JsonElement element, Pattern keyword, boolean[] matched) {
        boolean[] inElement = {false};
        JsonElement tagged = tag(element, keyword, inElement);
        matched[0] |= inElement[0];
        return inElement[0] ? tagged : null;
    }
}
