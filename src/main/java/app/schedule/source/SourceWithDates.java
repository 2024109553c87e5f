/*
 * Looks up a radio measurement, possibly null, for a deployment id at a DA date.
 */
package app.schedule.source;

import androidx.annotation.Nullable;

import app.deployment.device.radio.RadioMeasurement;

public interface SourceWithDates<DA, DT> {
    @Nullable
    RadioMeasurement<DT> findMeasurement(int deploymentId, DA date);
}
