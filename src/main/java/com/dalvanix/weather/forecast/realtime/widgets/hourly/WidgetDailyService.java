package com.dalvanix.weather.forecast.realtime.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each bind request gets a new daily factory built from the request intent.
        return new DailyWidgetFactory(this, intent);
    }
}
