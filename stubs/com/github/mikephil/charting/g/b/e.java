// Stand-in for MPAndroidChart's ILineDataSet (shrunk name g.b.e): a line data set as LineData and
// the stand-in LineChart use it.
package com.github.mikephil.charting.g.b;

import android.graphics.Canvas;

import com.github.mikephil.charting.d.i;

import java.util.List;

public interface e {

    List<i> getValues();

    /** Draws the set into the handler's content area; sizes given in dp scale by density. */
    void draw(Canvas canvas, com.github.mikephil.charting.j.i viewPortHandler, int dataSetIndex, float density);
}
