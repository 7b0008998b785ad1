/*
 * When the interstitial shown after a counted tap is dismissed or fails, opens the tapped
 * favourite's template. A dismissal also drops the used ad and loads a new one for the next
 * counted tap.
 */
package com.ixritec.vidbits.adapter;

import com.ixritec.vidbits.AdUtils;
import com.ixritec.vidbits.room.entity.Favorite;

class InterstitialCallback implements AdUtils.InterstitialListener {
    final GestureListener gestureListener;
    final Favorite favourite;

    InterstitialCallback(GestureListener gestureListener, Favorite favourite) {
        this.gestureListener = gestureListener;
        this.favourite = favourite;
    }

    @Override
    public void onAdDismissed() {
        FavouriteAdapter.openVideoDetail(gestureListener.touchListener.adapter.activity, favourite);
        gestureListener.touchListener.adapter.interstitialAd = null;
        gestureListener.touchListener.adapter.loadInterstitialAd();
    }

    @Override
    public void onAdShown() {

    }

    /**
     * The current interstitialAd is kept here and is not reloaded.
     */
    @Override
    public void onAdFailedToShow() {
        FavouriteAdapter.openVideoDetail(gestureListener.touchListener.adapter.activity, favourite);
    }
}
