/*
 * A TextView subclass that adds no behaviour; its three constructors pass their arguments to
 * TextView's matching ones, so it takes the same XML attributes.
 */
package com.dalvanix.weather.forecast.realtime.weather.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of the weather news dialog's temperature.
 */
public class TextViewIos extends TextView {

    public TextViewIos(Context context) {
        super(context);
    }

    public TextViewIos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewIos(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
