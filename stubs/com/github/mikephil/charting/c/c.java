// Stand-in for MPAndroidChart's Description (shrunk name c.c): the chart's description text, which
// the stand-in LineChart does not draw.
package com.github.mikephil.charting.c;

public class c extends ComponentBase {
}
