/*
 * Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. Loads
 * complete at once with a stand-in ad; an interstitial shows and reports shown, then dismissed.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
