// Stand-in for MPAndroidChart's LineChart: a View that draws its LineData's sets (fill, line,
// circles and value labels) with the entries' x values spread over its width and y values between
// the left axis' minimum and maximum (the data's own range where unset). It has no touch
// interaction and draws no grid, axes, legend or description. h() = notifyDataSetChanged.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.c.Legend;
import com.github.mikephil.charting.c.c;
import com.github.mikephil.charting.c.h;
import com.github.mikephil.charting.c.i;
import com.github.mikephil.charting.d.j;

public class LineChart extends View {

    private static final float OFFSET_DP = 15f;

    private final c description = new c();
    private final Legend legend = new Legend();
    private final h xAxis = new h();
    private final i axisLeft = new i();
    private final i axisRight = new i();
    private final com.github.mikephil.charting.j.i viewPortHandler = new com.github.mikephil.charting.j.i();
    private j data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public h getXAxis() {
        return xAxis;
    }

    public i getAxisLeft() {
        return axisLeft;
    }

    public i getAxisRight() {
        return axisRight;
    }

    public j getData() {
        return data;
    }

    public void setData(j data) {
        this.data = data;
        invalidate();
    }

    /** notifyDataSetChanged: the chart reads its data on every draw, so a redraw is enough. */
    public void h() {
        invalidate();
    }

    // This chart has no touch gestures, grid background or deceleration to turn on or off.
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.d() == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float offset = OFFSET_DP * density;
        float yMin = Float.isNaN(axisLeft.getAxisMinimum()) ? data.getYMin() : axisLeft.getAxisMinimum();
        float yMax = Float.isNaN(axisLeft.getAxisMaximum()) ? data.getYMax() : axisLeft.getAxisMaximum();
        viewPortHandler.set(offset, offset, getWidth() - offset, getHeight() - offset,
                data.getXMin(), data.getXMax(), yMin, yMax);
        for (int n = 0; n < data.d(); n++) {
            data.a(n).draw(canvas, viewPortHandler, n, density);
        }
    }
}
