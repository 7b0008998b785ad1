/*
 * Gson builds these from the template listing, mapping the JSON code key to name and zip_link to
 * url. One url field backs getUrl, getZipUrl and getPreviewUrl, and setPath overwrites it, so all
 * three getters return the same archive link. The setters let a Template be filled by hand as well
 * as parsed.
 */
package com.ixritec.vidbits.model;

import com.google.gson.annotations.SerializedName;

/**
 * A template as the API lists it. Its name is the archive's code: the archive <code>.zip holds
 * <code>/data.json and its images, and unpacks to ae/<code>/.
 */
public class Template {

    @SerializedName("id")
    private String id;

    @SerializedName("code")
    private String name;

    @SerializedName("title")
    private String title;

    @SerializedName("type")
    private String type;

    @SerializedName("category")
    private String category;

    /**
     * A missing premium key leaves this false.
     */
    @SerializedName("premium")
    private boolean premium;

    // The archive's URL: it is downloaded for the card preview and for editing.
    @SerializedName("zip_link")
    private String url;

    @SerializedName("template_json")
    private String jsonUrl;

    // The download count, as text.
    @SerializedName("views")
    private String downloadCount;

    private String videoUrl;
    private String thumbnail;
    private String soundUrl;
    private String tags;
    private String description;
    private String duration;
    private int height;
    private int width;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public String getUrl() {
        return url;
    }

    public String getZipUrl() {
        return url;
    }

    public String getPreviewUrl() {
        return url;
    }

    public void setPath(String path) {
        this.url = path;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    /**
     * Stores the number as its decimal text, e.g. setCount(1500) gives "1500", which
     * TemplateAdapter2 parses back with Integer.parseInt.
     */
    public void setCount(int count) {
        this.downloadCount = String.valueOf(count);
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumbnailUrl() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public String getTags() {
        return tags;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
