package app.chunk.records;

import app.chunk.Chunk;
import c.a.a.h.b.annotations.TypeName;
import app.axis.AxisType;
import app.chunk.io.ChunkBuffer;

/**
 * TableRecord.
 *
 * Chunk of type "TT": an id, the number of rows and then rows of three
 * short values each.
 */
@TypeName("TT")
public class TableRecord<DT, TI> extends Chunk<DT, TI> {


    public int id;
    public short[] firsts = null;
    public short[] seconds = null;
    public short[] thirds = null;

    @Override
    public void readChunk(ChunkBuffer chunkBuffer, AxisType<?, DT, TI> type) {

        chunkBuffer.writeShort((short) id);
        // The row count comes from thirds and is written as one byte. firsts and seconds need at
        // least that many elements.
        chunkBuffer.writeByteInt(thirds.length);

        for(int i=0; i<thirds.length; i++) {

            // Each row is 6 bytes, in the order first, second, third.
            chunkBuffer.writeShort(firsts[i]);
            chunkBuffer.writeShort(seconds[i]);
            chunkBuffer.writeShort(thirds[i]);
        }

    }

}
