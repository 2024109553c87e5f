/*
 * Device deployment whose records are VersionedRecord<DT, TI>, adding start and stop times in TI
 * and an optional CommDeployment.
 */
package app.measurement.logger;

import androidx.annotation.Nullable;

import app.deployment.device.DeviceDeployment;
import app.deployment.device.radio.CommDeployment;

public interface ReadOperateRecord<DT, TI> extends DeviceDeployment<VersionedRecord<DT, TI>, DT> {

    TI getReadOperateStartTime();

    TI getReadOperateStopTime();

    @Nullable
    CommDeployment<DT> getAlphaDeployment();
}
