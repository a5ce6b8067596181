/*
 * Keeps two lists that back two ListViews. savedAddresses is read from Preference and written back
 * to it. foundAddresses is first filled from the famous cities and later replaced by the results
 * of a name search. Every edit of the saved list goes through saveAddresses, which stores it and
 * raises listChanged; answer later turns that flag into a result extra. The search runs as an
 * AddressRequest with this activity as listener, and its JSON comes back through onRequestSuccess
 * or onRequestError.
 */
package com.dalvanix.weather.forecast.realtime.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.database.Preference;
import com.dalvanix.weather.forecast.realtime.models.CurrentLocation.AddressLocation;
import com.dalvanix.weather.forecast.realtime.models.CurrentLocation.CurrentLocation;
import com.dalvanix.weather.forecast.realtime.models.FamousCity;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.Location.Geometry;
import com.dalvanix.weather.forecast.realtime.models.Location.Location;
import com.dalvanix.weather.forecast.realtime.network.AddressRequest;
import com.dalvanix.weather.forecast.realtime.network.RequestType;
import com.dalvanix.weather.forecast.realtime.network.UrlBuilder;
import com.google.gson.Gson;
import com.rainforecast.weather.R;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

/**
 * The place picker (request 110): the saved places, each with a remove button, and below them
 * places to add, the famous cities or those a search by name found. Tapping a place below adds it;
 * tapping a saved place chooses it. The answer carries KEY_ADDRESS_LIST_BE_CHANGED when the list
 * changed and KEY_FORMATTED_ADDRESS with the chosen place.
 */
public class MyLocationActivity extends BaseActivity {
    private final List<Address> savedAddresses = new ArrayList<>();
    private final List<Address> foundAddresses = new ArrayList<>();
    private PlaceAdapter savedAdapter;
    private PlaceAdapter foundAdapter;
    /**
     * Raised by any saved add or remove and never reset, so adding a place and then removing it
     * still reports a changed list.
     */
    private boolean listChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        // A null list means nothing has been saved yet, and the saved list then starts empty.
        if (Preference.getAddressList(this) != null) {
            savedAddresses.addAll(Preference.getAddressList(this));
        }
        List<FamousCity> cities = ApplicationModules.getInstance().getFamousCities(this);
        if (cities != null) {
            for (FamousCity city : cities) {
                // Each famous city becomes an address labelled "name, country", created with false
                // as the second argument, with a geometry built from the city's latitude and
                // longitude.
                Address address = new Address(city.name + ", " + city.country, false);
                address.setGeometry(new Geometry(new Location(city.latitude, city.longitude)));
                foundAddresses.add(address);
            }
        }
        savedAdapter = new PlaceAdapter(this, savedAddresses, true);
        foundAdapter = new PlaceAdapter(this, foundAddresses, false);
        ListView savedList = (ListView) findViewById(R.id.lv_saved_locations);
        ListView foundList = (ListView) findViewById(R.id.lv_found_locations);
        savedList.setAdapter(savedAdapter);
        foundList.setAdapter(foundAdapter);
        // Choosing a saved place returns its formatted address. If the list was also edited before
        // the choice, answer adds the changed flag as well.
        savedList.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            data.putExtra("KEY_FORMATTED_ADDRESS", savedAddresses.get(position).getFormatted_address());
            answer(data);
            finish();
        });
        // Tapping a found place only adds it, and the screen stays open, so several places can be
        // added one after another.
        foundList.setOnItemClickListener((parent, view, position, id) -> addAddress(foundAddresses.get(position)));

        EditText searchText = (EditText) findViewById(R.id.et_search_location);
        findViewById(R.id.btn_search_location).setOnClickListener(v -> {
            String name = searchText.getText().toString().trim();
            // Input that is blank after trimming sends no request. A sent request is tagged with
            // this class name and answers through this activity's listener methods.
            if (!name.isEmpty()) {
                new AddressRequest().execute(UrlBuilder.buildAddressUrl(name), "MyLocationActivity", false,
                        this, RequestType.ADDRESS_DETAILS);
            }
        });
    }

    /**
     * Duplicates are detected by formatted address, ignoring case, so "Oslo, Norway" and "oslo,
     * norway" count as one. A duplicate is dropped without saving and without setting listChanged.
     */
    private void addAddress(Address address) {
        for (Address saved : savedAddresses) {
            if (saved.getFormatted_address().equalsIgnoreCase(address.getFormatted_address())) {
                return;
            }
        }
        savedAddresses.add(address);
        saveAddresses();
    }

    /**
     * The single path for list edits: it writes the whole list, marks it changed, and redraws the
     * saved rows from the same shared list.
     */
    private void saveAddresses() {
        Preference.saveAddressList(this, savedAddresses);
        listChanged = true;
        savedAdapter.notifyDataSetChanged();
    }

    /**
     * Answers RESULT_OK when a place was chosen or the list changed.
     */
    private void answer(Intent data) {
        if (listChanged) {
            data.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        }
        // When nothing was chosen and nothing changed, no result is set, so the caller gets the
        // activity's default cancelled result.
        if (listChanged || data.hasExtra("KEY_FORMATTED_ADDRESS")) {
            setResult(RESULT_OK, data);
        }
    }

    @Override
    public void onBackRequested() {
        // The result must be set before super finishes the activity; setting it after finish would
        // not reach the caller.
        answer(new Intent());
        super.onBackRequested();
    }

    @Override
    public void onRequestSuccess(RequestType type, String response, String extra) {
        if (type == RequestType.ADDRESS_DETAILS) {
            // The parsed results replace the found list entirely, so the famous cities disappear
            // after the first search.
            CurrentLocation result = new Gson().fromJson(response, CurrentLocation.class);
            foundAddresses.clear();
            for (AddressLocation place : result.getResults()) {
                Address address = new Address(place.getFormatted_address(), false);
                address.setGeometry(place.getGeometry());
                foundAddresses.add(address);
            }
            foundAdapter.notifyDataSetChanged();
            // An empty answer leaves the lower list empty and shows a not-found toast.
            if (foundAddresses.isEmpty()) {
                UtilsLib.showToast(this, getString(R.string.lbl_location_not_found));
            }
        }
    }

    @Override
    public void onRequestError(RequestType type, int code, String message) {
        // Every failure is reported as a missing network, whatever the type, code or message.
        UtilsLib.showToast(this, getString(R.string.network_not_found));
    }

    /**
     * Rows of places; the saved places' rows have a remove button.
     */
    private class PlaceAdapter extends ArrayAdapter<Address> {
        private final boolean removable;

        PlaceAdapter(Context context, List<Address> places, boolean removable) {
            // Resource id 0 is passed because getView inflates item_my_location itself. The
            // adapter shares the activity's list, so calling notifyDataSetChanged after an edit is
            // enough to redraw.
            super(context, 0, places);
            this.removable = removable;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. The text and the remove listener are set again on every
            // bind, so they always refer to this position's current address.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_my_location, parent, false);
            Address address = getItem(position);
            ((TextView) row.findViewById(R.id.tv_location_name)).setText(address.getFormatted_address());
            View removeButton = row.findViewById(R.id.iv_remove_location);
            // Only the saved list shows the button. Found rows hide it, so their remove listener
            // is never reached.
            removeButton.setVisibility(removable ? View.VISIBLE : View.GONE);
            removeButton.setOnClickListener(v -> {
                // Removal relies on the list's equals for Address and then goes through
                // saveAddresses, the same as an addition.
                savedAddresses.remove(address);
                saveAddresses();
            });
            return row;
        }
    }
}
