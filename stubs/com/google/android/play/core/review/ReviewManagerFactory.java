/*
 * Stand-in for Google Play Core (not served here): only the members the app calls. The store it
 * stands for has no newer version of the app, and its review flow completes without showing.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {
    // How many review flows were launched, for the tests to read.
    public static int reviewsLaunched;

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                // Succeeds at once, whereas Play Core's request completes later and can fail.
                return new Task<>(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                reviewsLaunched++;
                return new Task<>(null);
            }
        };
    }
}
