package app.schedule.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deployment.device.Measurement2;

/**
 * Every measurement lookup may return null; only replaceDuplicateMeasurements returns a plain int.
 */
public interface RangeSource<M extends Measurement2<DT>, DA, DT> {

    @Nullable
    M getLatestMeasurement(int pos);

    @Nullable
    M getMeasurementInTimeSlot(int pos, DT startDateTime, DT endDateTime);


    @Nullable
    M getMeasurementById(int pos);

    int replaceDuplicateMeasurements(@NonNull M measurement);

    @Nullable
    M getMeasurementAtDate(int pos, DA fileName);
}
