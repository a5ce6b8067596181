/*
 * Shows a list of daily forecasts passed in through the fragment arguments, under a toolbar set as
 * the action bar with the place name. onCreateView inflates the layout, counts the screen in
 * WeatherConstants.listScreenCount and runs initViews, which reads the arguments, copies the days
 * into the adapter's item list and binds a ForecastAdapter in daily mode. Unit changes build a new
 * adapter so the current preferences are read again.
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

import com.dalvanix.weather.forecast.realtime.FeatureFlags;
import com.dalvanix.weather.forecast.realtime.adapters.ForecastAdapter;
import com.dalvanix.weather.forecast.realtime.models.weather.DataDay;
import com.dalvanix.weather.forecast.realtime.utils.ViewUtils;
import com.dalvanix.weather.forecast.realtime.weather.WeatherConstants;
import com.rainforecast.weather.R;

import java.util.ArrayList;

public class DailyForecastFragment extends BaseWeatherFragment {

    /**
     * The list the adapter actually holds; refilled from dayList by updateDayList.
     */
    private ArrayList<Object> listItems = new ArrayList<Object>();
    private ArrayList<DataDay> dayList = new ArrayList<>();

    private ForecastAdapter adapter;
    private ListView listView;
    private Toolbar toolbar;
    private TextView tvAddressName;
    private View rootView;
    private LinearLayout bannerBottom;

    private String timeZone, addressName;
    private int offset;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Incremented on each view creation, including recreation after the view is destroyed;
        // nothing in this class decrements it.
        ++WeatherConstants.listScreenCount;
        initViews();
        return rootView;
    }

    private void updateDayList() {
        // Clearing first keeps items from doubling if this runs again; dayList must be non-null,
        // since addAll throws NullPointerException on null.
        listItems.clear();
        listItems.addAll(dayList);
        if (FeatureFlags.tertiaryEnabled){
        }
    }

    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar_daily);

        tvAddressName = rootView.findViewById(R.id.tv_address_name);
        listView = rootView.findViewById(R.id.lvDay);
        bannerBottom = rootView.findViewById(R.id.ll_banner_bottom);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        updateBanner();

        // The arguments must be present and hold "KEY_DAY"; a missing "KEY_OFFSET" reads as 0 and
        // missing strings as null.
        Bundle args = getArguments();
        dayList = (ArrayList<DataDay>) args.getSerializable("KEY_DAY");
        offset = args.getInt("KEY_OFFSET");
        timeZone = args.getString("KEY_TIMEZONE");
        addressName = args.getString("KEY_ADDRESS_NAME");

        tvAddressName.setText(addressName);
        updateDayList();

        // The hourly slot is null and the days go in the second slot; the Fahrenheit and 12-hour
        // settings are read once here, which is why the unit handlers build a new adapter.
        adapter = new ForecastAdapter(getActivity(), null, listItems, timeZone, offset, WeatherConstants.dailyListType, isFahrenheit(), isTimeFormat12H());
        listView.setAdapter(adapter);
        // With no days the list is hidden and MainActivity shows only the search background.
        if (listItems.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.showBackgroundOnly(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    public void updateBanner() {
        ViewUtils.showBanner(bannerBottom, WeatherConstants.topAd);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // A fresh adapter over the same listItems picks up the current isFahrenheit() value; the
        // old one keeps what it was given.
        adapter = new ForecastAdapter(getActivity(), null, listItems, timeZone, offset, WeatherConstants.dailyListType, isFahrenheit(), isTimeFormat12H());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        // Rebuilt the same way as for temperature.
        adapter = new ForecastAdapter(getActivity(), null, listItems, timeZone, offset, WeatherConstants.dailyListType, isFahrenheit(), isTimeFormat12H());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
