// Stand-in for a Dark-Sky-style weather forecast API in its "us" units (°F, mph, inches/hour, mbar,
// epoch seconds, fractions 0-1). Every value is computed from latitude, longitude and time by a
// plain model (latitude, season and hour of day for temperature, smooth sine waves for clouds, rain
// and wind, a solar-declination formula for the sun); no real weather data.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class Forecast {
    private static final double YEAR_DAYS = 365.2422;

    private Forecast() {
    }

    /** GET /forecast/{lat},{lng} (now) and /forecast/{lat},{lng},{timeSec} (that local day). */
    static void handle(HttpExchange ex) throws IOException {
        // Dark Sky expects the API key as a path segment before the location,
        // /forecast/{key}/{lat},{lng}. This stub reads no key, so the text right after /forecast/
        // must already be the latitude; a key in that place fails to parse and gives the 400
        // answer.
        String[] parts = ex.getRequestURI().getPath().substring("/forecast/".length()).split(",");
        double lat, lng;
        long time;
        try {
            lat = Double.parseDouble(parts[0]);
            lng = Double.parseDouble(parts[1]);
            time = parts.length > 2 ? Long.parseLong(parts[2].trim()) : System.currentTimeMillis() / 1000;
        } catch (RuntimeException e) {
            StandInServers.json(ex, 400, StandInServers.error(400, "The given location or time is invalid."));
            return;
        }
        if (parts.length > 3 || !(Math.abs(lat) <= 90) || !(Math.abs(lng) <= 180)) {
            StandInServers.json(ex, 400, StandInServers.error(400, "The given location is invalid."));
            return;
        }
        String zone = zoneId(lat, lng);
        double offset = TimeZone.getTimeZone(zone).getOffset(time * 1000) / 3600000.0;
        long off = Math.round(offset * 3600);
        long midnight = time - Math.floorMod(time + off, 86400L);
        boolean now = parts.length == 2;
        long firstHour = now ? time - Math.floorMod(time + off, 3600L) : midnight;

        // Dark Sky takes units, exclude and lang query parameters, but this stub never reads the
        // query string. Its answers are always in us units with all three blocks present, and it
        // never writes the real service's flags object or its minutely and alerts blocks.
        JsonObject root = new JsonObject();
        root.addProperty("latitude", lat);
        root.addProperty("longitude", lng);
        root.addProperty("timezone", zone);
        root.addProperty("offset", offset == Math.rint(offset) ? (Number) (int) offset : offset);
        root.add("currently", at(lat, lng, time).json());
        List<Weather> hourly = new ArrayList<>();
        for (int i = 0; i < (now ? 49 : 24); i++) {
            hourly.add(at(lat, lng, firstHour + i * 3600L));
        }
        root.add("hourly", block(hourly, null));
        List<Weather> days = new ArrayList<>();
        List<JsonObject> dayJson = new ArrayList<>();
        for (int d = 0; d < (now ? 8 : 1); d++) {
            Weather day = day(lat, lng, midnight + d * 86400L, off);
            days.add(day);
            dayJson.add(day.extra);
        }
        root.add("daily", block(days, dayJson));
        StandInServers.json(ex, 200, root);
    }

    /** The table place's zone within 50 km of it, else the longitude's whole-hour Etc zone. */
    static String zoneId(double lat, double lng) {
        Places.Place p = Places.nearest(lat, lng);
        if (Places.km(lat, lng, p) <= 50) {
            return p.zone;
        }
        int hours = (int) Math.round(lng / 15);
        return hours == 0 ? "UTC" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours);
    }

    /** A smooth value in -1..1 that drifts over hours and days and differs from place to place. */
    private static double wave(int k, double lat, double lng, double hours) {
        return (Math.sin(hours / 9.7 + lat * 0.31 + lng * 0.17 + k * 1.3)
                + Math.sin(hours / 23.3 - lat * 0.13 + lng * 0.29 + k * 2.9)
                + Math.sin(hours / 61.1 + lat * 0.23 - lng * 0.11 + k * 4.1)) / 3;
    }

    /** Angle of the year (0 at 1 January 00:00 UTC). */
    private static double yearAngle(long t) {
        double days = t / 86400.0 - 10957; // days since 2000-01-01
        return 2 * Math.PI * (days / YEAR_DAYS - Math.floor(days / YEAR_DAYS));
    }

    /** Solar declination in radians. */
    private static double declination(long t) {
        return Math.toRadians(-23.44) * Math.cos(yearAngle(t) + 2 * Math.PI * 10 / YEAR_DAYS);
    }

    /** The weather at one instant. */
    static Weather at(double lat, double lng, long t) {
        double hours = t / 3600.0, phi = Math.toRadians(lat), decl = declination(t);
        double hourAngle = Math.toRadians(15 * (Math.floorMod(t, 86400L) / 3600.0 + lng / 15 - 12));
        double sinSun = Math.sin(phi) * Math.sin(decl) + Math.cos(phi) * Math.cos(decl) * Math.cos(hourAngle);
        double solarHour = Math.floorMod(t, 86400L) / 3600.0 + lng / 15;
        Weather w = new Weather();
        w.time = t;
        w.cloudCover = clamp(0.45 + 0.8 * wave(1, lat, lng, hours), 0, 1);
        double season = Math.signum(lat) * Math.cos(yearAngle(t) - 2 * Math.PI * 199 / YEAR_DAYS);
        double celsius = 27 - 0.0055 * lat * lat + 0.2 * Math.abs(lat) * season
                + (4.5 - 2.5 * w.cloudCover) * Math.sin(2 * Math.PI * (solarHour - 9) / 24) + 3 * wave(2, lat, lng, hours);
        w.temperature = celsius * 9 / 5 + 32;
        w.humidity = clamp(0.62 + 0.25 * wave(3, lat, lng, hours) + 0.2 * (w.cloudCover - 0.5), 0.1, 1);
        w.precipProbability = clamp((w.cloudCover - 0.6) * 2.5 * (0.6 + 0.4 * wave(4, lat, lng, hours)), 0, 1);
        w.precipIntensity = round(w.precipProbability > 0.35 ? (w.precipProbability - 0.35) * 0.3 : 0, 4);
        w.windSpeed = Math.max(0, 6 + 0.08 * Math.abs(lat) + 9 * wave(5, lat, lng, hours));
        w.windBearing = Math.floorMod(Math.round(200 + 160 * wave(6, lat, lng, hours) + lng), 360L);
        w.pressure = 1013 + 12 * wave(7, lat, lng, hours) - 10 * (w.cloudCover - 0.5);
        w.ozone = 290 + 0.6 * Math.abs(lat) + 30 * wave(8, lat, lng, hours);
        // Dew point (Magnus formula) and apparent temperature (Steadman), both worked in °C and m/s.
        double g = Math.log(w.humidity) + 17.62 * celsius / (243.12 + celsius);
        w.dewPoint = 243.12 * g / (17.62 - g) * 9 / 5 + 32;
        double vapour = w.humidity * 6.105 * Math.exp(17.27 * celsius / (237.7 + celsius));
        w.apparentTemperature = (celsius + 0.33 * vapour - 0.7 * w.windSpeed * 0.44704 - 4) * 9 / 5 + 32;
        w.uvIndex = sinSun > 0 ? Math.round(12.5 * Math.pow(sinSun, 2.5) * (1 - 0.7 * w.cloudCover)) : 0;
        w.visibility = Math.max(0.2, 10 - 30 * w.precipIntensity - (w.humidity > 0.95 ? 8 : 0));
        w.precipType = precipType(w.precipIntensity, w.temperature);
        w.classify(sinSun > 0);
        return w;
    }

    private static String precipType(double intensity, double fahrenheit) {
        return intensity <= 0 ? null : fahrenheit <= 30 ? "snow" : fahrenheit <= 36 ? "sleet" : "rain";
    }

    /** One local day (from its midnight): the 24 hours summed up, with sun and moon. */
    static Weather day(double lat, double lng, long midnight, long off) {
        List<Weather> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(at(lat, lng, midnight + i * 3600L));
        }
        Weather d = new Weather(), noon = hours.get(12);
        d.time = midnight;
        double min = 999, max = -999, appMin = 999, appMax = -999;
        for (Weather h : hours) {
            min = Math.min(min, h.temperature);
            max = Math.max(max, h.temperature);
            appMin = Math.min(appMin, h.apparentTemperature);
            appMax = Math.max(appMax, h.apparentTemperature);
            d.precipIntensity += h.precipIntensity / 24;
            d.precipProbability = Math.max(d.precipProbability, h.precipProbability);
            d.dewPoint += h.dewPoint / 24;
            d.humidity += h.humidity / 24;
            d.pressure += h.pressure / 24;
            d.windSpeed += h.windSpeed / 24;
            d.cloudCover += h.cloudCover / 24;
            d.uvIndex = Math.max(d.uvIndex, h.uvIndex);
            d.visibility += h.visibility / 24;
            d.ozone += h.ozone / 24;
        }
        d.temperature = max;
        d.windBearing = noon.windBearing;
        d.precipIntensity = round(d.precipIntensity, 4);
        d.precipType = precipType(d.precipIntensity, (min + max) / 2);
        d.classify(true);

        // Sunrise and sunset from the solar declination, with the usual -0.833° for refraction.
        double phi = Math.toRadians(lat), decl = declination(midnight + 43200);
        double cosW = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
        double halfDay = Math.toDegrees(Math.acos(clamp(cosW, -1, 1))) / 15;
        double noonHour = 12 - lng / 15 + off / 3600.0;
        double lunations = (midnight + 43200 - 947182440) / 86400.0 / 29.530588853; // from the new moon of 6 Jan 2000
        // The daily point has fewer fields than Dark Sky's, which also include temperatureHigh,
        // temperatureLow and precipIntensityMax, among others.
        JsonObject o = d.extra = new JsonObject();
        o.addProperty("time", midnight);
        o.addProperty("summary", d.summary);
        o.addProperty("icon", d.icon);
        o.addProperty("sunriseTime", midnight + Math.round((noonHour - halfDay) * 3600));
        o.addProperty("sunsetTime", midnight + Math.round((noonHour + halfDay) * 3600));
        o.addProperty("moonPhase", round(lunations - Math.floor(lunations), 2));
        o.addProperty("precipIntensity", round(d.precipIntensity, 4));
        o.addProperty("precipProbability", round(d.precipProbability, 2));
        if (d.precipType != null) {
            o.addProperty("precipType", d.precipType);
        }
        o.addProperty("temperatureMin", round(min, 2));
        o.addProperty("temperatureMax", round(max, 2));
        o.addProperty("apparentTemperatureMin", round(appMin, 2));
        o.addProperty("apparentTemperatureMax", round(appMax, 2));
        d.addCommon(o);
        return d;
    }

    /** A data block: the most frequent icon with its first summary, and the points. */
    private static JsonObject block(List<Weather> points, List<JsonObject> json) {
        Map<String, Integer> counts = new HashMap<>();
        Weather top = points.get(0);
        JsonArray data = new JsonArray();
        for (int i = 0; i < points.size(); i++) {
            Weather w = points.get(i);
            counts.merge(w.icon, 1, Integer::sum);
            if (counts.get(w.icon) > counts.get(top.icon)) {
                top = w;
            }
            data.add(json == null ? w.json() : json.get(i));
        }
        JsonObject o = new JsonObject();
        // Dark Sky gives each block its own summary sentence for the whole span. This stub instead
        // reuses the short summary of the point whose icon comes up most often.
        o.addProperty("summary", top.summary);
        o.addProperty("icon", top.icon);
        o.add("data", data);
        return o;
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static double round(double v, int digits) {
        double f = Math.pow(10, digits);
        return Math.round(v * f) / f;
    }

    static final class Weather {
        long time, windBearing, uvIndex;
        String summary, icon, precipType;
        double precipIntensity, precipProbability, temperature, apparentTemperature, dewPoint, humidity,
                pressure, windSpeed, cloudCover, visibility, ozone;
        JsonObject extra;

        void classify(boolean daytime) {
            String part = daytime ? "-day" : "-night";
            if (precipType != null) {
                icon = precipType;
                summary = precipType.equals("snow") ? (precipIntensity < 0.04 ? "Light Snow" : "Snow")
                        : precipType.equals("sleet") ? "Sleet"
                        : precipIntensity < 0.02 ? "Drizzle" : precipIntensity < 0.04 ? "Light Rain"
                        : precipIntensity < 0.15 ? "Rain" : "Heavy Rain";
            } else if (visibility < 2) {
                icon = "fog";
                summary = "Foggy";
            } else if (windSpeed >= 18) {
                icon = "wind";
                summary = "Windy";
            } else if (cloudCover >= 0.9) {
                icon = "cloudy";
                summary = "Overcast";
            } else if (cloudCover >= 0.4) {
                icon = "partly-cloudy" + part;
                summary = cloudCover >= 0.75 ? "Mostly Cloudy" : "Partly Cloudy";
            } else {
                icon = "clear" + part;
                summary = humidity >= 0.85 && temperature >= 75 ? "Humid" : "Clear";
            }
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("time", time);
            o.addProperty("summary", summary);
            o.addProperty("icon", icon);
            o.addProperty("precipIntensity", round(precipIntensity, 4));
            o.addProperty("precipProbability", round(precipProbability, 2));
            if (precipType != null) {
                o.addProperty("precipType", precipType);
            }
            o.addProperty("temperature", round(temperature, 2));
            o.addProperty("apparentTemperature", round(apparentTemperature, 2));
            addCommon(o);
            o.addProperty("visibility", round(visibility, 2));
            return o;
        }

        void addCommon(JsonObject o) {
            o.addProperty("dewPoint", round(dewPoint, 2));
            o.addProperty("humidity", round(humidity, 2));
            o.addProperty("pressure", round(pressure, 1));
            o.addProperty("windSpeed", round(windSpeed, 2));
            o.addProperty("windBearing", windBearing);
            o.addProperty("cloudCover", round(cloudCover, 2));
            o.addProperty("uvIndex", uvIndex);
            o.addProperty("ozone", round(ozone, 1));
        }
    }
}
