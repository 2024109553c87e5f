/*
 * Extends RangeSource for Measurement2 values. It adds saving a measurement period with two Dates
 * and two int tolerances, lookup of a sound signal by a boxed Integer, and saving a single
 * measurement.
 */
package app.schedule.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.measurement.signal.Measurement2;
import app.measurement.signal.SoundSignal2;

import java.util.Date;

public interface SourceWithRanges<DA, DT, TI> extends RangeSource<Measurement2<DT, TI>, DA, DT> {

    void saveMeasurementPeriod(Date startDate, Date startTime, int hTolerance, int vTolerance);

    @Nullable
    SoundSignal2<DT> getSoundSignalById(@NonNull Integer position);

    /** Stores a new measurement. */
    void saveMeasurement(@NonNull Measurement2<DT, TI> measurement);
}
