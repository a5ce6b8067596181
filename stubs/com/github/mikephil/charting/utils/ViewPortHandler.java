// Stand-in for MPAndroidChart's ViewPortHandler: the chart's content area and the value ranges
// mapped onto it.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF contentRect = new RectF();
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public void set(float left, float top, float right, float bottom, float xMin, float xMax, float yMin, float yMax) {
        contentRect.set(left, top, right, bottom);
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
    }

    public RectF getContentRect() {
        return contentRect;
    }

    /** Pixel position of an x value; a single value sits in the middle. */
    public float x(float value) {
        return xMax == xMin ? contentRect.centerX() : contentRect.left + (value - xMin) / (xMax - xMin) * contentRect.width();
    }

    /** Pixel position of a y value, the minimum at the bottom; a single value sits in the middle. */
    public float y(float value) {
        return yMax == yMin ? contentRect.centerY() : contentRect.bottom - (value - yMin) / (yMax - yMin) * contentRect.height();
    }
}
