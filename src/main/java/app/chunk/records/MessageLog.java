/*
 * Holds a list of log entries and writes each one, in list order, to a ChunkBuffer through
 * MessageEntry.write. An entry can also render itself as text. When a JSON description root is
 * present, toString looks up the module name and message texts by number and formats both extra
 * values with the message's format strings. Without it, toString prints the raw numbers. A found
 * message description is cached per entry.
 */
package app.chunk.records;

import app.chunk.Chunk;
import c.a.a.h.b.annotations.TypeName;
import app.axis.AxisType;
import app.chunk.io.ChunkBuffer;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Message log chunk of type "DL": a list of log entries.
 *
 * Each entry is written as: time stamp (4 bytes), fraction of a second
 * in 1/32768 s (2 bytes), level (1 byte), module number (1 byte),
 * log number (2 bytes) and two extra values (4 bytes each).
 */
@TypeName("DL")
public class MessageLog<DT, TI> extends Chunk<DT, TI> {

    private static org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(MessageLog.class);

    public List<MessageEntry> entries;

    /**
     * Log message entry: An object of this class represents an entry in the log
     * list.
     *
     */
    public static class MessageEntry {

        /**
         * Log levels of an entry.
         */
        public enum LogLevel {
            /**
             * write stores the ordinal, so reordering these changes the output: LOG_Emergency is 0
             * and LOG_UNKNOWN is 8.
             */
            LOG_Emergency,
            LOG_Alert,
            LOG_Critical,
            LOG_Error,
            LOG_Warning,
            LOG_Notice,
            LOG_Info,
            LOG_Debug,
            LOG_UNKNOWN
        }

        /**
         * Seconds; formatTime multiplies by 1000, and write keeps only the low 32 bits.
         */
        long timestamp;
        /**
         * Sub-second part in 1/32768 s, so 16384 means 500 ms.
         */
        int fraction;
        LogLevel level;
        int moduleNumber;
        int logNumber;
        /**
         * Expected to hold "MessageDescriptions" entries keyed by "LogNum" and "ModuleNames"
         * entries keyed by "ModuleNo".
         */
        private JSONObject descriptionRoot;

        int value0;
        int value1;

        private JSONObject cachedDescription;
        /**
         * Scans MessageDescriptions in order and caches the first match; a miss is not cached, so
         * it is searched again on each call.
         */
        private JSONObject findDescription() {
            try {
                if(cachedDescription != null)
                    return cachedDescription;

                if(descriptionRoot != null) {
                    JSONArray descriptionArray = descriptionRoot.getJSONArray("MessageDescriptions");
                    for (int i=0;i<descriptionArray.length(); i++) {
                        // optLong defaults to -1, so an entry without LogNum matches only when
                        // logNumber is -1.
                        if(logNumber == descriptionArray.getJSONObject(i).optLong("LogNum", -1)) {
                            cachedDescription = descriptionArray.getJSONObject(i);
                            return cachedDescription;
                        }
                    }
                }
                return null;
            } catch (Throwable t) {
                // Lets JSON lookup exceptions propagate unchanged.
                throw rethrow(t);
            }
        }

        private String moduleName() {
            try {
                // Used when there is no root, no matching ModuleNo, or no Name in the match.
                String moduleName = "*** unkown module ***";

                if(descriptionRoot != null) {
                    JSONArray moduleArray = descriptionRoot.getJSONArray("ModuleNames");
                    for (int i=0;i<moduleArray.length(); i++) {
                        if(moduleNumber == moduleArray.getJSONObject(i).optLong("ModuleNo", -1)) {
                            moduleName = moduleArray.getJSONObject(i).optString("Name", moduleName);
                            break;
                        }
                    }
                }
                return moduleName;
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }

        private String padMessage(int len) {

            JSONObject description = findDescription();

            StringBuilder sb = new StringBuilder();
            if(description != null) {
                sb.append(description.optString("MsgTxt", "** unknwon message number ***"));
            } else {
                sb.append("** unknwon message number ***");
            }

            // Pads with spaces up to len; longer texts are not cut.
            while(sb.length() < len) {
                sb.append(' ');
            }

            return sb.toString();
        }

        /**
         * Packs the int low byte first and does not advance past zero bytes, so 0x00410042 gives
         * 0x42, 0x41, 0, 0.
         */
        private byte[] toBytes(int i) {
            byte[] result = new byte[4];

            int idx = 0;
            for(int b=0; b<4; b++) {
                result[idx] = (byte) i;
                if (result[idx] != 0) {
                    idx++;
                }
                i >>= 8;
            }

            return result;
        }

        /**
         * Returns the log number padded to four places.
         *
         * @return The log number
         */
        String logNumberText() {
            // %4d right-aligns, so 7 becomes "   7" and wider numbers grow past four places.
            return String.format(Locale.getDefault(), "%4d", logNumber);
        }

        /**
         * Formats the time stamp, with the fraction given in 1/32768 s.
         */
        String formatTime() {

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH.mm.ss.SSS", Locale.getDefault());
            // The zone offset is looked up at the entry's own instant, so daylight saving time is
            // taken into account.
            long offset = defaultZone.getOffset(timestamp * 1000);

            // Subtracting the offset makes the local formatter print the UTC time; at an offset of
            // one hour, timestamp 3600 is shown as 01.00.00.
            return dateFormat.format(new Date((timestamp * 1000) + (fraction * 1000) / 32768 - offset));
        }

        /**
         * Formats one of the two extra values with its message format from the
         * description.
         *
         * @param index the value number (0 or 1).
         */
        String formatArgument(int index) {

            JSONObject description = findDescription();
            if (description == null)
                return "unknown log number: " + logNumber;


            // A missing key yields "-", which has no % and is returned as is.
            String message = description.optString(index == 0 ? "Msg0" : "Msg1", "-");
            int argument = index == 0 ? value0 : value1;

            if(message.contains("%")) {
                // Matches %f with at most one width digit and one precision digit, such as %.2f or
                // %5.1f, and reads the argument's bits as a float, so 0x3F800000 prints as 1.0.
                if(message.matches("(.*)\\%[0-9]?\\.?[0-9]?[f](.*)")) {
                    float f = Float.intBitsToFloat(argument);
                    message = String.format(message, f);
                } else if(message.matches("(.*)\\%s(.*)")) {
                    String str = null;
                    try {
                        // The string is built from the packed bytes, including the trailing zero
                        // bytes.
                        byte[] b = toBytes(argument);
                        str = new String(b, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    message = String.format(message, str);
                } else {
                    // Any other specifier gets the plain int argument.
                    message = String.format(message, argument);
                }
            }

            return message;
        }

        public void write(ChunkBuffer buffer) {
            buffer.writeInt((int) timestamp);
            buffer.writeShort((short) fraction);
            // The level must not be null here, since its ordinal is written.
            buffer.writeByteInt(level.ordinal());
            buffer.writeByteInt(moduleNumber);
            buffer.writeShort((short) logNumber);
            buffer.writeInt(value0);
            buffer.writeInt(value1);
        }

        /**
         * Return a string representation of this log entry
         */
        @Override
        public String toString() {
            // Each entry starts with CRLF, so joined entries print one per line.
            if (descriptionRoot != null) {
                return "\r\n" + formatTime() + " "
                        + level.toString() + "\t "
                        + moduleName()
                        + " (" + logNumberText() + ")"
                        + padMessage(40) + "\t "
                        + formatArgument(0) + "\t "
                        + formatArgument(1);
            } else {
                return "\r\n" + formatTime() + " "
                        + level.toString() + "\t "
                        + logNumberText() + "\t "
                        + value0 + "\t "
                        + value1;
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so any Throwable passes through as is;
            // callers write throw rethrow(t) so the compiler sees that branch end.
            throw (T) thrown;
        }

        /**
         * Read once when the class is loaded; later changes to the default zone are not seen.
         */
        private static final TimeZone defaultZone = TimeZone.getDefault();
    }

    /**
     * A null list writes nothing.
     */
    @Override
    public void readChunk(ChunkBuffer chunkBuffer, AxisType<?, DT, TI> type) {

        if(entries == null)
            return;

        for(MessageEntry e : entries) {
            e.write(chunkBuffer);
        }
    }

    private JSONObject cachedRoot = null;
}
