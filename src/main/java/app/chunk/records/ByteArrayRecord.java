package app.chunk.records;

import app.chunk.Chunk;
import c.a.a.h.b.annotations.TypeName;
import app.axis.AxisType;
import app.chunk.io.ChunkBuffer;

/**
 * Byte array chunk of type "IM"; the length of the array may vary.
 *
 */
@TypeName("IM")
public class ByteArrayRecord<DT, TI> extends Chunk<DT, TI> {
    public byte[] data;

    @Override
    public void readChunk(ChunkBuffer chunkBuffer, AxisType<?, DT, TI> type) {
        // A null array writes nothing.
        if(data == null)
            return;

        // Bytes are written in order with no length prefix, so the chunk length gives the count.
        for (int i=0; i<data.length; i++) {
            chunkBuffer.writeByteInt(data[i]);
        }
    }
}
