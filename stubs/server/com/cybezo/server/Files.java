package com.cybezo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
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
 * Stand-in for the Cybezo server, its files: each file with its owner and its versions' bytes,
 * and the thumbnails made from them.
 */
public class Files {
    /**
     * Thumbnails fit in a square of this side.
     */
    static final int THUMBNAIL_SIZE = 128;
    private final List<File> files = new ArrayList<>();
    private long nextId = 5001;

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

        public long id() {
            return item.get("id").getAsLong();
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
     * Stores a new file of the owner's, readable and previewable by them; an image gets
     * thumbnails.
     */
    public File add(Accounts.Account owner, String name, byte[] bytes) throws Exception {
        File file = new File();
        file.owner = owner;
        String key = UUID.randomUUID().toString();
        file.versions.put(key, bytes);
        long now = System.currentTimeMillis() / 1000;
        file.item.addProperty("id", nextId++);
        file.item.addProperty("name", name);
        file.item.addProperty("size", bytes.length);
        file.item.addProperty("created_at", now);
        file.item.addProperty("modified_at", now);
        file.item.addProperty("file_version_key", key);
        boolean image = ImageIO.read(new ByteArrayInputStream(bytes)) != null;
        file.item.addProperty("small_thumbnail_generated", image);
        file.item.addProperty("median_thumbnail_generated", image);
        JsonArray permissions = new JsonArray();
        permissions.add("preview");
        permissions.add("download");
        file.item.add("permissions", permissions);
        files.add(file);
        return file;
    }

    public File find(long id) {
        for (File file : files) {
            if (file.id() == id)
                return file;
        }
        return null;
    }

    private static byte[] thumbnail(BufferedImage image) throws Exception {
        double scale = Math.min(1, (double) THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight()));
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
