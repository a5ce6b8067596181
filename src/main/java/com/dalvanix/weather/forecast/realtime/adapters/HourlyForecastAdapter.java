/*
 * RecyclerView adapter that turns a list of DataHour into fixed-width hour cells, each with a
 * time, an icon and a rounded temperature. The cell width is set at creation from is12h, so
 * changing the time format needs a new adapter. Taps go to the ItemClickCallback and long presses
 * to the ItemLongClickCallback, both with the adapter position read at the time of the event.
 */
package com.dalvanix.weather.forecast.realtime.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.models.weather.DataHour;
import com.dalvanix.weather.forecast.realtime.utils.TimeFormatter;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.weather.listener.ItemClickCallback;
import com.dalvanix.weather.forecast.realtime.weather.listener.ItemLongClickCallback;
import com.rainforecast.weather.R;
import com.utility.UtilsLib;

import java.util.ArrayList;

/**
 * The home page's 24-hour strip. Items are 70 dp wide with 12-hour labels and 50 dp with 24-hour
 * labels, the widths the line chart above is laid out against.
 */
public class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyForecastAdapter.HourViewHolder> {

    private Context context;
    private ArrayList<DataHour> hours;
    private int offset;
    private boolean isFahrenheit;
    private boolean is12h;
    private ItemClickCallback clickListener;
    private ItemLongClickCallback longClickListener;

    public HourlyForecastAdapter(Context context, ArrayList<DataHour> hours, int offset, boolean isFahrenheit, boolean is12h,
                                 ItemClickCallback clickListener, ItemLongClickCallback longClickListener) {
        this.context = context;
        this.hours = hours;
        this.offset = offset;
        this.isFahrenheit = isFahrenheit;
        this.is12h = is12h;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour, parent, false);
        // This overrides the width from the inflated layout on every new cell, so all cells keep
        // the same column width, which the chart above relies on.
        view.getLayoutParams().width = UtilsLib.convertDPtoPixel(context, is12h ? 70 : 50);
        return new HourViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HourViewHolder holder, int position) {
        DataHour hour = hours.get(position);
        // The offset is applied to the millisecond time. "hh:mm a" pads hours to two digits, for
        // example "09:00 AM".
        holder.time.setText(TimeFormatter.formatTime(hour.getTime() * 1000L, offset, is12h ? "hh:mm a" : "HH:mm"));
        holder.icon.setImageResource(WeatherUtils.getIconForSummary(hour.getSummary(), hour.getIcon()));
        // Forecast temperatures are in Fahrenheit.
        double temperature = isFahrenheit ? hour.getTemperature() : WeatherUtils.fahrenheitToCelsius(hour.getTemperature());
        // Math.round rounds half up, so 68.5 becomes "69°".
        holder.temperature.setText(Math.round(temperature) + "°");
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    public class HourViewHolder extends RecyclerView.ViewHolder {
        public TextView time;
        public ImageView icon;
        public TextView temperature;

        public HourViewHolder(View view) {
            super(view);
            time = view.findViewById(R.id.tv_hour_time);
            icon = view.findViewById(R.id.iv_hour_icon);
            temperature = view.findViewById(R.id.tv_hour_temperature);
            // false is passed as the third argument, as in the daily strip.
            view.setOnClickListener(v -> clickListener.onItemClicked(v, getAdapterPosition(), false));
            view.setOnLongClickListener(v -> {
                longClickListener.onItemChildClicked(v, getAdapterPosition());
                // Returning true consumes the long press, so no click fires after it.
                return true;
            });
        }
    }
}
