// Stand-in for MPAndroidChart's ILineDataSet: a line data set as LineData and the stand-in
// LineChart use it.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public interface ILineDataSet {

    List<Entry> getValues();

    /** Draws the set into the handler's content area; sizes given in dp scale by density. */
    void draw(Canvas canvas, ViewPortHandler viewPortHandler, int dataSetIndex, float density);
}
