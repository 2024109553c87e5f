/*
 * Enumerates the four device kinds ALPHA, REPEATER, LOGGER and GALNEZO.
 */
package app.deployment.device;

public enum DeviceType {
    ALPHA, REPEATER, LOGGER, GALNEZO
}
