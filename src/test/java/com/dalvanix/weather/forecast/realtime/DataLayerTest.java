/*
 * Exercises WeatherPresenter and storage without any UI. The anonymous RequestListener copies the
 * response and its extra into fields, waitFor pumps the main looper until one of them is set, and
 * the first test then parses the text with WeatherUtils.parseWeather and stores it through
 * ApplicationModules. JUnit creates a fresh instance for each test, so the fields start as null
 * and 0.
 */
package com.dalvanix.weather.forecast.realtime;

import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.Location.Geometry;
import com.dalvanix.weather.forecast.realtime.models.Location.Location;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.dalvanix.weather.forecast.realtime.network.RequestListener;
import com.dalvanix.weather.forecast.realtime.network.RequestType;
import com.dalvanix.weather.forecast.realtime.network.WeatherPresenter;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A weather request goes to the forecast server, parses and is kept for its place; a failed one
 * reaches the listener's error method.
 */
public class DataLayerTest extends AppTestBase {
    /**
     * Written by the listener callbacks and read by the waitFor conditions; null or 0 means no
     * callback has arrived yet.
     */
    private String answer;
    private String key;
    private int errorCode;

    private final RequestListener listener = new RequestListener() {
        @Override
        public void onRequestSuccess(RequestType type, String response, String extra) {
            answer = response;
            key = extra;
        }

        @Override
        public void onRequestError(RequestType type, int code, String message) {
            errorCode = code;
        }
    };

    @Test
    public void weatherIsParsedAndKeptForItsPlace() {
        // The third argument comes back to the success callback as the extra, as a string, which
        // the key assertion checks.
        new WeatherPresenter(listener).requestHourlyWeather(21.03, 105.85, 1765857600L);
        waitFor(() -> answer != null);
        WeatherEntity entity = WeatherUtils.parseWeather(answer);
        assertEquals("1765857600", key);
        assertEquals(24, entity.getHourly().getData().size());
        assertEquals(1, entity.getDaily().getData().size());
        assertEquals("7", entity.getOffset());

        Address hanoi = new Address("Hanoi, Vietnam", false);
        hanoi.setGeometry(new Geometry(new Location(21.03, 105.85)));
        // Saves under getAddressId(hanoi) and reads back under the literal name, so the test holds
        // only while the address id is the address's name text.
        ApplicationModules.getInstance().saveWeatherData(app(), ApplicationModules.getAddressId(hanoi), entity);
        WeatherEntity kept = ApplicationModules.getInstance().getWeatherData(app(), "Hanoi, Vietnam");
        assertEquals(entity.getCurrently().getTemperature(), kept.getCurrently().getTemperature(), 0);
        // A place that was never saved reads back as null.
        assertNull(ApplicationModules.getInstance().getWeatherData(app(), "Oslo, Norway"));
    }

    @Test
    public void aFailedRequestReachesTheErrorMethod() {
        // The coordinates are outside valid latitude, so the server answers with an error, and the
        // listener receives the HTTP status as its code.
        new WeatherPresenter(listener).requestWeather(123, 456, 0);
        waitFor(() -> errorCode != 0);
        assertEquals(400, errorCode);
        // No success callback may arrive alongside the error.
        assertTrue(answer == null);
    }
}
