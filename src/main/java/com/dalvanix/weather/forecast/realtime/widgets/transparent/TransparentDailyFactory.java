/*
 * Supplies the rows of a widget's scrollable daily forecast, five days per page. The constructor
 * reads the widget id from the intent and resolves that widget's address id and temperature unit.
 * onCreate and every onDataSetChanged then call loadItems, which loads the widget's address and
 * stored weather and refills items with the current page of days. The page advances only when
 * WidgetUtils.dailyNextWidgetIds holds this widget's id at a data change, and it wraps to the
 * first page once it runs past the data. getViewAt turns each item into a row whose click carries
 * the address name and id.
 */
package com.dalvanix.weather.forecast.realtime.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.weather.DataDay;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.dalvanix.weather.forecast.realtime.widgets.LocationWeatherLoader;
import com.dalvanix.weather.forecast.realtime.widgets.WidgetUtils;
import com.dalvanix.weather.forecast.realtime.widgets.hourly.HourlyForecastItem;
import com.rainforecast.weather.R;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TransparentDailyFactory implements RemoteViewsService.RemoteViewsFactory {

    private LocationWeatherLoader locationLoader;
    private RemoteViews mView;
    private Context context;

    private volatile int appWidgetId;
    /**
     * Holds up to six entries per load, or six nulls when the address or weather is missing. The
     * same list object is cleared and refilled, never replaced.
     */
    private volatile List<HourlyForecastItem> items = new ArrayList<>();
    private volatile String addressId = "";
    private volatile String addressName = "";
    /**
     * Names each row's day. It keeps the device zone until a load finds weather data, then holds
     * the zone of the most recent weather loaded.
     */
    private volatile String timeZoneId = TimeZone.getDefault().getID();
    private volatile String tempUnit = "C";
    /**
     * Zero-based page of five days. onDataSetChanged advances it, and loadItems resets it to 0
     * when it passes the data or the data is missing.
     */
    private int pageIndex = 0;

    public TransparentDailyFactory(Context context, Intent intent) {
        this.context = context;
        // Defaults to 0 when the extra is absent, and the address lookup then runs for widget id
        // 0.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        addressId = WidgetUtils.getAddressIdForWidget(context, appWidgetId);
        tempUnit = WeatherUtils.isFahrenheit(context) ? "F" : "C";
        locationLoader = new LocationWeatherLoader();
    }

    @Override
    public void onCreate() {
        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        loadItems();
    }

    @Override
    public void onDataSetChanged() {
        // Re-read on each refresh, so a change of the unit setting shows after the next data
        // change.
        tempUnit = WeatherUtils.isFahrenheit(context) ? "F" : "C";
        // The id is removed before loading, so one entry advances the page exactly once. With 8
        // days, a first request moves page 0 to 1, and a second sets it to 2, which loadItems
        // wraps to 0.
        if (WidgetUtils.dailyNextWidgetIds.contains(String.valueOf(appWidgetId))) {
            WidgetUtils.dailyNextWidgetIds.remove(String.valueOf(appWidgetId));
            pageIndex++;
        }

        loadItems();
    }

    @Override
    public void onDestroy() {}

    @Override
    public int getCount() {
        // Always five rows, whatever items holds. getViewAt leaves rows past the end of items with
        // the layout's own content.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // A new RemoteViews is built per row, and the last one built stays in mView for
        // getLoadingView.
        mView = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_daily_item);
        if(position <= items.size() - 1) {
            HourlyForecastItem item = items.get(position);
            if(item != null) {
                mView.setTextViewText(R.id.tv_day_item_widget_hourly, WeatherUtils.formatDayName(item.time, timeZoneId, "EEE"));
                mView.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherUtils.getIconResource(item.icon));

                // Items keep the weather data's values unchanged and only the C unit converts
                // them, so they are in Fahrenheit. In the F branch 71.5 is shown as 72.
                if(tempUnit.equals("C")) {
                    mView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.tempMax))));
                    mView.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.tempMin))));
                } else {
                    mView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(item.tempMax)));
                    mView.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(item.tempMin)));
                }
            } else {
                // Null entries come from the placeholder list that loadItems builds when the
                // address or weather is missing.
                mView.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                mView.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                mView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
                mView.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }
        }

        // Set the attributes into the intent
        Intent fillInIntent = new Intent();
        // Set on every row, even one without data. When the row is tapped, the host merges these
        // extras into the list's pending intent template.
        fillInIntent.putExtra("ADDRESS_NAME", addressName);
        fillInIntent.putExtra("ADDRESS_ID", addressId);
        mView.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);
        return mView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position, 0 to 4.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returns the last row built, or null before any getViewAt. Null makes the host use its
        // default loading view.
        return mView;
    }

    private HourlyForecastItem toDailyItem(DataDay day) {
        HourlyForecastItem item = new HourlyForecastItem();
        item.icon = day.getIcon();
        // The L suffix keeps the product by 1000 in long arithmetic.
        item.time = day.getTime() * 1000L;
        item.tempMin = day.getTemperatureMin();
        item.tempMax = day.getTemperatureMax();
        return item;
    }

    private void loadItems() {
        // The address is re-resolved on each load, so a change of the widget's location shows on
        // the next data change.
        int addressIndex = WidgetUtils.getAddressIndex(context, appWidgetId);
        Address address = locationLoader.loadAddress(context, addressIndex, appWidgetId);
        WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
        // items stays empty from here until the addAll at the end of the method.
        items.clear();

        List<HourlyForecastItem> list = new ArrayList<>();

        if (weatherEntity != null && address != null) {
            timeZoneId = weatherEntity.getTimezone();
            addressName = address.getFormatted_address();

            // Wraps to the first page once the page start reaches the day count. With 8 days, page
            // 1 starts at 5 and is kept, while page 2 would start at 10 and becomes 0. With no
            // days, page 0 also matches and the list stays empty.
            if ((pageIndex - 1) * 5 >= weatherEntity.getDaily().getData().size()
                    || pageIndex * 5 >= weatherEntity.getDaily().getData().size())
                pageIndex = 0;

            int start = pageIndex * 5;
            int end = (pageIndex + 1) * 5;

            // Shifts the window back so its five rows end at the last index, but not before the
            // first. With 8 days, page 1 (start 5, end 10) moves to start 3; with 4 days, page 0
            // starts at 0.
            if(end >= weatherEntity.getDaily().getData().size()) {
                start = Math.max(0, start - (end - weatherEntity.getDaily().getData().size()));
            }

            // The bound is inclusive. With 8 days, page 0 lists days 0-5, of which the five rows
            // show 0-4, and page 1 lists days 3-7.
            for(int i = start; i <= end; i++) {
                if(i < weatherEntity.getDaily().getData().size())
                    list.add(toDailyItem(weatherEntity.getDaily().getData().get(i)));
            }
        } else {
            // Placeholder rows, shown as "--"
            pageIndex = 0;

            for (int i = 0; i <= 5; i++) {
                list.add(null);
            }
        }

        items.addAll(list);
    }
}
