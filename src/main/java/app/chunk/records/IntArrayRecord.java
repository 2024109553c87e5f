package app.chunk.records;

import app.chunk.Chunk;
import c.a.a.h.b.annotations.TypeName;
import app.axis.AxisType;
import app.chunk.io.ChunkBuffer;

/**
 * Chunk of type "LL": a list of values, each written as one byte.
 *
 */
@TypeName("LL")
public class IntArrayRecord<DT, TI> extends Chunk<DT, TI> {
    public int[] values;

    @Override
    public void readChunk(ChunkBuffer chunkBuffer, AxisType<?, DT, TI> type) {

        // A null array writes nothing.
        if(values == null)
            return;

        // One byte per value with no count, so the chunk length gives the number.
        for(int i=0; i<values.length; i++) {
            chunkBuffer.writeByteInt(values[i]);
        }
    }

}
