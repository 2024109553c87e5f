/*
 * Holds a list of power log entries and writes each one in list order, using the axis type to turn
 * its reference time into epoch seconds, then five counters and reserved zero padding. Entries are
 * inner instances and need an enclosing record.
 */
package app.chunk.records;

import androidx.annotation.NonNull;

import app.chunk.Chunk;
import c.a.a.h.b.annotations.TypeName;
import app.axis.AxisType;
import app.chunk.io.ChunkBuffer;

import java.util.List;

/**
 * PowerLogRecord
 *
 * Chunk of type "PL": a list of power log entries.
 */
@TypeName("PL")
public class PowerLogRecord<DT, TI> extends Chunk<DT, TI> {

    public List<PowerLogEntry> entries;

    /**
     * Not static, so each entry belongs to a PowerLogRecord instance and shares its DT and TI
     * types.
     */
    public class PowerLogEntry {

        @NonNull
        public DT reference;
        public int pss;
        public int porCounts;
        public int systemRestarts;
        public int modemFailures;
        public int vDetectInts;

        @Override
        public String toString() {
            String result = reference.toString();
            result +=
                " pss:" + pss;
            result +=
                " POR counts: " + porCounts;
            result +=
                " System Restarts: " + systemRestarts;
            result +=
                " modemFailures:" + modemFailures;
            result +=
                " VDetect Ints:" + vDetectInts;
            // CRLF ends every entry, so a joined list prints one entry per line.
            result += "\r\n";
            return result;
        }

        public void write(ChunkBuffer chunkBuffer, AxisType<?, DT, TI> type) {

            // The reference is converted to epoch seconds by the axis type.
            chunkBuffer.writeLong(type.toEpochSeconds(reference));

            chunkBuffer.writeByteInt(pss);
            chunkBuffer.writeByteInt(porCounts);
            chunkBuffer.writeByteInt(systemRestarts);
            chunkBuffer.writeByteInt(modemFailures);
            chunkBuffer.writeByteInt(vDetectInts);
            // Each entry ends with the same reserved zeros, giving all entries one fixed layout.
            chunkBuffer.writeByteInt(0);       // reserved
            chunkBuffer.writeShort((short) 0); // reserved
        }
    }

    @Override
    public void readChunk(ChunkBuffer chunkBuffer, AxisType<?, DT, TI> type) {

        // A null list writes nothing.
        if(entries == null)
            return;

        for(PowerLogEntry e : entries) {
            e.write(chunkBuffer, type);
        }
    }

}
