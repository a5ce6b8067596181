/*
 * Shows hourly forecasts for a day from data passed in the fragment arguments, with the day list
 * supplying the moon phase. initViews sets the toolbar as action bar, reads the hourly and day
 * lists, timezone, offset and address name, then binds a ForecastAdapter in hourly mode that gets
 * both lists and the first day's moon phase. Temperature, wind speed and time format changes each
 * build a new adapter the same way so current preferences are read again. The day list must be
 * non-empty with a DataDay first for the moon phase lookup to succeed.
 */
package com.dalvanix.weather.forecast.realtime.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.adapters.ForecastAdapter;
import com.dalvanix.weather.forecast.realtime.models.weather.DataDay;
import com.dalvanix.weather.forecast.realtime.models.weather.DataHour;
import com.dalvanix.weather.forecast.realtime.utils.ViewUtils;
import com.dalvanix.weather.forecast.realtime.weather.WeatherConstants;
import com.rainforecast.weather.R;

import java.util.ArrayList;

public class DayHourlyFragment extends BaseWeatherFragment {
    /**
     * Items the adapter shows; filled from hourlyList only when that is non-null.
     */
    private ArrayList<Object> hourlyItems = new ArrayList<Object>();
    /**
     * Held as Object so it goes straight to the adapter; its first element is cast to DataDay for
     * the moon phase.
     */
    private ArrayList<Object> dayList = new ArrayList<Object>();
    private ArrayList<DataHour> hourlyList = new ArrayList<>();
    private ForecastAdapter adapter;
    private ListView listView;
    private Toolbar toolbar;
    private View rootView;
    private LinearLayout bannerBottom;
    private TextView tvAddressName, tvTime;
    private String addressName;
    private String timeZone;
    private int offset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        // Counted the same way as the daily screen.
        ++WeatherConstants.listScreenCount;
        initViews();
        return rootView;
    }

    private void updateHourlyList() {
        // A missing "KEY_HOURLY" leaves hourlyItems as it was, empty on first run, which then
        // hides the list below.
        if (hourlyList != null) {
            hourlyItems.clear();
            hourlyItems.addAll(hourlyList);
        }
    }



    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        tvAddressName = rootView.findViewById(R.id.tv_address_name);
        tvTime = rootView.findViewById(R.id.tv_hourly_time);
        listView = rootView.findViewById(R.id.lvHour);
        bannerBottom = rootView.findViewById(R.id.ll_banner_bottom);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        updateBanner();

        Bundle args = getArguments();
        // Both casts are unchecked; element types are only tested when items are used, as in the
        // DataDay cast below.
        hourlyList = (ArrayList<DataHour>) args.getSerializable("KEY_HOURLY");
        dayList = (ArrayList<Object>) args.getSerializable("KEY_DAY");
        updateHourlyList();
        timeZone = args.getString("KEY_TIMEZONE");
        offset = args.getInt("KEY_OFFSET");
        addressName = args.getString("KEY_ADDRESS_NAME");

        tvAddressName.setText(addressName);
        // Unlike HourlyForecastFragment, the title here has no time appended.
        tvTime.setText(getContext().getString(R.string.title_hourly_weather) );

        adapter = new ForecastAdapter(getActivity(), hourlyItems, dayList, timeZone, offset, WeatherConstants.hourlyListType, isFahrenheit(), isTimeFormat12H());
        // dayList.get(0) throws IndexOutOfBoundsException when "KEY_DAY" holds an empty list, so
        // callers must pass at least one day.
        adapter.setMoonPhase(((DataDay) dayList.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Visibility is decided after binding; an empty list is hidden and MainActivity shows only
        // the search background.
        if (hourlyItems.size() == 0){
            listView.setVisibility(View.GONE);
            mainActivity.showBackgroundOnly(R.drawable.bg_search_location);
        }else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void updateBanner() {
        ViewUtils.showBanner(bannerBottom, WeatherConstants.topAd);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // A fresh adapter re-reads isFahrenheit() and isTimeFormat12H(), and the moon phase must
        // be set again because it belongs to the adapter object.
        adapter = new ForecastAdapter(getActivity(), hourlyItems, dayList, timeZone, offset, WeatherConstants.hourlyListType, isFahrenheit(), isTimeFormat12H());
        adapter.setMoonPhase(((DataDay) dayList.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        // Same rebuild as for temperature.
        adapter = new ForecastAdapter(getActivity(), hourlyItems, dayList, timeZone, offset, WeatherConstants.hourlyListType, isFahrenheit(), isTimeFormat12H());
        adapter.setMoonPhase(((DataDay) dayList.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // Rebuilt the same way on a time format change. The address and time texts set in initViews
        // are not updated.
        adapter = new ForecastAdapter(getActivity(), hourlyItems, dayList, timeZone, offset, WeatherConstants.hourlyListType, isFahrenheit(), isTimeFormat12H());
        adapter.setMoonPhase(((DataDay) dayList.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
