package geo.model;

import java.util.Comparator;

/**
 * Coordinates are in degrees; GeoPoint, one implementation, clamps latitude and normalizes
 * longitude.
 */
public interface GeoLocation {

    double getLat();
    double getLon();

    /**
     * A comparator that compares two geo locations by latitude. Since this comparator doesn't use longitude
     * information, it can yield unexpected results if used for ordering geo locations.
     */
    Comparator<GeoLocation> LAT_ORDER = new Comparator<GeoLocation>() {
        // Double.compare puts NaN last and -0.0 before 0.0, unlike the < operator.
        @Override
        public int compare(GeoLocation a, GeoLocation b) {
            return Double.compare(a.getLat(), b.getLat());
        }
    };

    /**
     * A comparator that compares two geo locations by longitude. Since this comparator doesn't use latitude
     * information, it can yield unexpected results if used for ordering geo locations.
     */
    Comparator<GeoLocation> LON_ORDER = new Comparator<GeoLocation>() {
        // Same ordering rules as LAT_ORDER: NaN last, -0.0 before 0.0.
        @Override
        public int compare(GeoLocation a, GeoLocation b) {
            return Double.compare(a.getLon(), b.getLon());
        }
    };

}
