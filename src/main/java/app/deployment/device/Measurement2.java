/*
 * Measurement with start time, battery voltage and min/max temperature, linked to its deployment
 * both by id and by object.
 */
package app.deployment.device;

import app.device.model.Identifiable;

public interface Measurement2<DT> extends Identifiable {
    Integer getDeploymentId();
    DT getMeasStartTime();
    Double getBattVoltage();
    Double getTempMin();
    Double getTempMax();

    DeviceDeployment<?, ?> getDeployment();
}
