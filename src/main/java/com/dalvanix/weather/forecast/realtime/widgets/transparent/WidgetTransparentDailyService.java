/*
 * Hands the widget host a TransparentDailyFactory built from this service and the binding intent.
 */
package com.dalvanix.weather.forecast.realtime.widgets.transparent;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Define class to feed weather widget
 */

public class WidgetTransparentDailyService extends RemoteViewsService {

  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    return new TransparentDailyFactory(this, intent);
  }
}
