/*
 * Declares a single callback that reports a click on a child view of the list item at the given
 * position.
 */
package com.dalvanix.weather.forecast.realtime.weather.listener;

import android.view.View;

public interface ItemLongClickCallback {
    void onItemChildClicked(View view, int position);
}
