/*
 * Stand-in for Google Play Core (not served here): only the members the app calls. The store it
 * stands for has no newer version of the app, and its review flow completes without showing.
 */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    // 1: no update available, 2: an update is available.
    private final int updateAvailability;
    private final int availableVersionCode;

    AppUpdateInfo(int updateAvailability, int availableVersionCode) {
        this.updateAvailability = updateAvailability;
        this.availableVersionCode = availableVersionCode;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        // The update type is ignored here, while Play Core answers separately for IMMEDIATE and
        // FLEXIBLE.
        return updateAvailability == 2;
    }
}
