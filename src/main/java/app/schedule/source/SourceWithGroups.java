/*
 * Looks up a repeater RSSI source, possibly null, for a deployment id at a DA time.
 */
package app.schedule.source;

import androidx.annotation.Nullable;

import app.measurement.logger.RssiSource;

public interface SourceWithGroups<DA, DT> {
    @Nullable
    RssiSource<DT> findRepeaterMeasurement(int repeaterDeploymentId, DA time);
}
