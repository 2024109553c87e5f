/*
 * Axis-aligned latitude/longitude box held as a south-west and a north-east GeoPoint, where a west
 * longitude greater than the east one marks a box crossing the antimeridian. Measurements convert
 * degree spans to meters through GeoUtils, using the middle latitude for east-west distances.
 * contains, intersects and subtract build on each other: intersects probes edge points with
 * contains, and subtract uses both before cutting the remaining area into up to four strips.
 * Operations that change the extent return new instances, except expand with zero, which returns
 * this object.
 */
package geo.model;

import androidx.annotation.NonNull;

import app.geo.calc.GeoUtils;

/**
 * Definiert eine achsparallele Bounding Box.
 */
public class GeoBounds {

    private GeoPoint southWest;
    private GeoPoint northEast;


    /**
     * Each corner passes through GeoPoint's checking constructor, which rejects NaN and adjusts
     * the values through GeoUtils.
     */
    public GeoBounds(final double south, final double west, final double north, final double east) {
        this.southWest = new GeoPoint(south, west);
        this.northEast = new GeoPoint(north, east);
    }

    public GeoBounds(final GeoLocation southWest, final GeoLocation northEast) {
        // fromLocation reuses GeoPoint arguments as they are, so this box may share its corner
        // objects with the caller.
        this.southWest = GeoPoint.fromLocation(southWest);
        this.northEast = GeoPoint.fromLocation(northEast);
    }


    /**
     * The area covered by this bound in square meters.
     */
    public double area() {
        double widthInMeters = getWidthAtCenter();
        // Height in meters from the latitude span, times the east-west width measured at the
        // middle latitude.
        return GeoUtils.degreesToMeters(getLatSpan()) * widthInMeters;
    }

    public GeoPoint getCenter() {
        double lat = (northEast.getLat() + southWest.getLat()) * 0.5;
        double lon = (northEast.getLon() + southWest.getLon()) * 0.5;
        // For a box crossing the antimeridian, e.g. west 170 and east -170, the plain average is
        // 0, so 180 is added to put the centre at 180.
        if (southWest.getLon() > northEast.getLon()) {
            lon += 180;
        }
        return new GeoPoint(lat, lon);
    }

    @Override
    public GeoBounds clone() {
        // Copies both corners into fresh GeoPoints, so the clone shares no corner objects with
        // this box.
        return new GeoBounds(
            new GeoPoint(southWest.getLat(), southWest.getLon()),
            new GeoPoint(northEast.getLat(), northEast.getLon())
        );
    }

    /**
     * Returns true if the point lies within or on the border of this bounding box.
     */
    public boolean contains(GeoLocation point) {
        // The latitude test includes both borders.
        boolean inLatInterval = southWest.getLat() <= point.getLat() && northEast.getLat() >= point.getLat();
        boolean inLonInterval;

        // normal case
        if (southWest.getLon() <= northEast.getLon()) {
            inLonInterval = southWest.getLon() <= point.getLon() && northEast.getLon() >= point.getLon();
        }
        // inverse case
        else {
            // The box crosses the antimeridian: with west 170 and east -170, a point at 175
            // matches the first range and a point at -175 matches the second.
            inLonInterval = southWest.getLon() <= point.getLon() && point.getLon() <= 180
                    || -180 <= point.getLon() && point.getLon() <= northEast.getLon();
        }

        return inLatInterval && inLonInterval;
    }

    /**
     * Extends this bounding box by the given amount in meters. If the extend value is zero, this bounds instance is
     * returned without modifications. If the extend value is less than zero an {@link IllegalArgumentException} will
     * be raised.
     */
    @NonNull
    public GeoBounds expand(final double extendInMeters) {
        // This is an exact zero test; tiny positive values still build a new box.
        if (extendInMeters == 0) {
            return this;
        }

        if (extendInMeters < 0) {
            throw new IllegalArgumentException("extend operation does not accept negative values");
        }

        // The latitude offset in degrees depends only on the distance, while the longitude offset
        // also depends on latitude, taken here as the box's middle latitude.
        double latDegreesDiff = GeoUtils.metersToDegrees(extendInMeters);
        double lonDegreesDiff = GeoUtils.metersToLongitudeDegrees(extendInMeters, (southWest.getLat() + northEast.getLat()) * 0.5);

        GeoPoint newSouthWest = new GeoPoint(southWest.getLat() - latDegreesDiff, southWest.getLon() - lonDegreesDiff);
        GeoPoint newNorthEast = new GeoPoint(northEast.getLat() + latDegreesDiff, northEast.getLon() + lonDegreesDiff);

        // The corners pass through the GeoPoint constructor, so the widened coordinates are
        // adjusted by its GeoUtils calls rather than stored raw.
        return new GeoBounds(newSouthWest, newNorthEast);

    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof GeoBounds)) {
            return false;
        }
        GeoBounds other = (GeoBounds) obj;
        // GeoPoint equality compares exact bit patterns, so boxes that differ only by rounding
        // error are unequal; hashCode below combines the same two corners consistently.
        if (!northEast.equals(other.northEast)) {
            return false;
        }
        if (!southWest.equals(other.southWest)) {
            return false;
        }

        return true;
    }

    public double getNorth() {
        return northEast.getLat();
    }

    public double getSouth() {
        return southWest.getLat();
    }

    public double getEast() {
        return northEast.getLon();
    }

    @Override
    public int hashCode() {
        int result = 31 + northEast.hashCode();
        result = 31 * result + southWest.hashCode();

        return result;
    }

    public double getWest() {
        return southWest.getLon();
    }

    public GeoPoint getNorthEast() {
        return northEast;
    }

    public GeoPoint getSouthWest() {
        return southWest;
    }

    public double getLatSpan() {
        return northEast.getLat() - southWest.getLat();
    }

    public double getHeight() {
        return GeoUtils.degreesToMeters(getLatSpan());
    }

    public boolean isEmpty() {
        // A zero span counts as empty, so a box collapsed to a line or a point is empty.
        return getLonSpan() <= 0 || getLatSpan() <= 0;
    }

    /**
     * The longitude part probes edge points. With this box spanning longitudes 0 to 10 and that
     * box 5 to 15, that box's west edge lies inside this box, giving true. With that box at 12 to
     * 15, neither west edge lies in the other box, giving false. Using each box's own south
     * latitude means the latitude part of contains always passes.
     */
    public boolean intersects(GeoBounds that) {
        // True when the latitude and longitude intervals of both boxes overlap, borders included.
        return this.getSouth() <= that.getNorth() && that.getSouth() <= this.getNorth()
                && (this.contains(new GeoPoint(this.getSouth(), that.getWest()))
                || that.contains(new GeoPoint(that.getSouth(), this.getWest())));
    }

    /**
     * Subtrahiert this minus subtractor.
     */
    public GeoBounds[] subtract(GeoBounds subtractor) {
        // The slots are fixed: 0 east, 1 north, 2 west, 3 south. Absent pieces stay null, so
        // callers must skip nulls.
        GeoBounds[] resultBounds = new GeoBounds[4];

        // Both corners inside the subtractor means nothing remains, so all four slots stay null.
        if (subtractor.contains(this.southWest) && subtractor.contains(this.northEast)) {
            return resultBounds;
        }

        if (!intersects(subtractor)) {
            // With no overlap the whole box remains, and it is returned as a copy in slot 0.
            resultBounds[0] = clone();
            return resultBounds;
        }

        // east of 'subtractor'
        if (this.getEast() > subtractor.getEast()) {
            if (this.getWest() < subtractor.getEast()) {
                // East and west strips are limited to the shared latitude range, while north and
                // south strips span this box's full width, so the corners are not covered twice.
                // Example: a box of 0..10 by 0..10 minus 2..8 by 2..8 gives east lat 2..8 lon
                // 8..10, north lat 8..10 lon 0..10, west lat 2..8 lon 0..2, and south lat 0..2 lon
                // 0..10.
                resultBounds[0] = new GeoBounds(
                        Math.max(this.getSouth(), subtractor.getSouth()),
                        subtractor.getEast(),
                        Math.min(this.getNorth(), subtractor.getNorth()),
                        this.getEast()
                );
            }
        }

        // north of 'subtractor'
        if (this.getNorth() > subtractor.getNorth()) {
            if (this.getSouth() < subtractor.getNorth()) {
                resultBounds[1] = new GeoBounds(
                        subtractor.getNorth(),
                        this.getWest(),
                        this.getNorth(),
                        this.getEast()
                );
            }
        }

        // west of 'subtractor'
        if (this.getWest() < subtractor.getWest()) {
            if (this.getEast() > subtractor.getWest()) {
                resultBounds[2] = new GeoBounds(
                        Math.max(this.getSouth(), subtractor.getSouth()),
                        this.getWest(),
                        Math.min(this.getNorth(), subtractor.getNorth()),
                        subtractor.getWest()
                );
            }
        }

        // south of 'subtractor'
        if (this.getSouth() < subtractor.getSouth()) {
            if (this.getNorth() > subtractor.getSouth()) {
                resultBounds[3] = new GeoBounds(
                        this.getSouth(),
                        this.getWest(),
                        subtractor.getSouth(),
                        this.getEast()
                );
            }
        }

        return resultBounds;
    }

    public double getLonSpan() {
        double spanDegrees = northEast.getLon() - southWest.getLon();
        // Spans above 180 degrees are folded: west -170 and east 170 give 340, which is reported
        // as 20.
        spanDegrees = spanDegrees > 180 ? 360 - spanDegrees : spanDegrees;

        return GeoUtils.normalizeLongitude(spanDegrees);
    }

    public double getWidthAtCenter() {
        // Converts the longitude span to meters at the box's middle latitude.
        return GeoUtils.longitudeDegreesToMeters(getLonSpan(), (northEast.getLat() + southWest.getLat()) * 0.5);
    }

    @Override
    public String toString() {
        return "SW: " + southWest.getLat() + ", " + southWest.getLon() + " - NE: " + northEast.getLat() + ", " + northEast.getLon();
    }

}
