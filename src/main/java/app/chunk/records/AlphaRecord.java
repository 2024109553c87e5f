/*
 * Serializes an "AH" chunk in a fixed order. It writes the header numbers, then the identifier
 * converted by the axis, then heading, speed and position as scaled integers, and ends with status
 * and the two optional power bytes.
 */
package app.chunk.records;

import androidx.annotation.Nullable;

import app.chunk.Chunk;

import c.a.a.h.b.annotations.TypeName;
import app.chunk.io.ChunkBuffer;
import app.axis.AxisType;

@TypeName("AH")
public class AlphaRecord<DT, TI> extends Chunk<DT, TI> {
    public DT identifier;
    public int alphaNo;
    public int status;

    @Nullable
    public Integer minPower;
    @Nullable
    public Integer maxPower;

    public int sequence;
    public int flags;
    public double speed;
    public double heading;
    public double latitude;
    public double longitude;

    @Override
    public void readChunk(ChunkBuffer writer, AxisType<?, DT, TI> t) {
        writer.writeInt24(this.alphaNo); //write only 3 bytes
        writer.writeByteInt(sequence);
        writer.writeShortInt(flags); //write only 2 bytes
        writer.writeInt(t.dataToInt(this.identifier));

        // Heading times 1000 and speed times 10 are rounded, while latitude and longitude times
        // 10^7 are truncated: 48.12345678 becomes 481234567, and values up to ±180 still fit in an
        // int.
        writer.writeShortInt((int)Math.round(heading * 1000));
        writer.writeShort((short)(int)Math.round(speed * 10));
        writer.writeInt((int)(latitude * 10000000));
        writer.writeInt((int)(longitude * 10000000));

        writer.writeByteInt(status);
        // A null minPower is passed with -128 as the default, and a null maxPower with 0xFF.
        writer.writeByte((byte)unboxOrDefault(minPower, -128));
        writer.writeByteInt(unboxOrDefault(maxPower, 0xFF));
    }

    @Override
    public String toString() {
        return super.toString()+" alphaNo: "+this.alphaNo;
    }
}
