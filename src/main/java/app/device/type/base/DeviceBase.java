/*
 * Serializable base type exposing final minimum and maximum value accessors.
 */
package app.device.type.base;

import java.io.Serializable;

public class DeviceBase implements Serializable {
	public final int getMinValue() { throw null; }
	public final int getMaxValue() { throw null; }
}
