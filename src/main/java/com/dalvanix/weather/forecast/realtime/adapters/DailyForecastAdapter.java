/*
 * RecyclerView adapter that turns a list of DataDay into day columns, each showing an abbreviated
 * weekday name and an icon. The list is held by reference, so the caller must notify the adapter
 * after changing it. Taps go to the ItemClickCallback with the adapter position and false.
 */
package com.dalvanix.weather.forecast.realtime.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.models.weather.DataDay;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.weather.listener.ItemClickCallback;
import com.rainforecast.weather.R;

import java.util.ArrayList;

/**
 * The home page's daily strip: one 56 dp column per day, above the bar chart of the same width.
 */
public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastAdapter.DayViewHolder> {

    private Context context;
    private ArrayList<DataDay> days;
    private String timezone;
    private ItemClickCallback listener;

    public DailyForecastAdapter(Context context, ArrayList<DataDay> days, String timezone, ItemClickCallback listener) {
        this.context = context;
        this.days = days;
        this.timezone = timezone;
        this.listener = listener;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day_of_week, parent, false);
        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        DataDay day = days.get(position);
        // Day times are seconds since the epoch, so they are scaled to milliseconds. The 1000L
        // keeps the product in long arithmetic. The "EEE" pattern gives the short day name in the
        // place's timezone.
        holder.dayName.setText(WeatherUtils.formatDayName(day.getTime() * 1000L, timezone, "EEE"));
        // WeatherUtils picks the icon from the summary and icon fields together.
        holder.icon.setImageResource(WeatherUtils.getIconForSummary(day.getSummary(), day.getIcon()));
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView dayName;
        public ImageView icon;

        public DayViewHolder(View view) {
            super(view);
            dayName = view.findViewById(R.id.tv_day_name);
            icon = view.findViewById(R.id.iv_day_icon);
            // The root view has the id rl_day_of_week, which the listener switches on.
            view.setOnClickListener(v -> listener.onItemClicked(v, getAdapterPosition(), false));
        }
    }
}
