package app.comm.device;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Byte-level helpers of the link protocol: the 16-bit additive checksum, little-endian writers into
 * int[] packets and the formats used when logging them.
 */
public final class CommUtil {

    private CommUtil() {
    }

    /**
     * Sum of length values from offset, low 16 bits kept.
     */
    public static int checksum(int[] data, int offset, int length) {
        int sum = 0;
        for (int i = offset; i < offset + length; i++) {
            sum += data[i];
        }
        return sum & 0xFFFF;
    }

    public static void writeInt16(int[] data, int pos, int value) {
        data[pos] = value & 0xff;
        data[pos + 1] = (value >> 8) & 0xff;
    }

    public static void writeInt32(int[] data, int pos, int value) {
        writeInt16(data, pos, value);
        writeInt16(data, pos + 2, value >> 16);
    }

    /**
     * Writes the ISO-8859-1 bytes of text, cut to max bytes and padded with zeros up to max.
     */
    public static void writeString(int[] data, int pos, int max, String text) {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i < max; i++) {
            data[pos + i] = i < bytes.length ? bytes[i] & 0xff : 0;
        }
    }

    public static String toHex(int value) {
        return "0x" + Integer.toHexString(value).toUpperCase(Locale.ROOT);
    }

    /**
     * Minutes of the day as HH:MM, for example 870 gives 14:30.
     */
    public static String formatMinutes(int minutes) {
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }

    public static String formatUtc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Sample rate of a logger's sampling factor: the 32768 Hz clock divided by the factor.
     */
    public static double sampleRate(int factor) {
        return 32768.0 / factor;
    }

    /**
     * A logger time stamp: seconds since 1970-01-01 UTC.
     */
    public static Date toDate(int seconds) {
        return new Date((seconds & 0xFFFFFFFFL) * 1000L);
    }
}
