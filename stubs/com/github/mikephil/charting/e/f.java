// Stand-in for MPAndroidChart's IValueFormatter (shrunk name e.f):
// a(value, entry, dataSetIndex, viewPortHandler) = getFormattedValue.
package com.github.mikephil.charting.e;

import com.github.mikephil.charting.d.i;

public interface f {

    /** getFormattedValue */
    String a(float value, i entry, int dataSetIndex, com.github.mikephil.charting.j.i viewPortHandler);
}
