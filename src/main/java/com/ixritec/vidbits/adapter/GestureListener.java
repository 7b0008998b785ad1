package com.ixritec.vidbits.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ixritec.vidbits.AdUtils;
import com.ixritec.vidbits.room.entity.Favorite;
import com.ixritec.vidbits.view.AppPrefs;

class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final TouchListener touchListener;

    GestureListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The entry is looked up at tap time, so it reflects any deletions since binding.
        Favorite fav = touchListener.adapter.items.get(touchListener.viewHolder.getAdapterPosition());

        // every tapsPerInterstitial-th tap shows an interstitial before opening the template
        int tapCount = AppPrefs.getInt("maker_count");
        tapCount++;
        AppPrefs.putInt("maker_count", tapCount);
        // The counter persists in AppPrefs. With tapsPerInterstitial 3, taps 1 and 2 open directly,
        // and tap 3 resets it to 0 and shows the ad.
        if (AdUtils.tapsPerInterstitial.equals(tapCount)) {
            AppPrefs.putInt("maker_count", 0);
            AdUtils.showInterstitialAd(touchListener.adapter.activity, touchListener.adapter.interstitialAd, new InterstitialCallback(this, fav));
        } else {
            FavouriteAdapter.openVideoDetail(touchListener.adapter.activity, fav);
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        super.onSingleTapUp(e);
        return true;
    }


}
