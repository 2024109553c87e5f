package app.chunk.records;

import app.chunk.Chunk;
import c.a.a.h.b.annotations.TypeName;
import app.axis.AxisType;
import app.chunk.io.ChunkBuffer;

import java.util.List;

/**
 * Value list chunk of type "MV": a list of entries, each an index (2 bytes),
 * a flag (1 byte) and an extra value (1 byte).
 */
@TypeName("MV")
public class ValueListRecord<DT, TI> extends Chunk<DT, TI> {

    public List<ValueEntry> entries = null;

    /**
     * This is an inner class, so each entry needs an enclosing ValueListRecord instance.
     */
    public class ValueEntry {

        public int index;
        public byte flag;
        /**
         * This is written to the stream but not shown in toString().
         */
        private int extra;
        /**
         * This appears only in toString(). write() never stores it.
         */
        public int value;

        @Override
        public String toString() {
            return  "\t" + index + "\t" + (int) flag + "\t" + value + "\r\n";
        }

        /**
         * Each entry is 4 bytes: index (2), flag (1), extra (1).
         */
        public void write(ChunkBuffer chunkBuffer) {

            chunkBuffer.writeShortInt(index);
            chunkBuffer.writeByteInt(flag);
            chunkBuffer.writeByteInt(extra);
        }
    }

    @Override
    public void readChunk(ChunkBuffer chunkBuffer, AxisType<?, DT, TI> type) {

        if(entries == null)
            return;

        for(ValueEntry valueEntry : entries) {
            valueEntry.write(chunkBuffer);
        }
    }

}
