/*
 * Serializes a "D1" day chunk in a fixed order: the address reference, seven header numbers, four
 * samples and the next and previous history addresses, then the slot section. Each address is
 * converted through the axis.
 */
package app.chunk.records;

import app.chunk.Chunk;

import c.a.a.h.b.annotations.TypeName;
import app.chunk.io.ChunkBuffer;
import app.axis.AxisType;

/**
 *
 * class code "D1"
 */
@TypeName("D1")
public class DayRecord<DT, TI> extends Chunk<DT, TI> {
    public int firstValue;
    public int secondValue;
    public int thirdValue;
    public int fifthValue;
    public int sixthValue;
    public int[] samples;
    public int fourthValue;

    public DaySlot[] entries;
    public DT addr_ref;
    public DT addr_hist_next;
    public DT addr_hist_prev;
    public int seventhValue;
    private int position = 0;


    public static class DaySlot {
    }

    @Override
    public void readChunk(ChunkBuffer writer, AxisType<?, DT, TI> t) {
        writer.writeInt(t.dataToInt(this.addr_ref));
        writer.writeShortInt(firstValue);
        writer.writeShortInt(secondValue);
        writer.writeShortInt(thirdValue);
        writer.writeShortInt(fourthValue);
        writer.writeByteInt(fifthValue);
        writer.writeByteInt(sixthValue);
        writer.writeShortInt(seventhValue);
        // samples must hold at least four values; a shorter or null array fails here, after the
        // earlier values have already been written.
        for (int i=0; i < 4; i++) {
            writer.writeShortInt(samples[i]);
        }
        writer.writeInt(t.dataToInt(this.addr_hist_next));
        writer.writeInt(t.dataToInt(this.addr_hist_prev));

        // A null or empty entries array fails at this read, before the slot section is reached.
        DaySlot entry = this.entries[0];

        // writing the slots is unsupported and always throws a NullPointerException
        throw null;
    }
}
