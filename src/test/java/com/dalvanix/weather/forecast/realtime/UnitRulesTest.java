/*
 * Checks the plain converters from the forecast's own units, the unit lists behind the pickers,
 * and TimeFormatter's offsets and clock formats. It runs under Robolectric so the calls that take
 * a context get the app's resources and shared preferences.
 */
package com.dalvanix.weather.forecast.realtime;

import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.models.Precipitation;
import com.dalvanix.weather.forecast.realtime.models.Pressure;
import com.dalvanix.weather.forecast.realtime.models.WindSpeed;
import com.dalvanix.weather.forecast.realtime.utils.TimeFormatter;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The unit and time rules the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitRulesTest {

    @Test
    public void unitsConvertFromTheForecastsOwn() {
        // 212 °F is 100 °C, and -40 is the same on both scales.
        assertEquals(100, WeatherUtils.fahrenheitToCelsius(212), 1e-9);
        assertEquals(-40, WeatherUtils.fahrenheitToCelsius(-40), 1e-9);
        // 10 mph is 16.09 km/h, 4.47 m/s, 8.69 knots and 14.67 ft/s.
        assertEquals(16.09, WeatherUtils.mphToKmh(10), 0.01);
        assertEquals(4.47, WeatherUtils.mphToMs(10), 0.01);
        assertEquals(8.69, WeatherUtils.mphToKnot(10), 0.01);
        assertEquals(14.67, WeatherUtils.mphToFts(10), 0.01);
        // 1013.25 mbar, one standard atmosphere, is 760 mmHg and 29.92 inHg.
        assertEquals(760, WeatherUtils.mbarToMmHg(1013.25), 0.1);
        assertEquals(29.92, WeatherUtils.mbarToInHg(1013.25), 0.01);
        assertEquals(25.4, WeatherUtils.inchToMm(1), 1e-9);
    }

    @Test
    public void unitListsFollowThePickersRows() {
        // The order must match the picker rows, so a row's index gives the unit at that place in
        // each list.
        assertEquals(Arrays.asList("mph", "km/h", "m/s", "knots", "ft/s"), WindSpeed.getList(RuntimeEnvironment.getApplication()));
        assertEquals(Arrays.asList("mmHg", "inHg", "hPa", "mbar"), Pressure.getList(RuntimeEnvironment.getApplication()));
        assertEquals(Arrays.asList("mm", "in"), Precipitation.getList(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void timesShowAtThePlacesOffsetInTheChosenClock() {
        // The offsets are whole milliseconds in an int; 7 hours turns 12:00 into 19:00.
        long noonUtc = 1765886400000L;
        assertEquals("19:00", TimeFormatter.formatTime(noonUtc, 7 * 3600000, "HH:mm"));
        // A half-hour offset of 5.5 hours turns 12:00 into 17:30.
        assertEquals("17:30", TimeFormatter.formatTime(noonUtc, (int) (5.5 * 3600000), "HH:mm"));
        // The context form reads KEY_FORMAT_TIME_12H, stored as the string "true" or "false".
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", RuntimeEnvironment.getApplication());
        assertEquals("07:00 PM", TimeFormatter.formatTime(noonUtc, 7 * 3600000, RuntimeEnvironment.getApplication()));
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", RuntimeEnvironment.getApplication());
        assertEquals("19:00", TimeFormatter.formatTime(noonUtc, 7 * 3600000, RuntimeEnvironment.getApplication()));
    }
}
