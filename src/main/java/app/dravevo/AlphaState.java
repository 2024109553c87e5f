/*
 * Decodes an acknowledged ClockEvent response into alpha number, clock time, battery voltage and
 * version; a non-zero ack leaves alphaTime null and every number at 0.
 */
package app.dravevo;

import java.util.Date;

/**
 * Model for alpha status.
 *
 */
public class AlphaState {
	private int alphaNumber;
	private Date alphaTime;
	private double batteryVoltage;
	private int version;

	AlphaState(ClockEvent response) {
		if (response.ack == 0x00) {
			alphaNumber = response.readInt32(0x00);
			alphaTime = response.readDateTime(0x04);
			// Linear scaling of the raw value: raw 4095 gives 6.21 and raw 2048 about 3.11.
			batteryVoltage = response.readUInt16(0x0C) / 4095.0 * 6.21;
			version = response.readUInt16(0x0E);
		} else {
			alphaNumber = 0;
		}
	}

	@Override
	public String toString() {
		return "AlphaState{" + "alphaNumber=" + alphaNumber + ", alphaTime="
				+ alphaTime + ", batteryVoltage_V=" + batteryVoltage
				+ ", version=" + version + '}';
	}
}
