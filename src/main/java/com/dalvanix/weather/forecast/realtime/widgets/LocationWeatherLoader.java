/*
 * Ties a widget to one entry of ApplicationModules.getAddressList through two values stored by
 * WidgetUtils: the place's address id and its list index. findPosition tries the stored id first
 * and uses the index only as a fallback, so a widget keeps its place when the list is reordered.
 * loadAddress writes back whatever it resolves. showNext and showPrevious step around the list,
 * save the new place, and broadcast an update to the provider, which can then call loadAddress and
 * loadWeather.
 */
package com.dalvanix.weather.forecast.realtime.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;

import java.util.List;

/**
 * The place a widget shows among ApplicationModules.getAddressList, moving through them, and its
 * stored weather.
 */
public class LocationWeatherLoader {

    public void showNext(Context context, int widgetId, Class providerClass) {
        move(context, widgetId, providerClass, 1);
    }

    public void showPrevious(Context context, int widgetId, Class providerClass) {
        move(context, widgetId, providerClass, -1);
    }

    /**
     * Stores the neighbouring place for the widget, then redraws the widget with a full update.
     */
    private void move(Context context, int widgetId, Class providerClass, int step) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        // With no places there is nothing to step to, and taking the modulo of a zero size below
        // would throw ArithmeticException.
        if (addresses.isEmpty()) {
            return;
        }
        int position = findPosition(context, addresses, WidgetUtils.getAddressIndex(context, widgetId), widgetId);
        // Wraps around in both directions. With 3 places, position 2 plus 1 gives (2+1+3)%3 = 0,
        // and position 0 minus 1 gives (0-1+3)%3 = 2. Adding the size first keeps the sum from
        // going negative.
        position = (position + step + addresses.size()) % addresses.size();
        // Saves both the index and the id, so a later findPosition matches this place by its id
        // even if the list order changes.
        WidgetUtils.saveWidgetAddress(context, widgetId, position, ApplicationModules.getAddressId(addresses.get(position)));

        Intent intent = new Intent(context, providerClass);
        // Sends an ordinary widget update to the provider class, limited to this one widget id.
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        context.sendBroadcast(intent);
    }

    /**
     * The place with the widget's stored id, else the one at index, else the first; the found
     * place is stored for the widget. Null when there is no place.
     */
    public Address loadAddress(Context context, int index, int widgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses.isEmpty()) {
            return null;
        }
        int position = findPosition(context, addresses, index, widgetId);
        Address address = addresses.get(position);
        String addressId = ApplicationModules.getAddressId(address);
        // Writes only when the stored index or id differs from what was resolved, for example when
        // the stored id was "" or its place was removed. Repeated loads with an up-to-date record
        // therefore write nothing.
        if (position != index || !WidgetUtils.getAddressIdForWidget(context, widgetId).equals(addressId)) {
            WidgetUtils.saveWidgetAddress(context, widgetId, position, addressId);
        }
        return address;
    }

    public WeatherEntity loadWeather(Context context, Address address) {
        // Looks up the stored weather under the same address id that findPosition matches on.
        return ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
    }

    private int findPosition(Context context, List<Address> addresses, int index, int widgetId) {
        // An unset id is "", which no real address id is expected to equal, so the loop then falls
        // through to the index.
        String addressId = WidgetUtils.getAddressIdForWidget(context, widgetId);
        for (int i = 0; i < addresses.size(); i++) {
            if (addressId.equals(ApplicationModules.getAddressId(addresses.get(i)))) {
                return i;
            }
        }
        // No stored id matched, either because it is unset or because its place is gone. A stored
        // index that is still in range is kept; otherwise the first place is used.
        return index >= 0 && index < addresses.size() ? index : 0;
    }
}
