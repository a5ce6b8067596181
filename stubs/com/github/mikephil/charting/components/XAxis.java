// Stand-in for MPAndroidChart's XAxis. The stand-in LineChart spreads the entries' x values over its
// width, whatever this axis' range.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
