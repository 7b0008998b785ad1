/*
 * Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. Loads
 * complete at once with a stand-in ad; an interstitial shows and reports shown, then dismissed.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
