/*
 * Supplies a Fragment base for the weather screens, implementing every listener interface it
 * declares with empty methods so subclasses override only the events they react to. onCreate
 * builds a WeatherController with this fragment and registers it with six loaders held in
 * WeatherConstants; onDestroy removes it from the same six before the superclass runs. The
 * preference helpers read the 12-hour time, hidden background and Fahrenheit settings through
 * getContext, which returns BaseActivity's current context rather than the host activity.
 */
package com.dalvanix.weather.forecast.realtime.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvanix.weather.forecast.realtime.MainActivity;
import com.dalvanix.weather.forecast.realtime.activities.BaseActivity;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.network.RequestListener;
import com.dalvanix.weather.forecast.realtime.network.RequestType;
import com.dalvanix.weather.forecast.realtime.weather.WeatherConstants;
import com.dalvanix.weather.forecast.realtime.weather.controller.WeatherController;
import com.dalvanix.weather.forecast.realtime.weather.listeners.cache.CacheListener;
import com.dalvanix.weather.forecast.realtime.weather.listeners.data.DataListener;
import com.dalvanix.weather.forecast.realtime.weather.listeners.location.LocationListener;
import com.dalvanix.weather.forecast.realtime.weather.listeners.time.TimeListener;
import com.dalvanix.weather.forecast.realtime.weather.listeners.unit.UnitListener;
import com.dalvanix.weather.forecast.realtime.weather.listeners.view.ViewListener;

public class BaseWeatherFragment extends Fragment implements Response.ErrorListener,
        RequestListener,
        DataListener,
        ViewListener,
        LocationListener,
        UnitListener, TimeListener, CacheListener {

    /**
     * Built once per onCreate with this fragment as its argument.
     */
    private WeatherController presenter;
    /**
     * Captured when the fragment object is constructed, so it holds whatever instance
     * MainActivity.getInstance() returned then; subclasses use it to show a plain background when
     * their list is empty.
     */
    public MainActivity mainActivity = MainActivity.getInstance();


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loaders registered below are paired with the unregister calls in onDestroy().
        presenter = new WeatherController(this);

        //register listener
        WeatherConstants.DailyWeatherLoader.register(this);
        WeatherConstants.HourlyWeatherLoader.register(this);
        WeatherConstants.CurrentWeatherLoader.register(this);
        WeatherConstants.AlertLoader.register(this);
        WeatherConstants.BackgroundUpdater.register(this);
        WeatherConstants.AirQualityLoader.register(this);
    }

    @Override
    public void onDestroy() {
        // Removes this fragment from the six loaders registered in onCreate, before
        // super.onDestroy runs.
        WeatherConstants.DailyWeatherLoader.unregister(this);
        WeatherConstants.HourlyWeatherLoader.unregister(this);
        WeatherConstants.CurrentWeatherLoader.unregister(this);
        WeatherConstants.AlertLoader.unregister(this);
        WeatherConstants.BackgroundUpdater.unregister(this);
        WeatherConstants.AirQualityLoader.unregister(this);
        super.onDestroy();
    }


    /**
     * Empty default; subclasses that issue requests override it, as HourlyForecastFragment does to
     * parse and show hourly data.
     */
    @Override
    public void onRequestSuccess(RequestType requestType, String response, String extra) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onRequestError(RequestType requestType, int responseCode, String errorMsg) {

    }

    @Override
    public Context getContext() {
        // Subclasses cast this context to AppCompatActivity, so the current context must be an
        // instance of it.
        return BaseActivity.getCurrentContext();
    }


    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onWindSpeedUnitChanged() {

    }

    @Override
    public void onTimeTick() {

    }

    @Override
    public void onDateFormatChanged() {

    }

    @Override
    public void onPressureUnitChanged() {

    }

    @Override
    public void onBackgroundSettingChanged() {

    }

    @Override
    public void onPrecipitationUnitChanged() {

    }

    public boolean isTimeFormat12H() {
        // The setting is stored as a string, and Boolean.parseBoolean yields true only for "true"
        // in any letter case, so a null or any other value means 24-hour format.
        return Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isBackgroundImageHidden() {
        // Unlike the two other settings, this one is read through the boolean getter.
        return PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", getContext());
    }

    public boolean isFahrenheit() {
        // Same string-to-boolean rule as isTimeFormat12H: only "true" selects Fahrenheit.
        return Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
    }

    @Override
    public void onTimeFormatChanged() {

    }

    public void showToast(String msg) {
        // Uses MainActivity's current instance rather than getContext(); the duration 1 is the
        // value of Toast.LENGTH_LONG, and the empty-string prefix turns a null msg into the text
        // "null".
        Toast.makeText(MainActivity.getInstance(), "" + msg, 1).show();
    }

}
