package com.cybezo.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the Cybezo server, its collections: each with the files uploaded to it, and the
 * uploads, which keep the parts received until the last one stores the file. An upload
 * is sent to its address (upload_url) with its token (upload_token); asking the address again
 * gives a new token and how many bytes the upload holds.
 */
public class Collections {
    /**
     * How long an upload's token and address last.
     */
    static final long TOKEN_LIFETIME = 10 * 60 * 1000L;
    static final long URL_LIFETIME = 24 * 60 * 60 * 1000L;
    private final CybezoServer server;
    private final List<Collection> collections = new ArrayList<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private long nextId = 7001;
    /**
     * When set, each part waits for a permit before it is taken.
     */
    public volatile Semaphore partPermits;

    public static class Collection {
        public long id;
        public String name;
        public Accounts.Account owner;
        /**
         * The files uploaded to it, the first first.
         */
        public final List<Files.File> items = new ArrayList<>();
    }

    public static class Upload {
        public final String id = UUID.randomUUID().toString();
        public Collection collection;
        public String name;
        public long size;
        public final ByteArrayOutputStream received = new ByteArrayOutputStream();
        public String token;
        public long tokenExpiresAt;
        public long urlExpiresAt;
        /**
         * How many parts came.
         */
        public int parts;
        /**
         * The file stored once all its bytes came; a part sent after that gets it again.
         */
        public Files.File file;
    }

    Collections(CybezoServer server) {
        this.server = server;
        server.route("POST", "process/collection/(\\d+)/upload", true, new CybezoServer.Handler() {
            @Override
            public MockResponse handle(CybezoServer.Call call) {
                Collection collection = find(Long.parseLong(call.path.group(1)));
                if (collection == null)
                    return CybezoServer.error(404, "item_not_found");
                Upload upload = new Upload();
                upload.collection = collection;
                upload.name = call.body().get("name").getAsString();
                upload.size = call.body().get("size").getAsLong();
                upload.urlExpiresAt = System.currentTimeMillis() + URL_LIFETIME;
                synchronized (uploads) {
                    uploads.put(upload.id, upload);
                }
                return CybezoServer.json(state(upload));
            }
        });
        server.route("GET", "process/collection/upload/([\\w-]+)", false, new CybezoServer.Handler() {
            @Override
            public MockResponse handle(CybezoServer.Call call) {
                Upload upload = upload(call.path.group(1));
                if (upload == null)
                    return CybezoServer.error(404, "item_not_found");
                if (upload.urlExpiresAt < System.currentTimeMillis())
                    return CybezoServer.error(410, "url_expired");
                return CybezoServer.json(state(upload));
            }
        });
        server.route("POST", "process/collection/upload/([\\w-]+)", false, new CybezoServer.Handler() {
            @Override
            public MockResponse handle(CybezoServer.Call call) throws Exception {
                Semaphore permits = partPermits;
                if (permits != null)
                    permits.acquire();
                Upload upload = upload(call.path.group(1));
                if (upload == null)
                    return CybezoServer.error(404, "item_not_found");
                if (upload.urlExpiresAt < System.currentTimeMillis())
                    return CybezoServer.error(410, "url_expired");
                if (!upload.token.equals(call.query("upload_token")) || upload.tokenExpiresAt < System.currentTimeMillis())
                    return CybezoServer.error(401, "invalid_upload_token");
                if (Long.parseLong(call.query("offset")) != upload.received.size())
                    return CybezoServer.error(400, "upload_file_has_error");
                if (upload.file == null) {
                    upload.received.write(call.request.getBody().readByteArray());
                    upload.parts++;
                    if (upload.received.size() >= upload.size) {
                        upload.file = Collections.this.server.files.add(upload.collection.owner, upload.name, upload.received.toByteArray());
                        upload.collection.items.add(upload.file);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("uploaded", upload.received.size());
                if (upload.file != null)
                    answer.add("file", upload.file.item);
                return CybezoServer.json(answer);
            }
        });
    }

    /**
     * A new collection of the owner's.
     */
    public Collection add(Accounts.Account owner, String name) {
        Collection collection = new Collection();
        collection.id = nextId++;
        collection.name = name;
        collection.owner = owner;
        collections.add(collection);
        return collection;
    }

    public Collection find(long id) {
        for (Collection collection : collections) {
            if (collection.id == id)
                return collection;
        }
        return null;
    }

    /**
     * The uploads under way.
     */
    public List<Upload> uploads() {
        List<Upload> under = new ArrayList<>();
        synchronized (uploads) {
            for (Upload upload : uploads.values()) {
                if (upload.file == null)
                    under.add(upload);
            }
        }
        return under;
    }

    /**
     * Lets the tokens of the uploads under way expire.
     */
    public void expireTokens() {
        for (Upload upload : uploads())
            upload.tokenExpiresAt = 0;
    }

    /**
     * Lets the addresses of the uploads under way expire.
     */
    public void expireUrls() {
        for (Upload upload : uploads())
            upload.urlExpiresAt = 0;
    }

    private Upload upload(String id) {
        synchronized (uploads) {
            return uploads.get(id);
        }
    }

    /**
     * The upload's address, a new token and how many bytes it holds.
     */
    private JsonObject state(Upload upload) {
        upload.token = UUID.randomUUID().toString();
        upload.tokenExpiresAt = System.currentTimeMillis() + TOKEN_LIFETIME;
        JsonObject answer = new JsonObject();
        answer.addProperty("upload_url", server.url() + "api/v2/process/collection/upload/" + upload.id);
        answer.addProperty("upload_token", upload.token);
        answer.addProperty("uploaded", upload.received.size());
        return answer;
    }
}
