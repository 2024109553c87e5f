/*
 * Start and stop times of operation, typed by the time parameter TI.
 */
package app.deployment.device;

public interface OperationTimes<TI> {
    TI getOperateStartTime();
    TI getOperateStopTime();
}
