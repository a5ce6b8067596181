// Stand-in for MPAndroidChart's LineChart: a View that draws its LineData's sets (fill, line,
// circles and value labels) with the entries' x values spread over its width and y values between
// the left axis' minimum and maximum (the data's own range where unset). It has no touch
// interaction and draws no grid, axes, legend or description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {

    private static final float OFFSET_DP = 15f;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** The chart reads its data on every draw, so a redraw is enough. */
    public void notifyDataSetChanged() {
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
        // With null data this stub draws nothing, whereas MPAndroidChart draws its no-data text.
        if (data == null || data.getDataSetCount() == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float offset = OFFSET_DP * density;
        // An unset minimum or maximum maps the data's own range straight to the content edges,
        // whereas MPAndroidChart pads an automatic range by the y axis' top and bottom spacing
        // (10% each by default).
        float yMin = Float.isNaN(axisLeft.getAxisMinimum()) ? data.getYMin() : axisLeft.getAxisMinimum();
        float yMax = Float.isNaN(axisLeft.getAxisMaximum()) ? data.getYMax() : axisLeft.getAxisMaximum();
        viewPortHandler.set(offset, offset, getWidth() - offset, getHeight() - offset,
                data.getXMin(), data.getXMax(), yMin, yMax);
        for (int n = 0; n < data.getDataSetCount(); n++) {
            data.getDataSetByIndex(n).draw(canvas, viewPortHandler, n, density);
        }
    }
}
