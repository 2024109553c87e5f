/*
 * Places a device of type D at a geographic location, with collect, deploy and last-received times
 * of type DT, plus reachability, signal and GPS data.
 */
package app.deployment.device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.model.Identifiable;
import geo.model.GeoLocation;
import geo.model.GeoPoint;

// Gerät z.B. Datenlogger, Relaisgerät oder Kommunikationsgerät
public interface DeviceDeployment<D extends Device<DT>, DT> extends Identifiable, GeoLocation {
    @Nullable
    DT getCollectTime();

    @Nullable
    Picture getPicture();

    int getReachabilityCount();

    /**
     * Coordinates are non-null in both directions, so pass a GeoPoint, never null, to setCoord.
     */
    @NonNull
    GeoPoint getCoord();
    void setCoord(@NonNull GeoPoint coord);

    Integer getGpsQuality();

    D getDevice();

    DT getDeployTime();

    DT getLastDataRcvd();

    int getRssi();

    String getPosition();
    void setPosition(String newPosition);
}
