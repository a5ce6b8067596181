/*
 * FragmentStatePagerAdapter over a shared address list, which maps pages to places through
 * getAddressIndex. It keeps its own SparseArray of the fragments currently instantiated, by page,
 * so later calls can reach a live page directly. refreshWeather needs both the fragment and its
 * view. When either is missing, it records the page, and finishUpdate replays the request after
 * the pager's next update.
 */
package com.dalvanix.weather.forecast.realtime.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dalvanix.weather.forecast.realtime.fragments.HomeWeatherFragment;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;

import java.util.ArrayList;

/**
 * The home pager: one HomeWeatherFragment page per place of MainActivity's list, which it shares.
 * With two or more places the pager loops: page 0 repeats the last place and page n + 1 the first,
 * so page i + 1 shows place i (WeatherPageChangeListener jumps from the repeats to the real pages).
 */
public class WeatherPagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<Address> addresses;
    /**
     * Live fragments by page position, added in instantiateItem and removed in destroyItem.
     */
    private final SparseArray<HomeWeatherFragment> pages = new SparseArray<>();
    /**
     * A page asked to show its place before its view existed; finishUpdate shows it.
     */
    private int pendingPage = -1;

    public WeatherPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        int n = addresses.size();
        // One place gives one page, with no looping; zero places give no pages.
        return n >= 2 ? n + 2 : n;
    }

    public int getAddressCount() {
        return addresses.size();
    }

    public int getAddressIndex(int page) {
        int n = addresses.size();
        // With 3 places, pages 0 to 4 map to places 2, 0, 1, 2, 0. Adding n keeps page 0 from
        // going negative before the modulo.
        return n >= 2 ? (page - 1 + n) % n : page;
    }

    @Override
    public Fragment getItem(int position) {
        Address address = addresses.get(getAddressIndex(position));
        // Only the current place's weather is taken at the device's own time offset.
        return HomeWeatherFragment.newInstance(address, address.isCurrentAddress);
    }

    /**
     * The list may have changed under every page, so all pages are built again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HomeWeatherFragment fragment = (HomeWeatherFragment) super.instantiateItem(container, position);
        // Records the fragment, whether the superclass made a new one or restored a saved one.
        pages.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed only when the stored fragment is this one, so a newer fragment already placed at
        // the same position is kept.
        if (pages.get(position) == object) {
            pages.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // Runs after super has committed the pager's changes. The pending page is cleared before
        // the retry, so a retry that still finds no view sets it again for the next update.
        if (pendingPage >= 0) {
            int page = pendingPage;
            pendingPage = -1;
            refreshWeather(page);
        }
    }

    /**
     * Shows the page's place (the page loads its weather when none is saved or it is old); a page
     * not built yet does so once it is.
     */
    public void refreshWeather(int page) {
        HomeWeatherFragment fragment = pages.get(page);
        if (fragment != null && fragment.getView() != null) {
            Address address = addresses.get(getAddressIndex(page));
            fragment.showAddress(address, address.isCurrentAddress);
        } else {
            // Only the last requested page is remembered; an earlier pending page is overwritten.
            pendingPage = page;
        }
    }

    public void onResumePage(int page) {
        // Resuming a page takes the same path, including the deferred retry.
        refreshWeather(page);
    }

    /**
     * Puts the page's banners in place again, e.g. after an ad has loaded.
     */
    public void refreshPage(int page) {
        HomeWeatherFragment fragment = pages.get(page);
        if (fragment != null && fragment.getView() != null) {
            fragment.updateAdVisibility();
        }
    }
}
