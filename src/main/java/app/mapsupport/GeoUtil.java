/*
 * Converts between the app's GeoPoint, the mapsforge LatLong and Android Location coordinates;
 * fromLocation returns null for a null Location instead of throwing.
 */
package app.mapsupport;

import android.location.Location;

import geo.model.GeoPoint;
import org.mapsforge.core.model.LatLong;

public class GeoUtil {
    public static GeoPoint toGeoPoint(LatLong l) {
        return new GeoPoint(l.latitude, l.longitude);
    }

    public static LatLong toLatLong(GeoPoint g) {
        return new LatLong(g.getLat(), g.getLon());
    }

    public static LatLong fromLocation(Location l) {
        LatLong p = null;
        if(l != null) {
            p = new LatLong(l.getLatitude(), l.getLongitude());
        }
        return p;
    }
}
