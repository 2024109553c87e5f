package app.schedule.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deployment.device.Measurement2;

/**
 * Every measurement lookup may return null; only indexOfMeasurement returns a plain int.
 */
public interface RangeSource<M extends Measurement2<DT>, DA, DT> {

    @Nullable
    M getMeasurement(int pos);

    @Nullable
    M findMeasurement(int pos, DT startDateTime, DT endDateTime);


    @Nullable
    M getMeasurementAt(int pos);

    int indexOfMeasurement(@NonNull M measurement);

    @Nullable
    M findMeasurementFor(int pos, DA fileName);
}
