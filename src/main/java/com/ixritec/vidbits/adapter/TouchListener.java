/*
 * Forwards every touch on a favourite's animation to a GestureDetector that GestureListener
 * handles, and replays anim_test on the row for 300 ms each time. Returning true consumes every
 * event, so the view gets no other click handling.
 */
package com.ixritec.vidbits.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixritec.vidbits.R;

class TouchListener implements View.OnTouchListener {
    final FavouriteAdapter adapter;
    final FavouriteAdapter.FavouriteViewHolder viewHolder;
    private GestureDetector gestureDetector;

    TouchListener(FavouriteAdapter adapter, FavouriteAdapter.FavouriteViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        gestureDetector = new GestureDetector(adapter.activity, new GestureListener(this));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        gestureDetector.onTouchEvent(event);
        Animation fadeOut = AnimationUtils.loadAnimation(adapter.activity, R.anim.anim_test);
        fadeOut.setDuration(300L);
        viewHolder.itemView.startAnimation(fadeOut);
        return true;
    }
}
