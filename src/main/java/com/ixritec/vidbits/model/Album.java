/*
 * The image list starts empty, and getImagePaths returns the live list, so callers add paths to
 * the album through it; the name is fixed.
 */
package com.ixritec.vidbits.model;

import java.util.ArrayList;

/**
 * A folder of the device's images: its name and the paths of its images.
 */
public class Album {

    private final String name;
    private final ArrayList<String> imagePaths = new ArrayList<>();

    public Album(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }
}
