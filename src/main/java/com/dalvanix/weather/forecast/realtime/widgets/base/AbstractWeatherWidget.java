/*
 * Base class for home-screen weather widgets. When the launcher resizes a widget, it stores the
 * widget's height under a preference key chosen by the subclass's row count, and later reads that
 * height back against fixed thresholds to pick a layout. onReceive handles the broadcasts sent by
 * the widget buttons built with createActionIntent: next or previous location, refresh, and hourly
 * or daily paging. Subclasses supply updateAppWidget, getWidgetClass, getRowCount and
 * refreshWidget. onUpdate calls updateUnits before each updateAppWidget, so subclasses can read
 * the unit fields.
 */
package com.dalvanix.weather.forecast.realtime.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.dalvanix.weather.forecast.realtime.utils.TimeFormatter;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.WindSpeed;
import com.dalvanix.weather.forecast.realtime.service.WidgetService;
import com.dalvanix.weather.forecast.realtime.widgets.LocationWeatherLoader;
import com.dalvanix.weather.forecast.realtime.widgets.WidgetUtils;
import com.dalvanix.weather.forecast.realtime.widgets.hourly.WidgetDailyService;
import com.dalvanix.weather.forecast.realtime.widgets.hourly.WidgetHourlyService;
import com.rainforecast.weather.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.List;

/**
 * Abstract AppWidgetProvider. Concrete widgets differ mainly in getRowCount, which selects both
 * the stored-height key and the thresholds used by every height check below.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractWeatherWidget extends AppWidgetProvider {

    /**
     * Created lazily on the first custom action in onReceive and kept for later actions on the
     * same provider instance.
     */
    protected LocationWeatherLoader navigator;
    /**
     * Holds "C" or "F" as set by updateUnits; the initial value only applies until the first
     * onUpdate.
     */
    protected String temperatureUnit = "C";
    /**
     * Holds "12h" or "24h" as set by updateUnits.
     */
    protected String timeFormat = "12h";
    /**
     * Number of saved addresses, refreshed at the start of each onUpdate before any widget is
     * drawn.
     */
    protected int addressCount = 0;

    /**
     * Called once per widget id from onUpdate. An exception thrown here is caught there, so one
     * failing widget does not stop the others from updating.
     */
    public abstract void updateAppWidget(final Context context,
                                         final AppWidgetManager appWidgetManager, final int appWidgetId);

    public abstract Class getWidgetClass();

    /**
     * Only the values 1 to 4 map to a stored height key; any other value makes every height check
     * return false.
     */
    public abstract int getRowCount();

    /**
     * Called from onReceive right after a refresh has been requested for the widget's address.
     */
    public abstract void refreshWidget(final Context context, final int appWidgetId);


    @Override
    public void onAppWidgetOptionsChanged(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Despite their names, both locals hold the MAX width and height options reported by the
        // launcher.
        final int minWidth = (Integer) newOptions.get(
                AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        final int minHeight = (Integer) newOptions.get(
                AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // The expand thresholds here (100, 224, 345, 468) match those in hasMinimumHeight. For
        // example, a two-row widget resized to 230 stores 230 and sets expanded to true. The
        // expanded-flag call takes no widget id.
        if (getRowCount() == 1) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", minHeight);
            if (minHeight >= 100) {
                WidgetUtils.setWidgetExpanded(context, true);
            } else {
                WidgetUtils.setWidgetExpanded(context, false);
            }
        } else if (getRowCount() == 2) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", minHeight);
            if (minHeight >= 224) {
                WidgetUtils.setWidgetExpanded(context, true);
            } else {
                WidgetUtils.setWidgetExpanded(context, false);
            }
        } else if (getRowCount() == 3) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", minHeight);
            if (minHeight >= 345) {
                WidgetUtils.setWidgetExpanded(context, true);
            } else {
                WidgetUtils.setWidgetExpanded(context, false);
            }
        } else if (getRowCount() == 4) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", minHeight);
            if (minHeight >= 468) {
                WidgetUtils.setWidgetExpanded(context, true);
            } else {
                WidgetUtils.setWidgetExpanded(context, false);
            }
        }

        // Redraws the widgets so the newly stored height and expanded flag take effect at once.
        WeatherUtils.refreshWidgets(context);

        DebugLog.loge("---------------");
        DebugLog.loge("appWidgetId: " + appWidgetId);
        DebugLog.loge("maxWidth: " + minWidth);
        DebugLog.loge("maxHeight: " + minHeight);
        DebugLog.loge("---------------");
    }

    /**
     * Uses lower thresholds than hasMinimumHeight: 89, 198, 308 and 417. An unset height reads as
     * 1, which is below every threshold.
     */
    protected boolean isTallEnough(final Context context) {
        boolean result = false;
        final String model = Build.MODEL;
        if (getRowCount() == 1) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) < 89) {
                // For one- and two-row widgets, a device whose Build.MODEL begins with this prefix
                // counts as tall enough even when the stored height is under the threshold.
                if (model.startsWith("SM-G950F")) {
                    result = true;
                }
            } else {
                result = true;
            }
        } else if (getRowCount() == 2) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) < 198) {
                if (model.startsWith("SM-G950F")) {
                    result = true;
                }
            } else {
                result = true;
            }
        } else if (getRowCount() == 3) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) < 308) {
                // Three- and four-row widgets have no model exception; the stored height alone
                // decides.
                result = false;
            } else {
                result = true;
            }
        } else if (getRowCount() == 4) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) < 417) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns true only once a height at or above the onAppWidgetOptionsChanged expand threshold
     * has been stored. A widget that has never been resized keeps the default of 1, so the result
     * is false.
     */
    protected boolean hasMinimumHeight(final Context context) {
        boolean result = true;
        if (getRowCount() == 1) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) < 100) {
                result = false;
            }
        } else if (getRowCount() == 2) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) < 224) {
                result = false;
            }
        } else if (getRowCount() == 3) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) < 345) {
                result = false;
            }
        } else if (getRowCount() == 4) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) < 468) {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * The highest of the three checks (125, 270, 415, 560). For example, a two-row widget stored
     * at 250 passes isTallEnough (at least 198) and hasMinimumHeight (at least 224) but fails this
     * check (under 270).
     */
    protected boolean isHeightExpanded(final Context context) {
        boolean result = true;
        if (getRowCount() == 1) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) < 125) {
                result = false;
            }
        } else if (getRowCount() == 2) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) < 270) {
                result = false;
            }
        } else if (getRowCount() == 3) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) < 415) {
                result = false;
            }
        } else if (getRowCount() == 4) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) < 560) {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    protected String formatDateLine(final Context context, final String timeZoneId) {
        final StringBuilder builder = new StringBuilder();

        // The day name and the date are each taken from the current time in the given zone, so
        // they agree for the location shown, not for the device.
        final String name = WeatherUtils.formatDayName(System.currentTimeMillis(), timeZoneId, "EEE");
        final String date = TimeFormatter.formatDate(context, System.currentTimeMillis(), timeZoneId);
        // Adds the abbreviated day name only when the formatted date does not already begin with
        // it, which avoids showing the day twice.
        if (!date.startsWith(name)) {
            builder.append(name).append(", ");
        }
        builder.append(date);

        return builder.toString().trim();
    }

    /**
     * The unit preference is read again in each branch and defaults to Kmh when unset. The value
     * goes through the matching WeatherUtils conversion and is rounded to a whole number. For
     * example, with Kmh selected, the result is the rounded mphToKmh value followed by the km
     * string.
     */
    protected String formatWindSpeed(final Context context, final double windSpeed) {
        final StringBuilder result = new StringBuilder();

        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Kmh.toString())) {
            result.append(String.valueOf(Math.round(WeatherUtils.mphToKmh(windSpeed))));
            result.append(" ").append(context.getString(R.string.distance_km));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Ms.toString())) {
            result.append(String.valueOf(Math.round(WeatherUtils.mphToMs(windSpeed))));
            result.append(" ").append(context.getString(R.string.distance_ms));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Knot.toString())) {
            result.append(String.valueOf(Math.round(WeatherUtils.mphToKnot(windSpeed))));
            result.append(" ").append(context.getString(R.string.distance_knot));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Fts.toString())) {
            result.append(String.valueOf(Math.round(WeatherUtils.mphToFts(windSpeed))));
            result.append(" ").append(context.getString(R.string.distance_fts));
        } else {
            result.append(String.valueOf(Math.round(windSpeed)));
            result.append(" ").append(context.getString(R.string.distance_mi));
        }

        return result.toString().trim();
    }

    protected int getIconResource(final String description,
                                  final String iconName) {
        int resId = WeatherUtils.getIconResource(iconName);

        // A case-sensitive "Humid" anywhere in the description overrides whatever icon the name
        // resolved to.
        if (description.contains("Humid")) {
            resId = R.drawable.humidity;
        }

        return resId;
    }

    @Override
    public void onUpdate(final Context context,
                         final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        addressCount = ApplicationModules.getAddressList(context).size();

        updateUnits(context);
        // Each widget is updated in its own try block so that one failure is only printed and the
        // loop continues.
        for (final int appWidgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + appWidgetId);

            try {
                updateAppWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(final Context context,
                          final Intent intent) {
        // The superclass turns standard widget broadcasts into onUpdate and the other callbacks.
        // The code below handles only intents that carry the custom action extra.
        super.onReceive(context, intent);

        if ((intent != null) && (intent.getExtras() != null)) {
            final Bundle bundle = intent.getExtras();

            String action = "";
            // Stays -1 when the intent carries no widget id extra.
            int appWidgetId = -1;
            if (bundle.containsKey("com.rainforecast.weatherWIDGET_ACTION")) {
                action = String.valueOf(bundle.getString("com.rainforecast.weatherWIDGET_ACTION", ""));
            }
            if (bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            }
            if (!action.isEmpty()) {
                DebugLog.loge("[" + appWidgetId + "]: " + action);

                if (navigator == null) {
                    navigator = new LocationWeatherLoader();
                }
                // The checks are independent ifs compared against exact strings. The hourly and
                // daily actions use a differently formed prefix, so senders must use exactly these
                // values.
                if (action.equals("com.rainforecast.weatherWIDGET_NEXT")) {
                    navigator.showNext(context, appWidgetId, getWidgetClass());
                }
                if (action.equals("com.rainforecast.weatherWIDGET_PREVIOUS")) {
                    navigator.showPrevious(context, appWidgetId, getWidgetClass());
                }
                if (action.equals("com.rainforecast.weatherWIDGET_REFRESH")) {
                    // Without a network, the user gets a toast and nothing is marked as refreshing
                    // or requested.
                    if (!UtilsLib.isNetworkConnect(context)) {
                        UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                        return;
                    }

                    String addressId = WidgetUtils.getAddressIdForWidget(context, appWidgetId);
                    // Removing the address from the failed set lets a previously failed address be
                    // tried again.
                    if (WidgetUtils.failedAddressIds.contains(addressId)) {
                        WidgetUtils.failedAddressIds.remove(addressId);
                    }
                    DebugLog.loge("addressId: " + addressId);

                    // The stored widget address id is resolved through findAddressByName, so it
                    // must be either the current-address sentinel or a saved formatted address.
                    // Otherwise nothing is refreshed.
                    final Address searchAddress = findAddressByName(context, addressId);
                    if (searchAddress != null) {
                        if (UtilsLib.isNetworkConnect(context)) {
                            // The widget is marked as refreshing before the service is started and
                            // the widget redrawn.
                            WidgetUtils.setRefreshing(appWidgetId, addressId);

                            requestWidgetRefresh(context, searchAddress);

                            refreshWidget(context, appWidgetId);
                        }
                    }
                }

                if (action.equals("com.rainforecast.weather.WIDGET_HOURLY_NEXT")) {
                    // Records the widget id as a string so its hourly list pages forward, then
                    // asks the list to reload its data.
                    WidgetUtils.hourlyNextWidgetIds.add(String.valueOf(appWidgetId));
                    WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
                }
                if (action.equals("com.rainforecast.weather.WIDGET_DAILY_NEXT")) {
                    WidgetUtils.dailyNextWidgetIds.add(String.valueOf(appWidgetId));
                    WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindRemoteViews(final Context context, final RemoteViews remoteViews,
                                   final int appWidgetId) {
        // The data URI is built from the intent itself, so each widget id gives a distinct intent.
        // Intent equality ignores extras, so without it widgets could share one list factory and
        // show the same data.
        Intent intentDailyService = new Intent(context, WidgetDailyService.class);
        intentDailyService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intentDailyService.setData(Uri.parse(intentDailyService.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_daily_list, intentDailyService);
        // The empty layout is shown whenever the adapter supplies no rows.
        remoteViews.setEmptyView(R.id.widget_daily_list, R.layout.view_widget_empty);

        Intent intentHourlyService = new Intent(context, WidgetHourlyService.class);
        intentHourlyService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intentHourlyService.setData(Uri.parse(intentHourlyService.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_hourly_list, intentHourlyService);
        remoteViews.setEmptyView(R.id.widget_hourly_list, R.layout.view_widget_empty);
    }

    /**
     * Copies the app's time-format and temperature-unit settings into the fields so drawing code
     * does not query them per view.
     */
    protected void updateUnits(final Context context) {
        if (WeatherUtils.is12HourFormat(context)) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }

        if (WeatherUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    protected PendingIntent createActionIntent(final Context context,
                                               final int appWidgetId, final String action) {
        // Targets the concrete subclass, so the broadcast comes back to that widget's onReceive.
        final Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.rainforecast.weatherWIDGET_ACTION", action);
        // Appending the widget id makes the action unique per widget and action. PendingIntents
        // that differ only in extras are treated as the same, and with request code 0 and
        // FLAG_UPDATE_CURRENT one widget's buttons would otherwise overwrite another's.
        intent.setAction(action + String.valueOf(appWidgetId));

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected void requestWidgetRefresh(final Context context, final Address address) {
        try {
            final Intent intent = new Intent(context, WidgetService.class);
            // The service receives the refresh marker plus the address id derived from the
            // address. Any failure while building or starting the request is logged and dropped.
            intent.putExtra("com.rainforecast.weatherWIDGET_REFRESH", "com.rainforecast.weatherWIDGET_REFRESH");
            intent.putExtra("ADDRESS_ID", ApplicationModules.getAddressId(address));

            WidgetService.start(context, intent);
        } catch (final Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * The sentinel "CURRENT_ADDRESS" is matched ignoring case and returns the current address.
     * Otherwise, the first saved address whose formatted address equals the name ignoring case is
     * returned. Entries that throw during comparison are skipped. No match, or an error such as a
     * null name, gives null.
     */
    protected Address findAddressByName(final Context context, final String addressName) {
        try {
            final List<Address> addresses = ApplicationModules.getAddressList(context);
            if (addressName.equalsIgnoreCase("CURRENT_ADDRESS")) {
                return ApplicationModules.getCurrentAddress(context);
            } else {
                for (int i = 0; i < addresses.size(); i++) {
                    try {
                        if (addresses.get(i).getFormatted_address().equalsIgnoreCase(addressName)) {
                            return addresses.get(i);
                        }
                    } catch (Exception e) {
                        // skip entries that cannot be compared
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }

        return null;
    }

}
