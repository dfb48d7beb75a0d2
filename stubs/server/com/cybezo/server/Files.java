package com.cybezo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Stand-in for the Cybezo server, its files: each file with its owner and its versions (bytes,
 * editor, remark), the thumbnails and previews made from them, and their bytes to download.
 */
public class Files {
    /**
     * Thumbnails fit in a square of this side.
     */
    static final int THUMBNAIL_SIZE = 128;
    private final List<File> files = new ArrayList<>();
    private long nextId = 5001;
    private long nextVersionId = 1;

    public static class File {
        /**
         * The file as the server gives it to the app.
         */
        public final JsonObject item = new JsonObject();
        public Accounts.Account owner;
        /**
         * The versions' bytes by their keys, oldest first.
         */
        public final Map<String, byte[]> versions = new LinkedHashMap<>();
        /**
         * The versions as the server lists them, oldest first.
         */
        final List<JsonObject> history = new ArrayList<>();
        /**
         * The encrypted versions' passwords, as the server keeps them, by their keys.
         */
        public final Map<String, String> passwords = new HashMap<>();

        public long id() {
            return item.get("id").getAsLong();
        }

        /**
         * Encrypts the file's versions with a password.
         */
        public void encrypt(String password) {
            for (String key : versions.keySet())
                passwords.put(key, password);
            item.addProperty("is_encrypted", true);
        }
    }

    Files(CybezoServer server) {
        server.route("GET", "file/(\\d+)/thumbnail", true, new CybezoServer.Handler() {
            @Override
            public MockResponse handle(CybezoServer.Call call) throws Exception {
                File file = find(Long.parseLong(call.path.group(1)));
                if (file == null)
                    return CybezoServer.error(404, "item_not_found");
                if (file.owner != call.account)
                    return CybezoServer.error(403, "action_permission_denied");
                byte[] bytes = file.versions.get(call.query("file_version_key"));
                if (bytes == null)
                    return CybezoServer.error(404, "item_not_found");
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
                if (image == null)
                    return CybezoServer.error(404, "preview_not_supported");
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(thumbnail(image)));
            }
        });
        server.route("GET", "file/(\\d+)/versions", true, new CybezoServer.Handler() {
            @Override
            public MockResponse handle(CybezoServer.Call call) {
                File file = find(Long.parseLong(call.path.group(1)));
                if (file == null)
                    return CybezoServer.error(404, "item_not_found");
                if (file.owner != call.account)
                    return CybezoServer.error(403, "action_permission_denied");
                JsonArray versions = new JsonArray();
                for (int i = file.history.size() - 1; i >= 0; i--)
                    versions.add(file.history.get(i));
                JsonObject body = new JsonObject();
                body.add("file_versions", versions);
                return CybezoServer.json(body);
            }
        });
        server.route("GET", "file/(\\d+)/preview", true, new CybezoServer.Handler() {
            @Override
            public MockResponse handle(CybezoServer.Call call) throws Exception {
                File file = find(Long.parseLong(call.path.group(1)));
                if (file == null)
                    return CybezoServer.error(404, "resource_not_found");
                if (file.owner != call.account)
                    return CybezoServer.error(403, "resource_access_denied");
                byte[] bytes = file.versions.get(call.query("file_version_key"));
                if (bytes == null)
                    return CybezoServer.error(404, "resource_not_found");
                return preview(bytes, call.query("category"));
            }
        });
        server.route("GET", "file/(\\d+)/download", true, new CybezoServer.Handler() {
            @Override
            public MockResponse handle(CybezoServer.Call call) {
                File file = find(Long.parseLong(call.path.group(1)));
                if (file == null)
                    return CybezoServer.error(404, "item_not_found");
                if (file.owner != call.account)
                    return CybezoServer.error(403, "action_permission_denied");
                byte[] bytes = file.versions.get(call.query("file_version_key"));
                if (bytes == null)
                    return CybezoServer.error(404, "item_not_found");
                return bytes(bytes, call.request.getHeader("Range"));
            }
        });
        server.route("GET", "file/(\\d+)/encrypt_password", true, new CybezoServer.Handler() {
            @Override
            public MockResponse handle(CybezoServer.Call call) {
                File file = find(Long.parseLong(call.path.group(1)));
                if (file == null)
                    return CybezoServer.error(404, "item_not_found");
                if (file.owner != call.account)
                    return CybezoServer.error(403, "action_permission_denied");
                String password = file.passwords.get(call.query("file_version_key"));
                if (password == null)
                    return CybezoServer.error(404, "item_not_found");
                JsonObject body = new JsonObject();
                body.addProperty("password", password);
                return CybezoServer.json(body);
            }
        });
    }

    /**
     * The bytes of a file; a Range of the form "bytes=start-" gets the part from start on.
     */
    static MockResponse bytes(byte[] bytes, String range) {
        Matcher matcher = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
        if (matcher == null || !matcher.matches())
            return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(bytes));
        int start = (int) Math.min(Long.parseLong(matcher.group(1)), Integer.MAX_VALUE);
        if (start >= bytes.length)
            return new MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */" + bytes.length);
        return new MockResponse().setResponseCode(206).setHeader("Content-Type", "application/octet-stream")
                .setHeader("Content-Range", "bytes " + start + "-" + (bytes.length - 1) + "/" + bytes.length)
                .setBody(new Buffer().write(bytes, start, bytes.length - start));
    }

    /**
     * What the app previews of a version: a picture fitted into 1024 or 2048 pixels, or the PDF.
     */
    private static MockResponse preview(byte[] bytes, String category) throws Exception {
        if (category == null)
            category = isPdf(bytes) ? "pdf" : "image_1024";
        if (category.equals("pdf"))
            return isPdf(bytes) ? bytes(bytes, null) : CybezoServer.error(415, "preview_not_supported");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null || !category.startsWith("image_"))
            return CybezoServer.error(415, "preview_not_supported");
        return bytes(scaled(image, Integer.parseInt(category.substring(6))), null);
    }

    private static boolean isPdf(byte[] bytes) {
        return bytes.length > 4 && new String(bytes, 0, 5).equals("%PDF-");
    }

    /**
     * Stores a new file of the owner's, readable and previewable by them; an image gets
     * thumbnails.
     */
    public File add(Accounts.Account owner, String name, byte[] bytes) throws Exception {
        File file = new File();
        file.owner = owner;
        file.item.addProperty("id", nextId++);
        file.item.addProperty("name", name);
        file.item.addProperty("created_at", System.currentTimeMillis() / 1000);
        addVersion(file, bytes, owner, null);
        JsonArray permissions = new JsonArray();
        permissions.add("preview");
        permissions.add("download");
        file.item.add("permissions", permissions);
        files.add(file);
        return file;
    }

    /**
     * Stores new bytes of the file as its newest version, saved by the editor with the remark.
     */
    public String addVersion(File file, byte[] bytes, Accounts.Account editor, String remark) throws Exception {
        String key = UUID.randomUUID().toString();
        file.versions.put(key, bytes);
        long now = System.currentTimeMillis() / 1000;
        file.item.addProperty("size", bytes.length);
        file.item.addProperty("modified_at", now);
        file.item.addProperty("file_version_key", key);
        boolean image = ImageIO.read(new ByteArrayInputStream(bytes)) != null;
        file.item.addProperty("small_thumbnail_generated", image);
        file.item.addProperty("median_thumbnail_generated", image);
        file.item.addProperty("preview_category", image ? "image" : isPdf(bytes) ? "pdf" : null);
        JsonObject version = new JsonObject();
        version.addProperty("id", nextVersionId++);
        version.addProperty("file_id", file.id());
        version.addProperty("file_version_key", key);
        version.addProperty("version", file.history.size() + 1);
        version.addProperty("name", file.item.get("name").getAsString());
        version.addProperty("size", bytes.length);
        version.addProperty("modified_at", now);
        version.addProperty("remark", remark);
        version.addProperty("small_thumbnail_generated", image);
        version.add("preview_category", file.item.get("preview_category"));
        JsonObject updater = new JsonObject();
        updater.add("id", editor.user.get("id"));
        updater.add("name", editor.user.get("name"));
        version.add("updater", updater);
        file.history.add(version);
        return key;
    }

    public File find(long id) {
        for (File file : files) {
            if (file.id() == id)
                return file;
        }
        return null;
    }

    private static byte[] thumbnail(BufferedImage image) throws Exception {
        return scaled(image, THUMBNAIL_SIZE);
    }

    /**
     * The image as PNG, fitted into a square of the side.
     */
    private static byte[] scaled(BufferedImage image, int side) throws Exception {
        double scale = Math.min(1, (double) side / Math.max(image.getWidth(), image.getHeight()));
        int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = thumbnail.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumbnail, "png", out);
        return out.toByteArray();
    }
}
