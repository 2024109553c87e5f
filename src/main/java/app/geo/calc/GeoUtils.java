package app.geo.calc;

import androidx.annotation.NonNull;

import geo.model.GeoBounds;
import geo.model.GeoLocation;
import geo.model.GeoPoint;

/**
 * <p>A helper class for performing common geographic calculations.</p>
 */
public class GeoUtils {

  /**
   * Calculates a bounding box around the provided location with a radius given by the provided width.
   * @param location the geographic center of the bounding box
   * @param radius the radius in meters
   * @return the bounding box instance
   */
  @NonNull
  public static GeoBounds boundingBox(GeoLocation location, double radius) {
    // Radius is in meters. The limits are the full latitude and longitude ranges in radians.
    double MIN_LAT = Math.toRadians(-90d); // -PI/2
    double MAX_LAT = Math.toRadians(90d);  //  PI/2
    double MIN_LON = Math.toRadians(-180d); // -PI
    double MAX_LON = Math.toRadians(180d); //  PI
    // A negative radius throws; a radius of zero gives a box collapsed onto the center unless it
    // lies on a pole.
    if (radius < 0d) {
      throw new IllegalArgumentException();
    }

    // angular distance in radians on a great circle
    double angRadius = radius / 6.378137E06;

    double latCenterRad = Math.toRadians(location.getLat());
    double lonCenterRad = Math.toRadians(location.getLon());

    // Latitude extends by the angular radius alone. For example, 10000 m gives 10000 / 6378137 ≈
    // 0.00157 rad, about 0.09 degrees each way.
    double minLat = latCenterRad - angRadius;
    double maxLat = latCenterRad + angRadius;

    double minLon;
    double maxLon;
    // The comparison is strict, so a box that reaches exactly a pole takes the polar branch.
    // Meridians converge, so the longitude half-width asin(sin r / cos lat) widens as latitude
    // grows.
    if (minLat > MIN_LAT && maxLat < MAX_LAT) {
      double deltaLon = Math.asin(Math.sin(angRadius) / Math.cos(latCenterRad));
      minLon = lonCenterRad - deltaLon;
      // After wrapping past the antimeridian, minLon can exceed maxLon; callers must read such a
      // box as crossing ±180 degrees.
      if (minLon < MIN_LON) minLon += 2d * Math.PI;
      maxLon = lonCenterRad + deltaLon;
      if (maxLon > MAX_LON) maxLon -= 2d * Math.PI;
    } else {
      // a pole is within the bounding box
      minLat = Math.max(minLat, MIN_LAT);
      maxLat = Math.min(maxLat, MAX_LAT);
      // A box that spans a pole covers every longitude, so it gets the full -180 to 180 range.
      minLon = MIN_LON;
      maxLon = MAX_LON;
    }

    double minLatInDeg = Math.toDegrees(minLat);
    double maxLatInDeg = Math.toDegrees(maxLat);
    double minLonInDeg = Math.toDegrees(minLon);
    double maxLonInDeg = Math.toDegrees(maxLon);

    return new GeoBounds(new GeoPoint(minLatInDeg, minLonInDeg), new GeoPoint(maxLatInDeg, maxLonInDeg));
  }

  /**
   * Returns a pseudo midpoint between two GeoPoint objects.
   *
   * @param gp1 the first point
   * @param gp2 the second point
   * @return the pseudo midpoint
   */
  @NonNull
  public static GeoPoint midpoint(GeoPoint gp1, GeoPoint gp2) {
    // E6 values are integer microdegrees; a sum stays within int range because each value is at
    // most 180000000 in magnitude.
    int newLat = (gp1.getLatE6() + gp2.getLatE6()) / 2;
    int newLon = (gp1.getLonE6() + gp2.getLonE6()) / 2;

    // If the averaged longitude lies more than 90 degrees from the first point, use the opposite meridian instead.
    if (Math.abs(newLon - gp1.getLonE6()) > 90000000) {
      // Longitudes 170 and -170 average to 0, which is 170 degrees from the first point, so the
      // result becomes 180. Only +180 is ever added, then wrapped into range.
      newLon += 180000000;
      if (newLon > 180000000) {
        newLon -= 360000000;
      }
    }

    return new GeoPoint(newLat, newLon);
  }

  /**
   * Calculates the great-circle distance between two locations using the Haversine formula.
   * @param loc1 the first point
   * @param loc2 the second point
   * @return the distance in meters
   */
  public static double distance(@NonNull GeoLocation loc1, @NonNull GeoLocation loc2) {
    // Haversine on a sphere with the equatorial radius; identical points give 0, and one degree of
    // latitude comes out at about 111319.5 m.
    double changeInLat = Math.toRadians(loc2.getLat() - loc1.getLat());
    double changeInLon = Math.toRadians(loc2.getLon() - loc1.getLon());

    double sineOfHalfLat = Math.sin(changeInLat / 2d);
    double sineOfHalfLon = Math.sin(changeInLon / 2d);

    double h = (sineOfHalfLat * sineOfHalfLat) +
      (Math.cos(Math.toRadians(loc1.getLat())) *
       Math.cos(Math.toRadians(loc2.getLat()))) *
      (sineOfHalfLon * sineOfHalfLon);

    // The atan2 form keeps precision near antipodal points, where h approaches 1.
    return 2d * Math.atan2(Math.sqrt(h), Math.sqrt(1d-h)) * 6.378137E06;
  }

  /**
   * Returns the point on the great-circle path from a to b that lies the given distance from a.
   * @param a the starting point
   * @param b the end point
   * @param locationBegin the distance from a along the great-circle path
   * @param totalDistance the distance between a and b
   * @return the resulting point
   */
  @NonNull
  public static GeoPoint interpolate(GeoLocation a, GeoLocation b, double locationBegin, double totalDistance) {
    double latIRad = Math.toRadians(a.getLat());
    double lonIRad = Math.toRadians(a.getLon());
    double latFRad = Math.toRadians(b.getLat());
    double lonFRad = Math.toRadians(b.getLon());

    // totalDistance must be the great-circle distance from a to b on the same radius; f = 0 yields
    // a and f = 1 yields b. Zero or antipodal distances make sinD zero or nearly so, and the
    // result NaN or unreliable.
    double f = locationBegin / totalDistance;
    double d = totalDistance / 6.378137E06;
    double sinD = Math.sin(d);

    double A = Math.sin((1d - f) * d) / sinD;
    double B = Math.sin(f * d) / sinD;

    // Blends the two points as 3D unit vectors, then converts back to latitude and longitude.
    double x = A * Math.cos(latIRad) * Math.cos(lonIRad) + B * Math.cos(latFRad) * Math.cos(lonFRad);
    double y = A * Math.cos(latIRad) * Math.sin(lonIRad) + B * Math.cos(latFRad) * Math.sin(lonFRad);
    double z = A * Math.sin(latIRad) + B * Math.sin(latFRad);

    double latF = Math.atan2(z, Math.sqrt((x * x) + (y * y)));
    double lonF = Math.atan2(y, x);

    return new GeoPoint(Math.toDegrees(latF), Math.toDegrees(lonF));
  }

  /**
   * Converts the distance in meters to the distance in degrees at the given latitude.
   * @param meters the distance in meters
   * @param latitude the latitude in degrees
   * @return distance in degrees of longitude at the given latitude
   */
  public static double metersToLongitudeDegrees(double meters, double latitude) {
    // 4.007501668557849E07 is 2π × 6378137, the equatorial circumference. For example, 1000 m at
    // latitude 60 gives 1000 × 360 / 20037508 ≈ 0.018 degrees; the result grows without bound
    // toward the poles.
    double latRadius = 4.007501668557849E07 * Math.cos(Math.toRadians(latitude));
    return meters * 360d / latRadius;
  }

  /**
   * Converts the distance in degrees to the distance in meters at the given latitude.
   * @param degrees the distance in degrees
   * @param latitude the latitude in degrees
   * @return distance in meters at the given latitude
   */
  public static double longitudeDegreesToMeters(double degrees, double latitude) {
    // Inverse of metersToLongitudeDegrees; the result tends to zero near the poles.
    return (degrees / 360d) * 2d * Math.PI * 6.378137E06 * Math.cos(Math.toRadians(latitude));
  }

  /**
   * Converts a distance in meters to a distance in degrees (using the assumption that the Earth's surface is locally flat).
   * @param meters the distance in meters
   * @return distance in degrees
   */
  public static double metersToDegrees(double meters) {
    // One degree is taken as about 111319.5 m, the equatorial value, at every latitude.
    return meters * 360d / 4.007501668557849E07;
  }

  /**
   * Converts a distance in degrees to a distance in meters (using the assumption that the Earth's surface is locally flat).
   * @param degrees the distance in degrees
   * @return distance in meters
   */
  public static double degreesToMeters(double degrees) {
    // Inverse of metersToDegrees; 1 degree gives about 111319.5 m.
    return (degrees / 360d) * 2 * Math.PI * 6.378137E06;
  }

  /**
   * Clamps a latitude to the range from -90 to 90 degrees.
   * @param latitude the latitude in degrees
   * @return valid latitude in degrees
   */
  public static double clampLatitude(double latitude) {
    // NaN fails both tests and is returned unchanged.
    if (latitude > 90d) {
      latitude = 90d;
    } else if (latitude < -90d) {
      latitude = -90d;
    }
    return latitude;
  }

  /**
   * Normalizes a longitude to the range above -180 and up to 180 degrees.
   * @param longitude the longitude in degrees
   * @return valid longitude in degrees
   */
  public static double normalizeLongitude(double longitude) {
    // Input must be finite, because an infinite value never leaves these loops; NaN is returned
    // unchanged. -180 maps to 180, and 540 maps to 180.
    while (longitude <= -180d) {
      longitude += 360d;
    }
    while (longitude > 180d) {
      longitude -= 360d;
    }
    return longitude;
  }
}
