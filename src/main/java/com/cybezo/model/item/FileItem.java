/*
 * Holds a file's preview, thumbnail, deletion, comment-count, lock and sensitive-content detection
 * state on top of BaseItem's fields, and is stored as an entity and filled through Gson. update
 * copies the base fields first and then these fields from another FileItem. The detection status
 * also decides whether sharing is forbidden. The hash is computed once from the id and the folder
 * flag, then cached.
 */
package com.cybezo.model.item;

import com.coredata.annotation.Entity;
import com.cybezo.ext.utils.CalUtils;
import com.cybezo.model.json.JSONIgnore;
import com.google.gson.annotations.SerializedName;

@Entity
public class FileItem extends BaseItem {

    private static final long serialVersionUID = 3819865892732741007L;

    /**
     * 扩展类型<br>
     */
    @Deprecated
    protected String extension_category;
    /**
     * 用在预览的标签<br>
     */
    private String preview_category;
    /**
     * 预览秘钥
     */
    protected String file_version_key;
    /**
     * 是否有小缩略图
     */
    private boolean small_thumbnail_generated = false;

    /**
     * 是否有中等缩略图
     */
    private boolean median_thumbnail_generated = false;
    /**
     * 是否删除 <br>
     */
    private boolean is_deleted;

    /**
     * 该文件存在的评论数<br>
     */
    private int comments_count = 0;

    /**
     * Kept out of JSON handling and left untouched by update, so it holds only what is set on this
     * instance.
     */
    @JSONIgnore
    public PreviewType.PreviewStatusResponse previewStatus;

    /**
     * 安全检测是否中
     */
    public boolean isSensitiveDetecting() {
        // Putting the constant first makes a null detect_status read as not detecting instead of
        // throwing.
        return "detecting".equals(detect_status);
    }

    /**
     * 敏感检测是否失败
     */
    public boolean isSensitiveInvalid() {
        return "detect_invalid".equals(detect_status);
    }

    public boolean is_dynamic_preview_category;

    @SerializedName("lock_enable")
    public boolean lockEnable;

    @SerializedName("unlock_permit")
    public boolean unlockPermit;

    public String detect_status;


    @Override
    public void update(BaseItem item) {
        super.update(item);
        // Items of other BaseItem types only refresh the base fields; the fields below keep their
        // current values.
        if (item instanceof FileItem) {
            FileItem file = (FileItem) item;
            extension_category = file.extension_category;
            preview_category = file.preview_category;
            file_version_key = file.file_version_key;
            small_thumbnail_generated = file.small_thumbnail_generated;
            median_thumbnail_generated = file.median_thumbnail_generated;
            is_deleted = file.is_deleted;
            comments_count = file.comments_count;
            is_dynamic_preview_category = file.is_dynamic_preview_category;
            detect_status = file.detect_status;
            lockEnable = file.lockEnable;
            unlockPermit = file.unlockPermit;
        }
    }


    @Override
    public boolean isShareForbidden() {
        // Sharing is also forbidden while detection is still running or after it came back
        // invalid, on top of whatever BaseItem forbids.
        return super.isShareForbidden() || isSensitiveDetecting() || isSensitiveInvalid();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    /**
     * Zero marks the hash as not yet computed; if the formula itself gives zero, it is simply
     * recomputed on every call.
     */
    private volatile int hashCode = 0;

    @Override
    public int hashCode() {
        if (hashCode == 0) {
            // 31*17 is 527, so the result is (527 + hash of id) * 31 + hash of the folder flag;
            // storing it in the volatile field lets other threads see the cached value.
            return hashCode = ((31 * 17 + CalUtils.hashCode(id)) * 31) + CalUtils.hashCode(isFolder());
        }
        return hashCode;
    }

    public FileItem() {

    }

    public void setExtension_category(String extension_category) {
        this.extension_category = extension_category;
    }

    public void setPreview_category(String preview_category) {
        this.preview_category = preview_category;
    }

    public void setFile_version_key(String file_version_key) {
        this.file_version_key = file_version_key;
    }

    public void setSmall_thumbnail_generated(boolean small_thumbnail_generated) {
        this.small_thumbnail_generated = small_thumbnail_generated;
    }

    public void setMedian_thumbnail_generated(boolean median_thumbnail_generated) {
        this.median_thumbnail_generated = median_thumbnail_generated;
    }

    public void set_deleted(boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public String getExtension_category() {
        return extension_category;
    }

    public String getPreview_category() {
        return preview_category;
    }

    public String getFile_version_key() {
        return file_version_key;
    }

    public boolean isSmall_thumbnail_generated() {
        return small_thumbnail_generated;
    }

    public boolean isMedian_thumbnail_generated() {
        return median_thumbnail_generated;
    }

    public boolean is_deleted() {
        return is_deleted;
    }

    public int getComments_count() {
        return comments_count;
    }

}
