/*
 * Radio measurement adding a read time plus a nullable radio access technology code, GPS
 * leap-second fields and a data-block delay in milliseconds.
 */
package app.deployment.device.radio;

import androidx.annotation.Nullable;

import app.deployment.device.Measurement2;

public interface RadioMeasurement<DT> extends Measurement2<DT> {

    @Nullable
    Integer getDataBlockDelay_ms();

    @Nullable
    Integer getRat();

    @Nullable
    Integer getLeapSecondToTimeStatus();

    @Nullable
    Integer getGpsLeapSecond();

    DT getReadTime();
}
