/*
 * Formats chart values as whole-number labels, adding a fixed suffix character on API 21 and
 * later.
 */
package com.dalvanix.weather.forecast.realtime.custom;

import android.content.Context;
import android.os.Build;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class DegreeValueFormatter implements IValueFormatter {
    private Context context;

    public DegreeValueFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        StringBuilder tempFormatted = new StringBuilder();
        // Math.round on a float rounds half up to an int, e.g. 23.5f gives 24 and -0.5f gives 0.
        tempFormatted.append(Math.round(value));
        // Below API 21 the label is the bare number.
        if (Build.VERSION.SDK_INT >= 21) {
            tempFormatted.append("\u1d52");
        }

        return tempFormatted.toString().trim();
    }
}
