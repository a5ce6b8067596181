// Stand-in for MPAndroidChart's XAxis (shrunk name c.h). The stand-in LineChart spreads the
// entries' x values over its width, whatever this axis' range.
package com.github.mikephil.charting.c;

public class h extends AxisBase {
}
