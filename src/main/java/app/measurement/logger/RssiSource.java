/*
 * A Measurement2 that can also report an RSSI reading as a nullable Integer.
 */
package app.measurement.logger;

import androidx.annotation.Nullable;

import app.deployment.device.Measurement2;

public interface RssiSource<DT> extends Measurement2<DT> {

    @Nullable
    Integer getRssi();
}
