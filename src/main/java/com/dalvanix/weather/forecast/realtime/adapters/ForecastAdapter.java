/*
 * ListView adapter that holds both an hourly and a daily list and shows one of them, chosen by
 * comparing listType with WeatherConstants.hourlyListType. Each row is filled according to the
 * item's runtime type: a DataDay shows weekday, date and max/min, and anything else is cast to
 * DataHour. Temperatures follow the isFahrenheit flag. A tap opens a WeatherDialogs dialog with
 * either the day or the hour, plus the moon phase given through setMoonPhase.
 */
package com.dalvanix.weather.forecast.realtime.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.fragments.WeatherDialogs;
import com.dalvanix.weather.forecast.realtime.models.weather.DataDay;
import com.dalvanix.weather.forecast.realtime.models.weather.DataHour;
import com.dalvanix.weather.forecast.realtime.utils.TimeFormatter;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.weather.WeatherConstants;
import com.rainforecast.weather.R;

import java.util.ArrayList;

/**
 * Rows of the daily and hourly list screens. A tap on a row opens the day or hour detail dialog.
 */
public class ForecastAdapter extends BaseAdapter {
    // Colour of the day label in the detail dialog.
    private static final String THEME_COLOR = "#E53935";

    private Activity activity;
    private ArrayList<Object> hourItems;
    private ArrayList<Object> dayItems;
    private String timeZone;
    private int offset;
    private int listType;
    private boolean isFahrenheit;
    private boolean is12h;
    private String moonPhase;
    /**
     * One WeatherDialogs instance is shared by all rows.
     */
    private WeatherDialogs dialogs = new WeatherDialogs();

    public ForecastAdapter(Activity activity, ArrayList<Object> hourItems, ArrayList<Object> dayItems, String timeZone,
                           int offset, int listType, boolean isFahrenheit, boolean is12h) {
        this.activity = activity;
        this.hourItems = hourItems;
        this.dayItems = dayItems;
        this.timeZone = timeZone;
        this.offset = offset;
        this.listType = listType;
        this.isFahrenheit = isFahrenheit;
        this.is12h = is12h;
    }

    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    private ArrayList<Object> items() {
        // Any listType other than the hourly one selects the daily list.
        return listType == WeatherConstants.hourlyListType ? hourItems : dayItems;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return items() == null ? 0 : items().size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this expects the chosen list to be non-null. The ListView only asks for
        // positions below getCount.
        return items().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its old click listener until it is replaced below, and both
        // branches replace it.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forecast, parent, false);
        }
        TextView title = view.findViewById(R.id.tv_forecast_title);
        TextView date = view.findViewById(R.id.tv_forecast_date);
        ImageView icon = view.findViewById(R.id.iv_forecast_icon);
        TextView summary = view.findViewById(R.id.tv_forecast_summary);
        TextView temperature = view.findViewById(R.id.tv_forecast_temperature);

        Object item = getItem(position);
        if (item instanceof DataDay) {
            DataDay day = (DataDay) item;
            // The 1000L makes the product a long, so seconds values beyond about 2.1 million do
            // not overflow int arithmetic.
            long millis = day.getTime() * 1000L;
            // Day names use the named timeZone, while dates use the numeric offset.
            title.setText(WeatherUtils.formatDayName(millis, timeZone, "EEEE"));
            date.setText(TimeFormatter.formatDate(millis, offset, activity));
            icon.setImageResource(WeatherUtils.getIconForSummary(day.getSummary(), day.getIcon()));
            summary.setText(WeatherUtils.translateSummary(day.getSummary(), activity));
            // Shown as max then min. For example, 75.4 and 60.6 in Fahrenheit mode become "75° /
            // 61°".
            temperature.setText(degrees(day.getTemperatureMax()) + " / " + degrees(day.getTemperatureMin()));
            // The lambda reads moonPhase when the row is tapped, so a phase set after binding is
            // still used.
            view.setOnClickListener(v -> dialogs.showDayHourItemDialog(activity, day, null, offset, THEME_COLOR, moonPhase));
        } else {
            // Any item that is not a DataDay is assumed to be a DataHour; another type would throw
            // ClassCastException.
            DataHour hour = (DataHour) item;
            long millis = hour.getTime() * 1000L;
            // The 12-hour pattern gives labels like "03:00 PM"; the 24-hour pattern gives "15:00".
            title.setText(TimeFormatter.formatTime(millis, offset, is12h ? "hh:mm a" : "HH:mm"));
            date.setText(TimeFormatter.formatDate(millis, offset, activity));
            icon.setImageResource(WeatherUtils.getIconForSummary(hour.getSummary(), hour.getIcon()));
            summary.setText(WeatherUtils.translateSummary(hour.getSummary(), activity));
            temperature.setText(degrees(hour.getTemperature()));
            view.setOnClickListener(v -> dialogs.showDayHourItemDialog(activity, null, hour, offset, THEME_COLOR, moonPhase));
        }
        return view;
    }

    // Forecast temperatures are in Fahrenheit.
    private String degrees(double fahrenheit) {
        // Math.round rounds half up: 72.5 becomes "73°" and -0.5 becomes "0°". In Celsius mode the
        // conversion runs before rounding.
        return Math.round(isFahrenheit ? fahrenheit : WeatherUtils.fahrenheitToCelsius(fahrenheit)) + "°";
    }
}
