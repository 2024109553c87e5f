/*
 * Decodes one binary ClockEvent into a flat set of logger readings, picking one of two byte
 * layouts from the event's command value in the constructor. Both layouts fill fixed 12-slot
 * per-channel arrays; fields a layout does not read keep their defaults.
 */
package app.dravevo;

import java.util.Date;

public class LoggerRecord {

    public enum PowerState {

        OFF,
        SWITCHING_ON,
        ON
    }

    private PowerState state;
    private Date timestamp;
    private int status;
    private int type;
    private int uptime;
    private int[] gains = new int[12];
    private int[] offsets = new int[12];
    private int[] rates = new int[12];
    private int[] widths = new int[12];
    private int[] lengths = new int[12];
    private int battery;
    private double latitude;
    private double longitude;
    private int interval;
    private int mode;
    private int errorCode;
    private int channel;
    private int samples;

    public LoggerRecord(PowerState state) {
        this.state = state;
    }

    /**
     * Legacy layout: seconds as uint32 at offset 0 scaled to milliseconds, then 12 five-byte
     * channel blocks from offset 20, so p reaches 80 before battery (80), longitude (81), latitude
     * (85) and interval (89).
     */
    void parseLegacy(ClockEvent event) {
        long timeMs = event.readUInt32(0) * 1000L;
        timestamp = new Date(timeMs);
        status = event.readInt32(8);
        type = event.readInt32(12);
        uptime = event.readInt32(16);

        int p = 20;
        for (int i = 0; i < 12; ++i) {
            gains[i] = event.readUInt8(p++);
            offsets[i] = event.readUInt8(p++);
            rates[i] = event.readUInt8(p++);

            // The 16-bit word packs width in its low 7 bits and length in the next 9; for 1000,
            // width is 104 and length 7.
            int ww = event.readUInt16(p);
            widths[i] = ww & 0x7F;
            lengths[i] = (ww >> 7) & 0x1FF;
            p += 2;
        }
        battery = event.readUInt8(p++);
        // Coordinates are fixed-point with a 1e-7 scale, so 1234567890 becomes 123.456789.
        longitude = event.readInt32(p) * 1e-7;
        p += 4;
        latitude = event.readInt32(p) * 1e-7;
        p += 4;

        interval = event.readUInt8(p++);
    }

    void parseCurrent(ClockEvent event) {
        type = event.readUInt16(4);
        status = event.readUInt16(6);
        mode = event.readUInt8(1);
        errorCode = event.readInt8(0);
        channel = event.readUInt8(2);
        samples = event.readUInt8(3);

        for (int i = 0; i < 12; i += 1) {
            gains[i] = event.readUInt8(40 + i * 2);
            offsets[i] = event.readUInt8(41 + i * 2);
        }
    }

    public LoggerRecord(ClockEvent event) {
        if (event.command == 0x36) {
            parseCurrent(event);
        } else {
            parseLegacy(event);
        }
    }
}
