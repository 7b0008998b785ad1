/*
 * Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. Loads
 * complete at once with a stand-in ad; an interstitial shows and reports shown, then dismissed.
 */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(int code, String message) {
        // toString gives "code: message" here, while the SDK's AdError gives a JSON text.
        this.message = code + ": " + message;
    }

    @Override
    public String toString() {
        return message;
    }
}
