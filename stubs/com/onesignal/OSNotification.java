/*
 * Stand-in for the OneSignal push SDK (not served here): a notification's launch URL and data.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    private final String launchURL;
    private final JSONObject additionalData;

    OSNotification(String launchURL, JSONObject additionalData) {
        this.launchURL = launchURL;
        this.additionalData = additionalData;
    }

    public String getLaunchURL() {
        return launchURL;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
