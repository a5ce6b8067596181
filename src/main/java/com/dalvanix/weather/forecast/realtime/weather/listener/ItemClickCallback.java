/*
 * Both methods have empty default bodies, so an implementer overrides only the kind of click it
 * handles; isLongClick and isClick tell which gesture happened.
 */
package com.dalvanix.weather.forecast.realtime.weather.listener;

import android.view.View;

/**
 * Clicks in a list or pager: a row (onItemClicked) or a button of a page (onViewAction).
 */
public interface ItemClickCallback {
    default void onItemClicked(View view, int position, boolean isLongClick) {
    }

    default void onViewAction(View view, boolean isClick) {
    }
}
