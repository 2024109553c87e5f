package app.deployment.device.radio;

import app.deployment.device.DeviceDeployment;

/**
 * Binds the deployment's device to a CommDevice with the same time type DT.
 */
public interface CommDeployment<DT> extends DeviceDeployment<CommDevice<DT>, DT> {
}
