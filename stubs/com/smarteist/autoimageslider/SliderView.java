/*
 * Working replacement for the auto image slider library (not served here): only the members the
 * app calls. It shows one page of its adapter at a time with a row of dots under it, and moves to
 * the next page every four seconds while auto cycle is on.
 */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

/**
 * Pages change only on the timer: there is no swiping, unlike the library, where the user can
 * swipe between pages.
 */
public class SliderView extends FrameLayout {
    private static final long CYCLE_MS = 4000;
    private SliderViewAdapter<SliderViewAdapter.ViewHolder> adapter;
    private final TextView indicator;
    private int current;
    private boolean autoCycle;
    private final Runnable next = this::showNext;

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        indicator.setShadowLayer(2, 0, 0, Color.BLACK);
        indicator.setVisibility(GONE);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @SuppressWarnings("unchecked")
    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        this.adapter = (SliderViewAdapter<SliderViewAdapter.ViewHolder>) adapter;
        show(0);
    }

    public void setIndicatorEnabled(boolean enabled) {
        indicator.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * The type is ignored and the dots never animate, unlike the library, which animates its
     * indicator in the given style.
     */
    public void setIndicatorAnimation(IndicatorAnimationType type) {
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
        removeCallbacks(next);
        if (autoCycle) {
            postDelayed(next, CYCLE_MS);
        }
    }

    private void showNext() {
        if (adapter != null && adapter.getCount() > 0) {
            show((current + 1) % adapter.getCount());
        }
        if (autoCycle) {
            postDelayed(next, CYCLE_MS);
        }
    }

    // Replaces the page on show with a newly bound one for the position.
    private void show(int position) {
        current = position;
        if (getChildCount() > 1) {
            removeViewAt(0);
        }
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            return;
        }
        SliderViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(this);
        adapter.onBindViewHolder(holder, position);
        addView(holder.itemView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < count; i++) {
            dots.append(i == position ? '\u25CF' : '\u25CB');
        }
        indicator.setText(dots);
    }
}
