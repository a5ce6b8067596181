// Stand-in data for the stand-in servers: a small table of real cities (region, country, position,
// time zone) used for reverse geocoding, IP location, forecast time zones and the radar page.
package standin;

final class Places {
    static final class Place {
        final String city, region, country, countryCode, zone;
        final double lat, lng;

        Place(String city, String region, String country, String countryCode, double lat, double lng, String zone) {
            this.city = city;
            this.region = region;
            this.country = country;
            this.countryCode = countryCode;
            this.lat = lat;
            this.lng = lng;
            this.zone = zone;
        }

        String formatted() {
            return city.equals(region) ? city + ", " + country : city + ", " + region + ", " + country;
        }
    }

    /** The first place answers for loopback and private caller addresses. */
    static final Place[] ALL = {
            new Place("Hanoi", "Hanoi", "Vietnam", "VN", 21.0285, 105.8542, "Asia/Ho_Chi_Minh"),
            new Place("Ho Chi Minh City", "Ho Chi Minh City", "Vietnam", "VN", 10.8231, 106.6297, "Asia/Ho_Chi_Minh"),
            new Place("Singapore", "Singapore", "Singapore", "SG", 1.3521, 103.8198, "Asia/Singapore"),
            new Place("Beijing", "Beijing", "China", "CN", 39.9042, 116.4074, "Asia/Shanghai"),
            new Place("Tokyo", "Tokyo", "Japan", "JP", 35.6762, 139.6503, "Asia/Tokyo"),
            new Place("New Delhi", "Delhi", "India", "IN", 28.6139, 77.2090, "Asia/Kolkata"),
            new Place("Sydney", "New South Wales", "Australia", "AU", -33.8688, 151.2093, "Australia/Sydney"),
            new Place("Moscow", "Moscow", "Russia", "RU", 55.7558, 37.6173, "Europe/Moscow"),
            new Place("Oslo", "Oslo", "Norway", "NO", 59.9139, 10.7522, "Europe/Oslo"),
            new Place("Berlin", "Berlin", "Germany", "DE", 52.5200, 13.4050, "Europe/Berlin"),
            new Place("Paris", "\u00CEle-de-France", "France", "FR", 48.8566, 2.3522, "Europe/Paris"),
            new Place("London", "England", "United Kingdom", "GB", 51.5074, -0.1278, "Europe/London"),
            new Place("Cairo", "Cairo Governorate", "Egypt", "EG", 30.0444, 31.2357, "Africa/Cairo"),
            new Place("Lagos", "Lagos", "Nigeria", "NG", 6.5244, 3.3792, "Africa/Lagos"),
            new Place("Nairobi", "Nairobi County", "Kenya", "KE", -1.2921, 36.8219, "Africa/Nairobi"),
            new Place("New York", "New York", "United States", "US", 40.7128, -74.0060, "America/New_York"),
            new Place("Chicago", "Illinois", "United States", "US", 41.8781, -87.6298, "America/Chicago"),
            new Place("Los Angeles", "California", "United States", "US", 34.0522, -118.2437, "America/Los_Angeles"),
            new Place("Mexico City", "Mexico City", "Mexico", "MX", 19.4326, -99.1332, "America/Mexico_City"),
            new Place("S\u00E3o Paulo", "S\u00E3o Paulo", "Brazil", "BR", -23.5505, -46.6333, "America/Sao_Paulo"),
            new Place("Buenos Aires", "Buenos Aires", "Argentina", "AR", -34.6037, -58.3816, "America/Argentina/Buenos_Aires"),
    };

    private Places() {
    }

    /**
     * Unlike a real reverse geocoder, which names the address at the coordinates, this always
     * answers with one of the table's cities, however far away. Ties keep the earlier entry
     * because the test is strict. Coordinates 0, 0 give Lagos, about 815 km off, and NaN
     * coordinates give Hanoi, since every comparison with NaN is false.
     */
    static Place nearest(double lat, double lng) {
        Place best = ALL[0];
        for (Place p : ALL) {
            if (km(lat, lng, p) < km(lat, lng, best)) {
                best = p;
            }
        }
        return best;
    }

    /** Great-circle distance in km. */
    static double km(double lat, double lng, Place p) {
        double dLat = Math.toRadians(p.lat - lat), dLng = Math.toRadians(p.lng - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(Math.min(1, a)));
    }
}
