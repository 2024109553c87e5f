/*
 * Static helpers acting on a raw DeviceDeployment; only setPositionIfEmpty reads or changes the
 * deployment.
 */
package app.deployment.device;

public final class DeviceDeploymentHelper {
    public static void setRetryCount(DeviceDeployment deviceDeployment, int retryCount) {

    }

    public static int getDefaultReachabilityCount(DeviceDeployment deviceDeployment) {
        return 0;
    }

    public static void setReachabilityCount(DeviceDeployment deviceDeployment,
                                            int reachabilityCount) {

    }

    public static void setPositionIfEmpty(DeviceDeployment deviceDeployment,
                                          String newPosition) {
        String oldPosition = deviceDeployment.getPosition();
        // A null or zero-length position counts as empty and is replaced, but a position of one
        // space is kept. newPosition is written even when it is null.
        if (oldPosition == null || oldPosition.isEmpty()) {
            deviceDeployment.setPosition(newPosition);
        }
    }

    public static void setRssi(DeviceDeployment deviceDeployment, int alphaRssi) {

    }
}
