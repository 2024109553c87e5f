/*
 * Serializes an "RU" chunk as the count followed by channel and status, each written through
 * writeInt24 as three bytes.
 */
package app.chunk.records;

import app.chunk.Chunk;

import c.a.a.h.b.annotations.TypeName;
import app.chunk.io.ChunkBuffer;
import app.axis.AxisType;

/**
 *
 * class code "RU"
 */
@TypeName("RU")
public class UnitRecord<DT, TI> extends Chunk<DT, TI> {
    public int count;
    public int channel;
    public int status;

    @Override
    public void readChunk(ChunkBuffer writer, AxisType<?, DT, TI> t) {
        writer.writeByteInt(count);
        writer.writeInt24(channel);
        writer.writeInt24(status);
    }
}
