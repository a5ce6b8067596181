// Stand-in for MPAndroidChart's AxisBase. The stand-in LineChart draws no grid or axis line; it
// maps values between the left axis' minimum and maximum.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    private float minimum = Float.NaN;
    private float maximum = Float.NaN;

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setAxisMinimum(float min) {
        minimum = min;
    }

    public void setAxisMaximum(float max) {
        maximum = max;
    }

    /** NaN until set. */
    public float getAxisMinimum() {
        return minimum;
    }

    /** NaN until set. */
    public float getAxisMaximum() {
        return maximum;
    }
}
