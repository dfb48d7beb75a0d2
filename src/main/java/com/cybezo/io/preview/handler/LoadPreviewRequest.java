/*
 * Carries a preview page's load parameters as one Serializable value, so they travel together as a
 * single serialized object. A request is filled only through Builder, since its fields have no
 * setters; unset fields stay null or false, except useWps.
 */
package com.cybezo.io.preview.handler;

import com.cybezo.model.DataTypes;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;

import java.io.Serializable;

/**
 * What a preview page loads: a file (at a version), the rendering asked for and how it is reached.
 */
public class LoadPreviewRequest implements Serializable {
    /**
     * Fixed so that a serialized request still reads back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;
    private FileItem fileItem;
    private DataTypes.FileVersion fileVersion;
    private String reviewId;
    private PreviewType.Category category;
    private boolean offlineMode;
    /**
     * Defaults to true: a Builder that never calls useWps leaves WPS allowed.
     */
    private boolean useWps = true;

    public FileItem getFileItem() {
        return fileItem;
    }

    /**
     * The older version previewed, or null for the file as it is.
     */
    public DataTypes.FileVersion getFileVersion() {
        return fileVersion;
    }

    public String getReviewId() {
        return reviewId;
    }

    /**
     * The rendering asked for, or null for the file's own.
     */
    public PreviewType.Category getCategory() {
        return category;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    public boolean isUseWps() {
        return useWps;
    }

    /**
     * Decided by the file's preview_category, not by category: true only when it is "image";
     * fileItem must not be null here.
     */
    public boolean isPicture() {
        return CybezoFileCache.isPictureItem(fileItem);
    }

    public static class Builder {
        /**
         * Builder fills one request object and build returns that same object, so a setter called
         * after build changes the request already handed out; use each Builder once.
         */
        private final LoadPreviewRequest request = new LoadPreviewRequest();

        public Builder(FileItem fileItem) {
            request.fileItem = fileItem;
        }

        public Builder fileVersion(DataTypes.FileVersion fileVersion) {
            request.fileVersion = fileVersion;
            return this;
        }

        public Builder reviewId(String reviewId) {
            request.reviewId = reviewId;
            return this;
        }

        public Builder category(PreviewType.Category category) {
            request.category = category;
            return this;
        }

        public Builder offlineMode(boolean offlineMode) {
            request.offlineMode = offlineMode;
            return this;
        }

        /**
         * Whether the server may convert an office document through WPS.
         */
        public Builder useWps(boolean useWps) {
            request.useWps = useWps;
            return this;
        }

        public LoadPreviewRequest build() {
            return request;
        }
    }
}
