/*
 * Lets the widget host fill a collection view bound to this service: each bind returns a new
 * TransparentDailyFactory built from this service and the binding intent.
 */
package com.dalvanix.weather.forecast.realtime.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.dalvanix.weather.forecast.realtime.widgets.transparent.TransparentDailyFactory;

public class WidgetDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TransparentDailyFactory(this, intent);
    }
}
