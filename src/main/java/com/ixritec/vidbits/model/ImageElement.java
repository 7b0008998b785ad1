/*
 * Width and height are fixed at construction. The chosen photo's path can be set and replaced any
 * number of times, and setting null returns the slot to unfilled.
 */
package com.ixritec.vidbits.model;

/**
 * One image slot of a template: the size of its image asset and the photo chosen for it, null
 * until one is.
 */
public class ImageElement {

    private String imagePath;
    private final int width;
    private final int height;

    public ImageElement(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
