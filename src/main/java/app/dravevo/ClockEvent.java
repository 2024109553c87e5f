package app.dravevo;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import app.comm.device.RecvCommand;

@SuppressWarnings("serial")
public class ClockEvent extends RecvCommand {

    private boolean valid;

    public ClockEvent(int command, int rssi, int length, int data[], boolean valid) {
        super(command, rssi, length, data);
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Replies report their errors in the acknowledge byte, which the handlers check; no reply is an
     * error frame of its own.
     */
    public boolean isError() {
        return false;
    }

    /**
     * A coordinate stored as a signed 32-bit value in units of 1e-7 degrees.
     */
    public double readDouble(int offset) {
        return readInt32(offset) / 10000000.0;
    }

    /**
     * Layout from offset: day, month from 1, 16-bit year, 16-bit minutes since midnight, seconds.
     * Seven bytes in all; returns null when fewer are available.
     */
    public Date readDateTime(int offset) {
        if (dataLength < offset + 7) {
            return null;
        }
        int day = readUInt8(offset);
        int month = readUInt8(offset + 1);
        int year = readUInt16(offset + 2);
        int minutes = readUInt16(offset + 4);
        int seconds = readUInt8(offset + 6);

        // Example: minutes 754 gives 12:34.
        int hours = minutes / 60;
        minutes = minutes % 60;

        // Calendar months count from 0. The calendar is lenient, so out-of-range fields roll over
        // instead of failing.
        Calendar calendar = new GregorianCalendar(year, month - 1, day, hours, minutes, seconds);
        return calendar.getTime();
    }

    /**
     * Same first four bytes as readDateTime; needs four bytes or returns null.
     */
    public Date readDate(int offset) {
        if (dataLength < offset + 4) {
            return null;
        }
        int day = readUInt8(offset);
        int month = readUInt8(offset + 1);
        int year = readUInt16(offset + 2);

        Calendar calendar = new GregorianCalendar(year, month - 1, day);
        return calendar.getTime();
    }

}
