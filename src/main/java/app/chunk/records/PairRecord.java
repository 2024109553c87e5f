package app.chunk.records;

import app.chunk.Chunk;
import c.a.a.h.b.annotations.TypeName;
import app.axis.AxisType;
import app.chunk.io.ChunkBuffer;

/**
 *
 * Chunk of type "LI": a pair of times, each written as 4 bytes.
 *
 */
@TypeName("LI")
public class PairRecord<DT, TI> extends Chunk<DT, TI> {

    public DT first;
    public DT second;

    @Override
    public void readChunk(ChunkBuffer chunkBuffer, AxisType<?, DT, TI> type) {

        // First, then second, 4 bytes each.
        chunkBuffer.writeInt(type.dataToInt(first));
        chunkBuffer.writeInt(type.dataToInt(second));
    }

}
