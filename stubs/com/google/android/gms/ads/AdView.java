/*
 * Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. Loads
 * complete at once with a stand-in ad; an interstitial shows and reports shown, then dismissed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A banner: once loaded it shows a plain "Ad" label at the banner's height. */
public class AdView extends TextView {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        // Here the unit id is kept only as the content description.
        setContentDescription("Ad " + adUnitId);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
        setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }
}
