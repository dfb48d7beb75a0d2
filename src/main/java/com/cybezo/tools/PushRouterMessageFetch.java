package com.cybezo.tools;

import com.cybezo.api.MessageApi;
import com.cybezo.model.message.Message;
import com.cybezo.net.scene.NetEngine;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * Fetches the pushed message (the payload's "id") from the server, off the main thread.
 */
class PushRouterMessageFetch implements Callable<Message> {
    final PushRouterActivity activity;
    final JSONObject payload;

    PushRouterMessageFetch(PushRouterActivity activity, JSONObject payload) {
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public Message call() throws Exception {
        return NetEngine.create(MessageApi.getMessage(payload.getLong("id"))).execute();
    }
}
