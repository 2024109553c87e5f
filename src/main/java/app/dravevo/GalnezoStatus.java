package app.dravevo;

import java.util.Date;

/**
 * Status of the galnezo.
 */
public class GalnezoStatus {
    private double voltage;
    private int sampleCount;
    private boolean charging;
    private boolean ready;
    private Date timestamp;
    private int firmwareRev;
    private int rssi;
    private boolean calibrationRead;
    private int radioRev;
    private int crystalTrim;
    private int tempCalibration;
    private int batteryCalibration;
    private int rssiCalibration;
    private int radioState;

    /**
     * Resets the status values.
     */
    public void reset() {
        // Calibration values and rssi are kept.
        voltage = 0;
        sampleCount = 0;
        charging = false;
        ready = false;
        // Epoch rather than null, so getTimestamp returns a Date after a reset.
        timestamp = new Date(0);
        firmwareRev = 0;
    }

    /**
     * Returns the battery level as a percentage.
     * 
     * @return battery level in percentage as an integer
     */
    public int getBatteryLevel() {
        // Linear map, clamped to 0..100. Example: 3.9 V gives (0.38 * 167) = 63; 4.12 V gives
        // 100.2, clamped to 100.
        int result = (int) ((voltage - 3.52) * 167.0);
        if (result < 0) {
            result = 0;
        }
        if (result > 100) {
            result = 100;
        }
        return result;
    }

    public String getCalibrationText() {
        if (!calibrationRead) {
            return "Calibration values not read";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("RadioRev=" + radioRev);
            builder.append(String.format(", CrystalTrim=0x%02X", crystalTrim));
            builder.append(", TempCalib=");
            // Integer.MAX_VALUE is the marker that update sets when the check word did not match.
            if (tempCalibration == Integer.MAX_VALUE) {
                builder.append("uncal");
            } else {
                builder.append(tempCalibration);
            }
            builder.append(", BattCalib=");
            if (batteryCalibration == Integer.MAX_VALUE) {
                builder.append("uncal");
            } else {
                builder.append(batteryCalibration);
            }
            builder.append(", rssi limit=");
            // 255 is taken to mean uncalibrated.
            if (rssiCalibration == 255) {
                builder.append("uncal");
            } else {
                builder.append(rssiCalibration);
            }
            return builder.toString();
        }
    }

    /**
     * Returns the date and time read from the last status packet.
     * 
     * @return The date and time read from the last status packet.
     */
    public Date getTimestamp() {
        return timestamp;
    }

    public int getRssi() {
        return rssi;
    }

    public int getFirmwareRev() {
        return firmwareRev;
    }

    public boolean isCharging() {
        return charging;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Operating mode: the upper four bits of the status flags, stored as sampleCount.
     */
    public int getMode() {
        return sampleCount;
    }

    /**
     * True when the last status packet carried a date and time.
     */
    public boolean isTimeValid() {
        return timestamp != null && timestamp.getTime() != 0;
    }

    /**
     * Radio state read at connect: 0 when the link answered the calibration request with ack 5,
     * 1 otherwise.
     */
    public void setRadioState(int radioState) {
        this.radioState = radioState;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * Update the status fields based on response packets. Response packets
     * with unknown command ID's are ignored.
     * 
     * @param packet response packet
     */
    public void update(ClockEvent packet) {
        // Each command is checked on its own; packets with other commands leave every field
        // unchanged.
        int value;
        long longValue;

        if (packet.command == 45) {
            // STATUS
            value = packet.readUInt16(0);
            // Scales a 12-bit reading to 0..6 V. Example: 4095 gives 6.0; 2730 gives 4.0.
            voltage = value * 6.0 / (double) 4095;
            value = packet.readUInt8(2);
            ready = ((value & 0x01) != 0);
            charging = ((value & 0x02) != 0);
            // The upper four bits of the flags byte hold the sample count.
            sampleCount = value >> 4;
            // Becomes null when the packet is shorter than 11 bytes.
            timestamp = packet.readDateTime(4);
        }
        if (packet.command == 1) {
            // VERSION
            value = packet.readUInt8(0);
            firmwareRev = value;
        }
        if (packet.command == 21) {
            // CALIBRATION
            radioRev = packet.readUInt8(4);
            crystalTrim = packet.readUInt8(5);
            longValue = packet.readUInt16(8);
            // The value at offset 6 is used only when the word at offset 8 equals 0x3BE7;
            // otherwise it is marked uncal.
            tempCalibration = longValue == 0x3BE7 ? packet.readInt16(6) : Integer.MAX_VALUE;
            longValue = packet.readUInt16(12);
            // Same check for the battery value: the word at offset 12 against 0x3BE7.
            batteryCalibration = longValue == 0x3BE7 ? packet.readInt16(10) : Integer.MAX_VALUE;
            rssiCalibration = packet.readUInt8(14);
            calibrationRead = true;
        }
    }

    @Override
    public String toString() {
        return "GalnezoStatus [radioState=" + radioState + ", radioRev=" + radioRev + ", crystalTrim=" + crystalTrim + ", tempCalibration=" + tempCalibration + ", batteryCalibration="
            + batteryCalibration + ", rssiCalibration=" + rssiCalibration + "]";
    }
}
