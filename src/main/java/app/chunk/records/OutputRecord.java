/*
 * Serializes an "OU" chunk in an order that differs from the field declarations: cycle count,
 * interval, channel, timeout, the identifier converted by the axis, label, then the first and last
 * values.
 */
package app.chunk.records;

import app.chunk.Chunk;

import c.a.a.h.b.annotations.TypeName;
import app.chunk.io.ChunkBuffer;
import app.axis.AxisType;

import java.io.IOException;

/**
 *
 * class code "OU"
 */
@TypeName("OU")
public class OutputRecord<DT, TI> extends Chunk<DT, TI> {
    public int cycleCount;
    public int interval;
    /**
     * A record built without setting the timeout writes 20.
     */
    public int timeout = 20;
    public int channel;

    public DT identifier;
    public String label;

    public int firstValue;
    public int lastValue;

    @Override
    public void readChunk(ChunkBuffer writer, AxisType<?, DT, TI> t) throws IOException {
        writer.writeByteInt(cycleCount);
        writer.writeByteInt(interval);
        writer.writeInt(channel);

        writer.writeShortInt(timeout);
        writer.writeInt(t.dataToInt(this.identifier));
        writer.writeString(label);
        writer.writeByteInt(firstValue);
        writer.writeByteInt(lastValue);
    }
}
