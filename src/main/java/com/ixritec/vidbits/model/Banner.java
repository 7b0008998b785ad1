/*
 * Gson fills the fields from JSON: the category key lands in categoryTag and image in imageUrl.
 * There are no setters, and a missing key leaves its field null.
 */
package com.ixritec.vidbits.model;

import com.google.gson.annotations.SerializedName;

/**
 * A home slider banner. Its type (url_out, url_in, url_app or category) says what a tap opens.
 */
public class Banner {

    @SerializedName("type")
    private String type;

    @SerializedName("url")
    private String url;

    @SerializedName("category")
    private String categoryTag;

    @SerializedName("image")
    private String imageUrl;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getCategoryTag() {
        return categoryTag;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
