/*
 * Deployment of a logger device tied to a pipe node, with read-operate times of type TI. It also
 * has optional links to a comm deployment, a repeater record and an antenna connector type.
 */
package app.deployment.logger;

import androidx.annotation.Nullable;

import app.deployment.device.DeviceDeployment;
import app.deployment.device.radio.CommDeployment;
import app.device.type.StorageLocation;
import app.measurement.logger.ReadOperateRecord;
import melbetix.pipe.PipeNode2;

public interface LoggerDeployment2<DT, TI> extends DeviceDeployment<LoggerDevice<DT, TI>, DT> {
    PipeNode2 getPipeNode();
    void setPipeNode(PipeNode2 pipeNode);

    TI getReadOperateStartTime();
    TI getReadOperateStopTime();

    @Nullable
    CommDeployment<DT> getAlphaDeployment();

    @Nullable
    ReadOperateRecord<DT, TI> getRepeaterDeployment();

    @Nullable
    StorageLocation getAntennaConnectorType();
}
