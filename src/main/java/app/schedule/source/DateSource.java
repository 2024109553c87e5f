/*
 * Declares event records, typed as Deployment: lookup by id or measurement, lists by project or
 * area, optionally within a Date window, creation, updates, and linking of measurements.
 * Measurement times use DT, while window bounds use java.util.Date.
 */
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

public interface DateSource<DT> {

    @Nullable
    Deployment getEventById(int position);

    @NonNull
    List<? extends Deployment> findEventsForProjectInTimeSlot(int position, Date startDate, Date endDate);

    @NonNull
    List<? extends Deployment> findEventsForProject(int position);

    @NonNull
    List<? extends Deployment> findEventsForAreaInTimeSlot(int position,
                                                     Date date, Date date2);

    @NonNull
    List<? extends Measurement2<DT, ?>> getMeasurementsForEvent(int position);

    /**
     * The arguments are typed int, String, EventStatus and Named, in that order.
     */
    void updateEvent(int position, String start, EventStatus end, Named date);

    void updateEventCoord(int position, GeoPoint geoPoint);

    /**
     * Annotated non-null, whereas getEventById and findEventForMeasurement may return null.
     */
    @NonNull
    Deployment createEvent(int position, GeoPoint location, Date date, String deviceId, EventStatus status);

    /**
     * Takes two ints and returns nothing, so the caller gets no result from it.
     */
    void addMeasurementToEvent(int position, int position2);

    @Nullable
    Deployment findEventForMeasurement(int position);
}
