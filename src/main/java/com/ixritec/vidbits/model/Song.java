/*
 * A mutable holder filled field by field through setters after the no-argument constructor, so
 * every field stays null until it is set. The duration is kept as text for callers to parse; e.g.
 * "215000" is 3 min 35 s.
 */
package com.ixritec.vidbits.model;

import android.net.Uri;

/**
 * A track from the device's media store. The duration is in milliseconds, as text.
 */
public class Song {

    private String title;
    private String artist;
    private String duration;
    private Uri uri;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
