/*
 * Device record with operation times in TI, plus a LegacyScanner type and boxed version and minor
 * version numbers.
 */
package app.measurement.logger;

import app.device.type.LegacyScanner;
import app.deployment.device.Device;
import app.deployment.device.OperationTimes;

public interface VersionedRecord<DT, TI> extends Device<DT>, OperationTimes<TI> {

    LegacyScanner getType();

    Integer getMinorVersion();

    Integer getVersion();
}
