/*
 * A CirclePageIndicator with no changes: both constructors pass straight to the parent, so
 * drawing, sizes and colours are the parent's.
 */
package com.dalvanix.weather.forecast.realtime.weather.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page dots of the lock screen and the widget guide.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context) {
        super(context);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
