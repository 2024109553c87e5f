/*
 * Serializes an "NR" neighbour chunk. It writes the sequence number and its encodeSerial pairing
 * with version, the identifier converted by the axis, then scalar settings and two strings in a
 * fixed order. A five-value tail is added only when values is set.
 */
package app.chunk.records;

import app.chunk.Chunk;

import c.a.a.h.b.annotations.TypeName;
import c.a.a.h.b.annotations.FieldConverter;
import c.a.a.h.b.converters.DefaultStringConverter;
import c.a.a.h.b.converters.ToStringConverter;
import app.chunk.io.ChunkBuffer;
import app.axis.AxisType;

import java.io.IOException;

@TypeName("NR")
public class NeighborRecord<DT, TI> extends Chunk<DT, TI> {
    public int sequenceNumber;
    public int version;


    public int minimum;
    public int offset;
    public int slotCount;
    public int level;
    public int limit;
    public int priority;

    public String label;
    public char code;
    public String name;

    @FieldConverter(ToStringConverter.class)
    public short typeCode;

    @FieldConverter(DefaultStringConverter.class)
    public short[] values = null;

    public DT identifier;

    @Override
    public void readChunk(ChunkBuffer writer, AxisType<?, DT, TI> t) throws IOException {
        writer.writeByteInt(this.sequenceNumber);
        writer.writeInt24(encodeSerial(sequenceNumber,version));
        writer.writeInt(t.dataToInt(identifier));
        writer.writeByteInt(this.priority);
        // The offset is negated, so -7 is written as 7.
        writer.writeByteInt(this.offset*-1);
        writer.writeByteInt(this.level);
        writer.writeString(this.label);
        // Integer division by 15 drops the remainder, so 30 and 44 both write 2.
        writer.writeByteInt(slotCount/15);
        // Narrowing the char keeps only its low 8 bits.
        writer.writeByte((byte)code);
        writer.writeInt24(this.minimum);
        writer.writeShortInt(this.limit);
        writer.writeString(this.name);

        // When values is set it must hold at least four entries, and typeCode is written only in
        // that case; a null array ends the chunk after name.
        if (this.values!=null) {
            writer.writeByteInt(this.typeCode);
            writer.writeByteInt(values[0]);
            writer.writeByteInt(values[1]);
            writer.writeByteInt(values[2]);
            writer.writeByteInt(values[3]);
        }
    }
}
