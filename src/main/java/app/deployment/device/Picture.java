/*
 * Identifiable picture exposing its image content as raw bytes.
 */
package app.deployment.device;

import app.device.model.Identifiable;

public interface Picture extends Identifiable {
    byte[] getImageData();
}
