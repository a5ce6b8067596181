// Stand-in for MPAndroidChart's Entry (shrunk name d.i): one point, x and y, with optional data.
package com.github.mikephil.charting.d;

public class i {

    private final float x;
    private final float y;
    private final Object data;

    public i(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
