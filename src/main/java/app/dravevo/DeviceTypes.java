/*
 * Nests a single enum whose constants name the kinds of device.
 */
package app.dravevo;

public class DeviceTypes {
    public enum DeviceType {
        LOGGER,
        GALNEZO,
        EASYSCANLINK,
        AlphaV1GSM,
        AlphaV1Ethernet,

        AlphaV2,
        OTHER
    }
}
