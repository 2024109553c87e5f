package app.schedule.source;

import app.deployment.device.radio.CommDeployment;

/**
 * Deployment source whose deployments are CommDeployment over DT.
 */
public interface SourceWithTimeZone<DD extends CommDeployment<DT>, DA, DT> extends
        BaseSource<DD, DA, DT> {
}
