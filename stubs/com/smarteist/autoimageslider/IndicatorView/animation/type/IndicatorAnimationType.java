/*
 * Working replacement for the auto image slider library (not served here): the indicator styles
 * the app names.
 */
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    FILL
}
