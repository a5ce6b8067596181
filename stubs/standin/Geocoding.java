// Stand-in for a Google-geocoding-style API: reverse geocoding (latlng=) answers the nearest place
// of the small table in Places, look-up by name (address=) the places whose name contains the text.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Geocoding {
    private Geocoding() {
    }

    /** GET /geocode/json?latlng={lat},{lng} or /geocode/json?address={name}. */
    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> query = StandInServers.query(ex);
        List<Places.Place> found = new ArrayList<>();
        String status = "OK";
        if (query.containsKey("latlng")) {
            String[] parts = query.get("latlng").split(",");
            try {
                // For one point, Google's reverse geocoding answers several results, from street
                // address up to country. This stub always answers one result: the nearest table
                // place, however far off it lies.
                found.add(Places.nearest(Double.parseDouble(parts[0]), Double.parseDouble(parts[1])));
            } catch (RuntimeException e) {
                status = "INVALID_REQUEST";
            }
        } else if (query.containsKey("address")) {
            String name = query.get("address").trim().toLowerCase(Locale.ROOT);
            for (Places.Place p : Places.ALL) {
                if (p.city.toLowerCase(Locale.ROOT).contains(name) || p.formatted().toLowerCase(Locale.ROOT).contains(name)) {
                    found.add(p);
                }
            }
        } else {
            status = "INVALID_REQUEST";
        }
        JsonArray results = new JsonArray();
        for (Places.Place p : found) {
            JsonArray components = new JsonArray();
            components.add(component(p.city, p.city, "locality"));
            components.add(component(p.region, p.region, "administrative_area_level_1"));
            components.add(component(p.country, p.countryCode, "country"));
            JsonObject location = new JsonObject();
            location.addProperty("lat", p.lat);
            location.addProperty("lng", p.lng);
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            // Google's results also carry place_id and types, which this stub leaves out.
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", p.formatted());
            result.add("address_components", components);
            result.add("geometry", geometry);
            results.add(result);
        }
        JsonObject root = new JsonObject();
        root.add("results", results);
        root.addProperty("status", found.isEmpty() && status.equals("OK") ? "ZERO_RESULTS" : status);
        StandInServers.json(ex, 200, root);
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        JsonObject o = new JsonObject();
        o.addProperty("long_name", longName);
        o.addProperty("short_name", shortName);
        o.add("types", types);
        return o;
    }
}
