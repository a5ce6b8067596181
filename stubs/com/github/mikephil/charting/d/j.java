// Stand-in for MPAndroidChart's LineData (shrunk name d.j): d() = getDataSetCount,
// a(int) = getDataSetByIndex, b() = notifyDataChanged, a(boolean) = setHighlightEnabled.
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.g.b.e;

import java.util.List;

public class j {

    private final List<e> dataSets;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public j(List<e> dataSets) {
        this.dataSets = dataSets;
        b();
    }

    /** getDataSetCount */
    public int d() {
        return dataSets.size();
    }

    /** getDataSetByIndex */
    public e a(int index) {
        return dataSets.get(index);
    }

    /** notifyDataChanged: recomputes the value ranges after the sets' values changed. */
    public void b() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (e set : dataSets) {
            for (i entry : set.getValues()) {
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
            }
        }
    }

    /** setHighlightEnabled: the stand-in chart has no touch highlighting. */
    public void a(boolean enabled) {
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
