/*
 * Supplies the rows of an hourly forecast widget as a page of five weather hours for the address
 * bound to one widget. onCreate and onDataSetChanged both call refreshItems, which loads the
 * address through LocationWeatherLoader, reads its WeatherEntity from ApplicationModules, picks
 * the slice of hourly data for hourPage and rebuilds items. getViewAt then turns each item into a
 * row, converting temperature and formatting time from the unit and clock settings re-read on each
 * data change. A widget id listed in WidgetUtils.hourlyNextWidgetIds moves the next reload one
 * page forward, and a changed address or a page past the end sends it back to page 0.
 */
package com.dalvanix.weather.forecast.realtime.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.weather.DataHour;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.dalvanix.weather.forecast.realtime.utils.TimeFormatter;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.widgets.LocationWeatherLoader;
import com.dalvanix.weather.forecast.realtime.widgets.WidgetUtils;
import com.rainforecast.weather.R;

import java.util.ArrayList;
import java.util.List;

public class HourlyRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

  private Context context;
  /**
   * Rows for getViewAt; a null entry is a placeholder row drawn as "--".
   */
  private volatile List<HourlyForecastItem> items = new ArrayList<>();
  private volatile int widgetId;
  private volatile String addressId = "";
  private volatile String addressName = "";
  /**
   * Offset of the forecast's time zone in milliseconds, applied when each row's time is formatted;
   * it keeps its last value when the offset string can't be parsed.
   */
  private volatile int utcOffsetMillis = 0;
  private volatile String temperatureUnit = "C";
  private volatile String timeFormat = "12h";
  /**
   * Zero-based page of five hourly entries; it is reset to 0 by refreshItems on an address change,
   * an overrun or a missing entity.
   */
  private int hourPage = 0;
  private RemoteViews remoteViews; // Remote views use to show loading view
  private LocationWeatherLoader locationLoader;

  public HourlyRemoteViewsFactory(Context context, Intent intent) {
    this.context = context;
    // Without the extra the id is INVALID_APPWIDGET_ID, and that id is what the address lookups
    // receive.
    widgetId = intent.getIntExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    addressId = WidgetUtils.getAddressIdForWidget(this.context, widgetId);
    // The settings are stored as strings, so any value other than "true" (ignoring case) gives the
    // 24h clock and Celsius.
    timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FORMAT_TIME_12H", this.context))
        ? "12h" : "24h";
    temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FAHRENHEIT_TEMPERATURE", context))
        ? "F" : "C";
    locationLoader = new LocationWeatherLoader();
  }

  @Override
  public void onCreate() {
    refreshItems();
  }

  @Override
  public void onDataSetChanged() {
    // Reload the time format and temperature unit settings
    timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FORMAT_TIME_12H", context))
        ? "12h" : "24h";
    temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FAHRENHEIT_TEMPERATURE", context))
        ? "F" : "C";
    // Increase hourPage if this updating is called from the refreshing
    if (WidgetUtils.hourlyNextWidgetIds.contains(String.valueOf(widgetId))) {
      // Removing the id means each request advances exactly one page, not one page per later data
      // change.
      WidgetUtils.hourlyNextWidgetIds.remove(String.valueOf(widgetId));
      hourPage++;
    }
    refreshItems();
  }

  @Override
  public void onDestroy() {
  }

  @Override
  public int getCount() {
    // The list always reports five rows, whatever items holds.
    return 5;
  }

  @Override
  public RemoteViews getViewAt(int position) {
    remoteViews = new RemoteViews(
        context.getPackageName(), R.layout.widget_hourly_item);
    // The S8 layout replaces the default one before any value is set on it.
    if (WidgetUtils.isS8Device(context)) {
      remoteViews = new RemoteViews(
          context.getPackageName(), R.layout.widget_hourly_item_s8);
    }
    // A position past the end of items keeps the layout's own contents but still gets the click
    // fill-in below.
    if (position <= items.size() - 1) {
      HourlyForecastItem item = items.get(position);
      if (item != null) {
        remoteViews.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherUtils
            .getIconResource(item.icon));
        if (temperatureUnit.equals("C")){
          // Stored temperatures are converted only for Celsius; for Fahrenheit they are just
          // rounded.
          remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.temperatureMax))));
        } else {
          remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(item.temperatureMax)));
        }
        if (timeFormat.equals("12h")) {
          remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, TimeFormatter.formatTime(item.time,
              utcOffsetMillis, "hh:mm a"));
        } else {
          remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, TimeFormatter.formatTime(item.time,
              utcOffsetMillis, "HH:mm"));
        }
      } else {
        remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
        remoteViews.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
        remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
      }
    }
    // The fill-in intent is merged into the collection's click template, so every row opens the
    // same address name and id.
    Intent intent = new Intent();
    intent.putExtra("ADDRESS_NAME", addressName);
    intent.putExtra("ADDRESS_ID", addressId);
    remoteViews.setOnClickFillInIntent(R.id.ll_item_widget_hourly, intent);
    return remoteViews;
  }

  @Override
  public RemoteViews getLoadingView() {
    // Returns the row built by the last getViewAt call, so it is null until a row has been built.
    return remoteViews;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  /**
   * Create hourly item.
   */
  private HourlyForecastItem createItem(DataHour hour) {
    HourlyForecastItem item = new HourlyForecastItem();
    item.icon = hour.getIcon();
    // Scaling by 1000L gives the millisecond time that formatTime receives and makes the product a
    // long, so large times cannot overflow int.
    item.time = hour.getTime() * 1000L;
    item.temperature = hour.getTemperature();
    // Max is set to the same hourly temperature because getViewAt shows only temperatureMax.
    item.temperatureMax = hour.getTemperature();
    return item;
  }

  /**
   * Reload the hourly items for the widget's address.
   * If the address changes, the page is reset.
   */
  private void refreshItems() {
    int addressIndex = WidgetUtils.getAddressIndex(context, widgetId);
    Address address = locationLoader.loadAddress(context, addressIndex, widgetId);
    // Remove recent items in order to add the new one
    items.clear();
    List<HourlyForecastItem> tempItems = new ArrayList<>();
    if (address != null) {
      String id = ApplicationModules.getAddressId(address);
      // A different address id means the old page number no longer fits this data, so paging
      // restarts.
      if (!addressId.equals(id)) {
        hourPage = 0;
      }
      addressId = id;
      ApplicationModules instants = ApplicationModules.getInstance();
      // Binding the correct weather data with address
      WeatherEntity entity = instants.getWeatherData(context, ApplicationModules.getAddressId(address));
      if (entity != null) {
        try {
          // The offset string is in hours: "5.5" becomes 5.5 × 3,600,000 = 19,800,000 ms.
          utcOffsetMillis = (int) (Float.parseFloat(entity.getOffset()) * 60 * 60 * 1000);
        } catch (NumberFormatException ignored) {
        }
        // Re-bind addressName after each update
        addressName = address.getFormatted_address();
        // Go back to the first page when the page is past the end of the data
        if ((hourPage - 1) * 5 >= entity.getHourly().getData().size()
            || (hourPage) * 5 >= entity.getHourly().getData().size()) {
          // With 12 entries, hourPage 3 gives 3 × 5 = 15 ≥ 12, so it wraps to page 0; hourPage 2
          // gives 10 < 12 and 5 < 12, so it stays.
          hourPage = 0;
        }
        int startPosition = hourPage * 5;
        int stopPosition = (hourPage + 1) * 5;
        // The last page is shifted back so its five rows stay full, but not before the first
        // entry. With 12 entries and hourPage 2, start 10 becomes 10-(15-12)=7, giving entries 7 to
        // 11.
        if (stopPosition >= entity.getHourly().getData().size()) {
          startPosition = Math.max(0, startPosition - (stopPosition - entity.getHourly().getData().size()));
        }
        // The bound includes stopPosition, so a page can add a sixth entry; getViewAt reads only
        // the five positions getCount reports.
        for (int i = startPosition; i <= stopPosition; i++) {
          if (i < entity.getHourly().getData().size()) {
            tempItems.add(createItem(entity.getHourly().getData().get(i)));
          }
        }
      } else {
        // No stored weather for the address, so placeholder rows are shown instead.
        fillPlaceholders();
      }
    } else {
      fillPlaceholders();
    }
    // After fillPlaceholders tempItems is empty, so items keeps only the null rows.
    items.addAll(tempItems);
  }

  /**
   * Fill the placeholders
   */
  public void fillPlaceholders() {
    // Six nulls are added straight into items, which is enough to cover all five rows.
    hourPage = 0;
    for (int i = 0; i <= 5; i++) {
      items.add(null);
    }
  }
}
