/*
 * Plain Serializable holders whose public snake_case fields mirror the server's JSON keys, so they
 * can be filled by field name. Only FileVersion and SharedLink add behaviour: turning a version
 * into a FileItem and recognising a link made in the WeChat mini program.
 */
package com.cybezo.model;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.user.User;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answers, by call.
 */
public class DataTypes {
    public static class CheckTwoStepResponse implements Serializable {
        /**
         * Whether the account asks for a second verification step.
         */
        public boolean two_step_verification;
    }

    /**
     * A file's versions, newest first.
     */
    public static class FileVersionBundle implements Serializable {
        public List<FileVersion> file_versions;
    }

    /**
     * One saved version of a file: its number, key, editor and remark.
     */
    public static class FileVersion implements Serializable {
        /**
         * id is the version's own, while file_id is the file's, which convertItem uses as the
         * item's id.
         */
        public long id;
        public long file_id;
        public String file_version_key;
        public int version;
        public String name;
        public long size;
        public long modified_at;
        public User updater;
        public String remark;
        public String preview_category;
        public boolean small_thumbnail_generated;

        /**
         * The file as it was at this version.
         */
        public FileItem convertItem() {
            // Only the fields below are copied; the rest of the FileItem keeps its defaults, e.g.
            // is_encrypted false and permissions null.
            FileItem item = new FileItem();
            item.id = file_id;
            item.name = name;
            item.size = size;
            item.modified_at = modified_at;
            item.setFile_version_key(file_version_key);
            item.setPreview_category(preview_category);
            item.setSmall_thumbnail_generated(small_thumbnail_generated);
            return item;
        }
    }

    /**
     * A link that shares an item.
     */
    public static class SharedLink implements Serializable {
        public BaseItem item;
        /**
         * The version shared; 0 or less: the newest.
         */
        public int item_version;
        /**
         * Who may open it (Access).
         */
        public String access;
        /**
         * Where it was made: "wx_applet" for the WeChat mini program.
         */
        public String source;
        /**
         * In seconds; 0 or less: no end.
         */
        public long expired_at;
        /**
         * Whether the link allows downloading, and how often it was viewed, previewed and
         * downloaded.
         */
        public boolean download_enabled;
        public int view_count;
        public int preview_count;
        public int download_count_total;

        public boolean isFromWxApplet() {
            return "wx_applet".equals(source);
        }
    }

    /**
     * An upload to a collection: where its parts go, and how many bytes the server holds; with the
     * file once stored.
     */
    public static class CollectionUpload implements Serializable {
        /**
         * upload_url and upload_token are where and with what the parts are sent; uploaded lets an
         * upload go on from the server's bytes, e.g. 4096 means the next part starts at byte 4096.
         */
        public String upload_url;
        public String upload_token;
        public long uploaded;
        public FileItem file;
    }
}
