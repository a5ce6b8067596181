// Stand-in for MPAndroidChart's AxisBase: a(float) = setAxisMinimum, b(float) = setAxisMaximum,
// a(boolean) = setDrawGridLines, b(boolean) = setDrawAxisLine. The stand-in LineChart draws no
// grid or axis line; it maps values between the left axis' minimum and maximum.
package com.github.mikephil.charting.c;

public abstract class AxisBase extends ComponentBase {

    private float minimum = Float.NaN;
    private float maximum = Float.NaN;

    /** setDrawGridLines */
    public void a(boolean enabled) {
    }

    /** setDrawAxisLine */
    public void b(boolean enabled) {
    }

    /** setAxisMinimum */
    public void a(float min) {
        minimum = min;
    }

    /** setAxisMaximum */
    public void b(float max) {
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
