/*
 * Stand-in for the OneSignal push SDK (not served here): only the members the app calls. It keeps
 * the opened-notification handler, and openNotification plays a user's tap on a notification.
 */
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class OneSignal {
    private static OSNotificationOpenedHandler openedHandler;

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    /**
     * These calls only log, whereas OneSignal's own start the SDK, register the app and send tags
     * to its servers.
     */
    public static void initWithContext(Context context) {
        Log.i("OneSignal", "initialized (stand-in)");
    }

    public static void setAppId(String appId) {
        Log.i("OneSignal", "app id " + appId);
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static void sendTag(String key, String value) {
        Log.i("OneSignal", "tag " + key + "=" + value);
    }

    // A tap on a notification with this launch URL and additional data, as the SDK delivers it.
    public static void openNotification(String launchUrl, JSONObject additionalData) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(launchUrl, additionalData)));
        }
    }
}
