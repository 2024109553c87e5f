/*
 * Device identity: serial number, device time of type DT, and a settable color.
 */
package app.deployment.device;

import app.device.model.Identifiable;
import app.device.type.Color2;

// Gerät
public interface Device<DT> extends Identifiable {

    int getSerialNo();

    DT getDeviceTime();

    Color2 getDeviceColor();
    void setDeviceColor(Color2 color);
}
