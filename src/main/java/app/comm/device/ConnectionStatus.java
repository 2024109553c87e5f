/*
 * Result codes that a device connection attempt reports: success or a kind of failure.
 */
package app.comm.device;

public enum ConnectionStatus {
    OK,
    REMOTE_DEVICE_NOT_FOUND,
    CONNECTIONDEVICE_NOT_AVAILABLE,
    REMOTE_DEVICE_NOT_IN_LIST,
    ERROR}
