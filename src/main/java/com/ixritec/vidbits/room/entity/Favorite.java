/*
 * Room maps this class to the favorite table: fields without @ColumnInfo use their own names as
 * columns, and @Ignore fields are not stored. Several columns have two accessor names, several
 * echoing Template's: getName and setName work on code, getPath and setZipUrl on zipLink,
 * setPreviewUrl on zipLinkPreview, setJsonUrl on templateJson, and getCount and setDownloadCount
 * on views. CategoryTest reads a stored favourite back through getName and expects the template's
 * code.
 */
package com.ixritec.vidbits.room.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A favourited template, a row of the `favorite` table (the columns AppDatabase_Impl creates). The
 * code column is the template's name, zip_link its archive and views its download count.
 */
@Entity(tableName = "favorite")
public class Favorite {

    @PrimaryKey
    private int id;
    private String code;
    private int type;
    private String title;
    @ColumnInfo(name = "no_of_image")
    private String noOfImage;
    @ColumnInfo(name = "data_html")
    private String dataHtml;
    @ColumnInfo(name = "zip_link")
    private String zipLink;
    @ColumnInfo(name = "zip_link_preview")
    private String zipLinkPreview;
    @ColumnInfo(name = "template_json")
    private String templateJson;
    private String category;
    /**
     * Room stores the boolean as an integer column holding 0 or 1.
     */
    private boolean premium;
    private int created;
    private int views;

    /**
     * Ignored fields live only on the object, so a Favorite read back from the database has these
     * null or 0, whatever was set before it was saved.
     */
    @Ignore
    private String videoUrl;
    @Ignore
    private String soundUrl;
    @Ignore
    private String tags;
    @Ignore
    private String thumbnail;
    @Ignore
    private String description;
    @Ignore
    private String duration;
    @Ignore
    private int height;
    @Ignore
    private int width;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return code;
    }

    public void setName(String name) {
        this.code = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNoOfImage() {
        return noOfImage;
    }

    public void setNoOfImage(String noOfImage) {
        this.noOfImage = noOfImage;
    }

    public String getDataHtml() {
        return dataHtml;
    }

    public void setDataHtml(String dataHtml) {
        this.dataHtml = dataHtml;
    }

    public String getZipLink() {
        return zipLink;
    }

    public void setZipLink(String zipLink) {
        this.zipLink = zipLink;
    }

    public String getPath() {
        return zipLink;
    }

    public void setZipUrl(String zipUrl) {
        this.zipLink = zipUrl;
    }

    public String getZipLinkPreview() {
        return zipLinkPreview;
    }

    public void setZipLinkPreview(String zipLinkPreview) {
        this.zipLinkPreview = zipLinkPreview;
    }

    public void setPreviewUrl(String previewUrl) {
        this.zipLinkPreview = previewUrl;
    }

    public String getTemplateJson() {
        return templateJson;
    }

    public void setTemplateJson(String templateJson) {
        this.templateJson = templateJson;
    }

    public void setJsonUrl(String jsonUrl) {
        this.templateJson = jsonUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public int getCreated() {
        return created;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getCount() {
        return views;
    }

    // The API gives the count as text; it must be a whole number.
    public void setDownloadCount(String downloadCount) {
        // E.g. "1500" stores 1500; null or "1.5k" makes Integer.parseInt throw
        // NumberFormatException before views changes.
        this.views = Integer.parseInt(downloadCount);
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnail = thumbnailUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
