// Stand-in for MPAndroidChart's ComponentBase: c(boolean) = setEnabled. The stand-in LineChart
// draws only its data, no description, legend or axes, so there is nothing to show or hide.
package com.github.mikephil.charting.c;

public abstract class ComponentBase {

    /** setEnabled */
    public void c(boolean enabled) {
    }
}
