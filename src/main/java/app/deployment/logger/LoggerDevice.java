/*
 * Logger device with scanner model, major and minor version, a settable device time and settable
 * operation start and stop times.
 */
package app.deployment.logger;

import app.deployment.device.Device;
import app.deployment.device.OperationTimes;
import app.device.type.ScannerModel;

public interface LoggerDevice<DT, TI> extends Device<DT>, OperationTimes<TI> {
    Integer getVersion();
    Integer getMinorVersion();
    ScannerModel getType();

    void setDeviceTime(DT deviceTime);

    void setOperateStartTime(TI operateStartTime);

    void setOperateStopTime(TI operateStopTime);
}
