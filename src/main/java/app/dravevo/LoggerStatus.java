/*
 * Decodes a ClockEvent status response into public final fields read at fixed offsets. A zero ack
 * fills every field from the response; any other ack keeps the ack in status and sets sentinels,
 * mostly -1, with a null timestamp, false for enabled and 0 for phase, rawRange and cycleLength.
 * toString reports the logger number, a not-found text for ack 0x08, or the raw ack.
 */
package app.dravevo;

import java.util.Date;

public class LoggerStatus {

	public final int status;
	public final int loggerNumber;
	public final Date timestamp;
	public final int flagA;
	public final int flagB;
	public final boolean enabled;
	public final int cycleLength;
	public final int rawVoltage;
	public final double voltage;
	public final int rawTemperature;
	public final double temperature;
	public final int rawCurrent;
	public final int rawPressure;
	public final int rawHumidity;
	public final int rawLight;
	public final int phase;
	public final int rawSignal;
	public final int rawNoise;
	public final int rawSpeed;
	public final int rawHeading;
	public final int rawRange;
	public final int rawCount;

	public LoggerStatus(ClockEvent response) {
		status = response.ack;

		if (status == 0x00) {

			loggerNumber = response.readInt32(0x00);
			timestamp = response.readDateTime(0x04);
			flagA = response.readUInt8(0x0B);
			flagB = response.readUInt8(0x0C);
			// Byte 0x0D packs two values: bit 0 is the enabled flag, and bits 1 to 7 plus 10 give
			// cycleLength, so 0x0B gives enabled and (10 >> 1) + 10 = 15.
			enabled = (response.readUInt8(0x0D) & 0x01) == 0x01;
			cycleLength = ((response.readUInt8(0x0D) & 0xFE) >> 1) + 10;
			rawVoltage = response.readUInt16(0x0E);
			// Raw 4095 maps to 3.0 and raw 1365 to 1.0.
			voltage = response.readUInt16(0x0E) * 3.0 / 4095.0;
			rawTemperature = response.readUInt16(0x10);
			// Stored in tenths: raw 235 gives 23.5.
			temperature = response.readUInt16(0x10) / 10.0;
			rawCurrent = response.readUInt16(0x12);
			rawPressure = response.readUInt16(0x14);
			rawHumidity = response.readUInt16(0x16);
			rawLight = response.readUInt8(0x18);
			phase = response.readUInt8(0x19);
			rawSignal = response.readUInt16(0x1A);
			rawNoise = response.readUInt16(0x1C);
			rawSpeed = response.readUInt16(0x1E);
			rawHeading = response.readUInt16(0x20);
			// Only the low four bits are kept.
			rawRange = response.readUInt8(0x22) & 0x0F;
			// Read signed, unlike the neighbouring fields.
			rawCount = response.readInt8(0x23);
		} else {
			loggerNumber = -1;
			timestamp = null;
			rawPressure = -1;
			rawHumidity = -1;
			rawLight = -1;
			rawSignal = -1;
			rawNoise = -1;
			flagA = -1;
			flagB = -1;
			enabled = false;
			rawVoltage = -1;
			voltage = -1;
			rawTemperature = -1;
			temperature = -1;
			rawCurrent = -1;
			phase = 0;
			rawSpeed = -1;
			rawHeading = -1;
			rawRange = 0;
			rawCount = -1;
			cycleLength = 0;
		}
	}

	@Override
	public String toString() {
		String rc;

		switch (status) {
		case 0x00:
			rc = "Loggerno.: " + loggerNumber;
			break;
		case 0x08:
			rc = "Logger not found";
			break;
		default:
			rc = "Ack: " + status;
			break;
		}

		return rc;
	}
}
