/*
 * Deployment of a CommDevice that, beyond the read-only DeviceDeployment, lets callers set
 * coordinates, GPS quality, signal strength, temperature counters, comment, area and deploy time.
 */
package app.deployment.device.radio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deployment.Deployment;
import app.deployment.Named;
import app.deployment.device.DeviceDeployment;

public interface CommDeployment<DT> extends DeviceDeployment<CommDevice<DT>, DT> {
    void setLat(double latitude);

    void setLon(double longitude);

    void setGpsQuality(Integer gpsQuality);

    void setRssi(int rssi);

    void setOverMaxTempCount(int overCount);

    void setUnderMinTempCount(int underCount);

    void setPositionIfEmpty(String position);

    String getComment();

    /**
     * The comment must be non-null when set, although getComment carries no nullness mark.
     */
    void setComment(@NonNull String comment);

    /**
     * The device id may be null; check it before unboxing.
     */
    @Nullable
    Integer getDeviceId();

    boolean wasMovedManually();

    void setLoggerCount(Integer loggerCount);

    Named getArea();

    void setArea(@NonNull Named area);

    void setDeployTime(DT deployTime);

    boolean updateAreaByCoordinates(Deployment<?> deployment);
}
