// Stand-in for MPAndroidChart's Legend, which the stand-in LineChart does not draw.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
