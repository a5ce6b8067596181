// Stand-in for an IP-location API: the caller's address is placed in the small table of Places
// (loopback and private addresses at its first place, any other address at one picked from its bytes).
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.InetAddress;

final class IpLocation {
    private IpLocation() {
    }

    /** GET /ip. */
    static void handle(HttpExchange ex) throws IOException {
        InetAddress address = ex.getRemoteAddress().getAddress();
        byte[] bytes = address.getAddress();
        boolean local = address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress()
                || address.isAnyLocalAddress() || (bytes.length == 16 && (bytes[0] & 0xfe) == 0xfc);
        int hash = 0;
        for (byte b : bytes) {
            hash = hash * 31 + (b & 0xff);
        }
        Places.Place p = Places.ALL[local ? 0 : Math.floorMod(hash, Places.ALL.length)];
        JsonObject o = new JsonObject();
        o.addProperty("ip", address.getHostAddress());
        o.addProperty("city", p.city);
        o.addProperty("region", p.region);
        o.addProperty("country", p.country);
        o.addProperty("country_code", p.countryCode);
        o.addProperty("latitude", p.lat);
        o.addProperty("longitude", p.lng);
        o.addProperty("timezone", p.zone);
        StandInServers.json(ex, 200, o);
    }
}
