package app.schedule.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deployment.Named;
import app.measurement.deployment.Deployment;
import app.measurement.signal.Measurement2;
import geo.model.GeoPoint;
import melbetix.status.EventStatus;

import java.util.Date;
import java.util.List;

/**
 * Deployment ranges use java.util.Date, while measurements carry the generic DT.
 */
public interface DateSource<DT> {

    @Nullable
    Deployment getDeployment(int position);

    @NonNull
    List<? extends Deployment> findDeployments(int position, Date startDate, Date endDate);

    @NonNull
    List<? extends Deployment> listDeployments(int position);

    @NonNull
    List<? extends Deployment> getDeploymentsBetween(int position,
                                                     Date date, Date date2);

    /**
     * The list is non-null; its second type argument is left open.
     */
    @NonNull
    List<? extends Measurement2<DT, ?>> getMeasurements(int position);

    void updateDeployment(int position, String start, EventStatus end, Named date);

    void setLocation(int position, GeoPoint geoPoint);

    /**
     * Annotated non-null, whereas getDeployment and getLastDeployment may return null.
     */
    @NonNull
    Deployment addDeployment(int position, GeoPoint location, Date date, String deviceId, EventStatus status);

    void setOrder(int position, int position2);

    @Nullable
    Deployment getLastDeployment(int position);
}
