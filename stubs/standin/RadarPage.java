// Stand-in for the radar web page: a plain HTML page with no map or tiles (a radar renderer is not
// rebuilt) that shows the place, the radar type, the size and the times it was given, and defines
// the script entry point setRadarOverlay(timeList, overlay) that the app calls to change them.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

final class RadarPage {
    private static final Gson GSON = new Gson(); // escapes <, > and & in script strings

    private RadarPage() {
    }

    /** GET /radar?lat=&lng=&type=&width=&height=[&times=]. */
    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServers.query(ex);
        double lat, lng, width, height;
        try {
            lat = Double.parseDouble(q.getOrDefault("lat", "0"));
            lng = Double.parseDouble(q.getOrDefault("lng", "0"));
            width = Double.parseDouble(q.getOrDefault("width", "0"));
            height = Double.parseDouble(q.getOrDefault("height", "0"));
        } catch (NumberFormatException e) {
            StandInServers.send(ex, 400, "text/plain; charset=UTF-8", "Bad lat, lng, width or height");
            return;
        }
        // Unlike a radar page centred on the exact point, the heading names the nearest table
        // city; missing lat and lng default to 0, which gives Lagos.
        Places.Place place = Places.nearest(lat, lng);
        // Without a positive width and height the box gets no fixed size, though the Size line
        // still prints the numbers given, such as 0 × 0.
        String box = width > 0 && height > 0 ? String.format(Locale.ROOT, "width:%.0fpx;height:%.0fpx;", width, height) : "";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Radar</title>"
                + "<style>body{margin:0;font:14px sans-serif;color:#fff;background:#1d3b53}"
                + "#radar{box-sizing:border-box;padding:12px;border:2px solid #7fb3d5;overflow:auto;" + box + "}</style>"
                + "</head><body><div id=\"radar\">"
                + "<h3>" + place.formatted() + "</h3>"
                + String.format(Locale.ROOT, "<div>%.4f, %.4f</div>", lat, lng)
                + "<div>Radar: <b id=\"type\"></b></div>"
                + String.format(Locale.ROOT, "<div>Size: %.0f &times; %.0f</div>", width, height)
                + "<div>Times:</div><ul id=\"times\"></ul></div>"
                + "<script>\n"
                + "function setRadarOverlay(timeList, overlay) {\n"
                + "  var t = timeList == null ? '' : timeList;\n"
                + "  if (!Array.isArray(t)) {\n"
                + "    t = String(t).trim();\n"
                + "    t = t.charAt(0) === '[' ? JSON.parse(t) : (t ? t.split(',') : []);\n"
                + "  }\n"
                + "  document.getElementById('type').textContent = overlay == null ? '' : String(overlay);\n"
                + "  var list = document.getElementById('times');\n"
                + "  list.innerHTML = '';\n"
                + "  t.forEach(function (s) {\n"
                + "    var li = document.createElement('li'), n = Number(String(s).trim());\n"
                + "    li.textContent = isFinite(n) ? new Date(n * 1000).toISOString().substring(0, 16).replace('T', ' ') + ' UTC' : String(s);\n"
                + "    list.appendChild(li);\n"
                + "  });\n"
                + "}\n"
                + "setRadarOverlay(" + GSON.toJson(q.getOrDefault("times", "")) + ", " + GSON.toJson(q.getOrDefault("type", "")) + ");\n"
                + "</script></body></html>";
        StandInServers.send(ex, 200, "text/html; charset=UTF-8", html);
    }
}
