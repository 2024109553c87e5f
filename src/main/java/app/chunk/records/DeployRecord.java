/*
 * Writes the layout that deployment chunks share: latitude and longitude scaled by 10^7 and
 * truncated, then the type, then deployTime and collectTime converted by the axis, and the count
 * last.
 */
package app.chunk.records;

import app.chunk.Chunk;

import app.chunk.io.ChunkBuffer;
import app.axis.AxisType;

/**
 * Shared base of the "AP" and "RP" chunks.
 */
public class DeployRecord<DT, TI> extends Chunk<DT, TI> {
    public int count;
    public double latitude;
    public double longitude;
    public int type;
    public DT collectTime;
    public DT deployTime;

    @Override
    public void readChunk(ChunkBuffer writer, AxisType<?, DT, TI> t) {
        // For example, 12.3456789 is written as 123456789.
        writer.writeInt((int)(this.latitude*10000000));
        writer.writeInt((int)(this.longitude*10000000));
        writer.writeByteInt(this.type);

        writer.writeInt(t.dataToInt(this.deployTime));
        writer.writeInt(t.dataToInt(this.collectTime));

        writer.writeByteInt(this.count);
    }

    @Override
    public String toString() {
        return super.toString()+" deployTime/collectTime: "+this.deployTime+" - "+this.collectTime;
    }
}
