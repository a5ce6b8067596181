/*
 * FrameLayout for views built in code; nothing here builds children, so a subclass that never
 * calls initViews shows an empty frame.
 */
package com.dalvanix.weather.forecast.realtime.base;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view built in code and added into a screen's container. Subclasses set their fields and then
 * build their views themselves, so the constructor doesn't call initViews.
 */
public abstract class BaseSubView extends FrameLayout {

    public BaseSubView(Context context) {
        super(context);
    }

    protected abstract void initViews();
}
