/*
 * Latitude/longitude value type in decimal degrees that can also be built from and read as
 * microdegree integers. The double constructor rejects NaN and passes values through GeoUtils
 * before storing them, while the int constructor only divides by one million. Equality and hashing
 * use the exact bit patterns of both coordinates, and isNear offers a tolerance of one
 * microdegree.
 */
package geo.model;

import androidx.annotation.NonNull;

import app.geo.calc.GeoUtils;

import java.io.Serializable;

public final class GeoPoint implements Serializable, GeoLocation {

    private double lat;
    private double lon;

    /**
     * Both literals are ints, so this uses the microdegree constructor, giving 0.0 and 0.0.
     */
    public static final GeoPoint ORIGIN = new GeoPoint(0, 0);

    /**
     * Returns a new GeoPoint instance (except the source location is already a GeoPoint). Used to transform lat/lon
     * sources to a GeoPoint instance.
     */
    @NonNull
    public static GeoPoint fromLocation(final GeoLocation source) {
        // An existing GeoPoint is returned as the same instance, not copied.
        if (source instanceof GeoPoint) {
            return (GeoPoint) source;
        }

        return new GeoPoint(source.getLat(), source.getLon());
    }

    private GeoPoint() {
        super();
    }

    public GeoPoint(final double lat, final double lon) {
        super();

        // NaN is rejected before the GeoUtils calls.
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            throw new IllegalArgumentException("Invalid coordinates: lat=" + lat + " lon=" + lon);
        }

        this.lat = GeoUtils.clampLatitude(lat);
        this.lon = GeoUtils.normalizeLongitude(lon);
    }

    /**
     * Creates a point from coordinates given in microdegrees.
     */
    public GeoPoint(final int latE6, final int lonE6) {
        super();

        // Example: 52520000 becomes 52.52; values are stored without the GeoUtils clamping or
        // normalizing.
        this.lat = latE6 / 1E6;
        this.lon = lonE6 / 1E6;
    }

    /**
     * Returns true in case of a location near (given delta) equals.
     */
    public boolean isNear(final GeoPoint other) {
        // Both axes must differ by strictly less than one microdegree.
        return Math.abs(lat - other.lat) < 0.000001
                && Math.abs(lon - other.lon) < 0.000001;
    }

    public int getLatE6() {
        // The int cast truncates toward zero: 52.5199999 gives 52519999, and -0.0000015 gives -1.
        return (int)(lat * 1e6);
    }

    public int getLonE6() {
        return (int)(lon * 1e6);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        GeoPoint other = (GeoPoint) obj;
        // The bit comparison makes 0.0 and -0.0 unequal and a NaN equal to itself, keeping equals
        // consistent with hashCode.
        if (Double.doubleToLongBits(lat) != Double.doubleToLongBits(other.lat)) {
            return false;
        }
        if (Double.doubleToLongBits(lon) != Double.doubleToLongBits(other.lon)) {
            return false;
        }

        return true;
    }

    /**
     * Returns true if both values (lat and lon) are zero.
     */
    public boolean isZero() {
        // Uses ==, so -0.0 also counts as zero even though equals treats it as distinct from 0.0.
        return lat == 0 && lon == 0;
    }

    @Override
    public String toString() {
        return "GeoCoord [lat=" + lat + ", lon=" + lon + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(lat);
        // Folds the 64-bit pattern into 32 bits with the same XOR scheme as Double.hashCode.
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lon);
        result = prime * result + (int) (temp ^ (temp >>> 32));

        return result;
    }

    /**
     * Use getLat().
     */
    @Deprecated
    public double getLatitude() {
        return lat;
    }

    @Override
    public double getLat() {
        return lat;
    }

    /**
     * Use getLon().
     */
    @Deprecated
    public double getLongitude() {
        return lon;
    }

    @Override
    public double getLon() {
        return lon;
    }

}
