/*
 * Stand-in for Google Play Core (not served here): only the members the app calls. The store it
 * stands for has no newer version of the app, and its review flow completes without showing.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
