/*
 * Supplies the hourly list's collection adapter by returning a new HourlyRemoteViewsFactory, built
 * from this service and the intent that bound it.
 */
package com.dalvanix.weather.forecast.realtime.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetHourlyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new HourlyRemoteViewsFactory(this, intent);
    }
}
