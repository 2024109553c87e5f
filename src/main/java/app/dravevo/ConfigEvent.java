/*
 * Event wrapping one DeviceConfig, built with the object that raised it.
 */
package app.dravevo;

import java.util.EventObject;

/**
 * Contains a device configuration.
 *
 */
public class ConfigEvent extends EventObject {

	private DeviceConfig config;

	public ConfigEvent(Object source, DeviceConfig config) {
		super(source);
		this.config = config;
	}
}
