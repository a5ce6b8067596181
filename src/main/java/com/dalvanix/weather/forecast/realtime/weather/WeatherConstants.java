/*
 * Holds process-wide static state shared by the app's screens. Forecast fragments add themselves
 * to the Registry objects, and the setting listeners at the end turn a change into a dispatch that
 * calls one BaseWeatherFragment method on every registered screen. A registry keeps strong
 * references for the life of the process, so screens must unregister when they go away.
 */
package com.dalvanix.weather.forecast.realtime.weather;

import android.view.View;

import com.dalvanix.weather.forecast.realtime.fragments.BaseWeatherFragment;
import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's shared state: the ads shown across screens, a few flags and constants, and the
 * registries through which a setting's change reaches every open forecast screen.
 */
public class WeatherConstants {
    public static final String APP_VERSION_PREFIX = "v";
    public static final String FEEDBACK_EMAIL = "feedback@example.com";
    public static final String bannerId = "banner";
    public static final int dailyListType = 0;
    public static final int hourlyListType = 1;

    public static AdView topAd;
    public static AdView bottomAd;
    public static AdView sideAd;
    public static View nativeAdView;
    public static Object exitAppConfig;
    public static boolean lockScreenPrompted;
    public static int listScreenCount;

    /**
     * The forecast screens registered for one kind of change.
     */
    public static class Registry {
        /**
         * CopyOnWriteArrayList lets a screen register or unregister from inside its own callback.
         * dispatch iterates a snapshot, so it neither throws nor sees that change until the next
         * dispatch.
         */
        private final List<BaseWeatherFragment> fragments = new CopyOnWriteArrayList<>();

        public void register(BaseWeatherFragment fragment) {
            // Duplicates are detected by equals, so a screen that registers twice is still called
            // once per dispatch, and one unregister removes it.
            if (!fragments.contains(fragment)) {
                fragments.add(fragment);
            }
        }

        public void unregister(BaseWeatherFragment fragment) {
            fragments.remove(fragment);
        }

        /**
         * This method is package-private, so outside this package a registry can only be joined or
         * left. Calls are triggered only by reload, refreshTime, update and the listeners below.
         */
        void dispatch(Callback callback) {
            for (BaseWeatherFragment fragment : fragments) {
                callback.on(fragment);
            }
        }
    }

    interface Callback {
        void on(BaseWeatherFragment fragment);
    }

    /**
     * Temperature unit changes: the screens redraw their temperatures.
     */
    public static class DailyLoader extends Registry {
        public void reload() {
            dispatch(BaseWeatherFragment::onTemperatureUnitChanged);
        }
    }

    /**
     * Clock changes: reload() for the 12/24-hour switch, refreshTime() for each minute.
     */
    public static class CurrentLoader extends Registry {
        public void reload() {
            dispatch(BaseWeatherFragment::onTimeFormatChanged);
        }

        public void refreshTime() {
            dispatch(BaseWeatherFragment::onTimeTick);
        }
    }

    /**
     * The "hide background image" switch: the screens in view set their background again (of the
     * home pager's pages, only the one shown, or a page beside it would set its own picture).
     */
    public static class Updater extends Registry {
        public void update() {
            dispatch(fragment -> {
                // Screens not marked visible are skipped, not deferred, and get no later call from
                // here.
                if (fragment.getUserVisibleHint()) {
                    fragment.onBackgroundSettingChanged();
                }
            });
        }
    }

    public static final DailyLoader DailyWeatherLoader = new DailyLoader();
    public static final Registry HourlyWeatherLoader = new Registry();
    public static final CurrentLoader CurrentWeatherLoader = new CurrentLoader();
    public static final Registry AlertLoader = new Registry();
    public static final Updater BackgroundUpdater = new Updater();
    public static final Registry AirQualityLoader = new Registry();

    public interface SettingListener {
        void onSettingChanged();
    }

    public interface DateTimeListener extends SettingListener {
        void onTimeFormatChanged();
    }

    /**
     * Told by the unit settings dialog after each setting is stored; each hands the change on to
     * the registered screens.
     */
    public static SettingListener temperatureListener = DailyWeatherLoader::reload;
    /**
     * Time-format changes go to CurrentWeatherLoader's screens, while date-format changes go to
     * DailyWeatherLoader's. A screen must be in both registries to receive both.
     */
    public static DateTimeListener dateTimeListener = new DateTimeListener() {
        @Override
        public void onTimeFormatChanged() {
            CurrentWeatherLoader.reload();
        }

        @Override
        public void onSettingChanged() {
            DailyWeatherLoader.dispatch(BaseWeatherFragment::onDateFormatChanged);
        }
    };
    /**
     * Wind, pressure and precipitation changes all reach only the screens registered in
     * DailyWeatherLoader.
     */
    public static SettingListener windSpeedListener = () -> DailyWeatherLoader.dispatch(BaseWeatherFragment::onWindSpeedUnitChanged);
    public static SettingListener pressureListener = () -> DailyWeatherLoader.dispatch(BaseWeatherFragment::onPressureUnitChanged);
    public static SettingListener precipitationListener = () -> DailyWeatherLoader.dispatch(BaseWeatherFragment::onPrecipitationUnitChanged);
}
