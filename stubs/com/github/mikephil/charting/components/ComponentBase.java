// Stand-in for MPAndroidChart's ComponentBase. The stand-in LineChart draws only its data, no
// description, legend or axes, so there is nothing to show or hide.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }
}
