/*
 * Keeps the title and the weather in step with the home pager's page, and turns the looping
 * pager's edge pages into their real counterparts. It maps pager positions to places through the
 * adapter, so the adapter and the address list must describe the same places.
 */
package com.dalvanix.weather.forecast.realtime.weather.customview;

import android.support.v4.view.ViewPager;

import com.dalvanix.weather.forecast.realtime.MainActivity;
import com.dalvanix.weather.forecast.realtime.adapters.WeatherPagerAdapter;
import com.dalvanix.weather.forecast.realtime.custom.CustomViewPager;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;

import java.util.ArrayList;

/**
 * The home pager's page changes: the title shows the page's place and the page shows its weather.
 * Once a swipe has settled on one of the looping pager's repeat pages, it jumps without animation
 * to the real page of the same place.
 */
public class WeatherPageChangeListener implements ViewPager.OnPageChangeListener {
    private final CustomViewPager pager;
    private final WeatherPagerAdapter adapter;
    private final ArrayList<Address> addresses;

    public WeatherPageChangeListener(CustomViewPager pager, WeatherPagerAdapter adapter, ArrayList<Address> addresses) {
        this.pager = pager;
        this.adapter = adapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The adapter's index, not the raw position, selects the address, because with edge pages
        // the position and the place differ.
        MainActivity.getInstance().setTitleText(addresses.get(adapter.getAddressIndex(position)).getFormatted_address());
        adapter.refreshWeather(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Runs only after a swipe has stopped, and only when the adapter has more pages than
        // places. For example, with three places in five pages, page 0 jumps to 3 and page 4 jumps
        // to 1.
        if (state == ViewPager.SCROLL_STATE_IDLE && adapter.getCount() > addresses.size()) {
            int position = pager.getCurrentItem();
            if (position == 0) {
                // Moving to a different page fires onPageSelected again, which sets the title and
                // weather for the real page.
                pager.setCurrentItem(addresses.size(), false);
            } else if (position == adapter.getCount() - 1) {
                pager.setCurrentItem(1, false);
            }
        }
    }
}
