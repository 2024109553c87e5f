/*
 * Static helpers on a raw LoggerDeployment2. Both read-operate getters return null rather than the
 * deployment's own getReadOperateStartTime or getReadOperateStopTime values.
 */
package app.deployment.logger;

public final class LoggerHelper {
    public static void setLogInterval(LoggerDeployment2 deployment, int logInterval) {
    }

    public static Object getReadOperateStartTime(LoggerDeployment2 deploymentDTO) {
        return null;
    }

    public static Object getReadOperateStopTime(LoggerDeployment2 deploymentDTO) {
        return null;
    }
}
