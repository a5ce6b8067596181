// Stand-in for MPAndroidChart's YAxis (shrunk name c.i).
package com.github.mikephil.charting.c;

public class i extends AxisBase {
}
