package eu.alvavan.common.android.ui.sensor;

/**
 * The sensors and the link of one correlation, as the communication and deployment steps name
 * them.
 */
public enum SensorType {
	RED_SENSOR, BLUE_SENSOR, ALL_SENSORS, NO_SENSORS, COMM_LINK
}
