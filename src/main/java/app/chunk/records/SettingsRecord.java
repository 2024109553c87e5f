/*
 * Writes settings in a fixed order: four times converted by the axis type with a tick between,
 * index, flags, mode, a state marker with count, voltage in thousandths, and an optional trailing
 * list.
 */
package app.chunk.records;

import app.chunk.Chunk;
import c.a.a.h.b.annotations.FieldConverter;
import c.a.a.h.b.converters.QuotedStringConverter;
import c.a.a.h.b.annotations.TypeName;
import app.axis.AxisType;
import app.chunk.io.ChunkBuffer;

/**
 * Settings chunk of type "LS".
 */
@TypeName("LS")
public class SettingsRecord<DT, TI> extends Chunk<DT, TI> {

    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(SettingsRecord.class);

    public DT first;

    public DT second;

    public int tick;

    public DT third;

    public DT fourth;

    public int index;

    public double voltage;

    private byte flags;

    @FieldConverter(QuotedStringConverter.class)
    public int mode;

    public int state;

    public int count;

    public int length;


    public int[] data = null;

    @Override
    public void readChunk(ChunkBuffer chunkBuffer, AxisType<?, DT, TI> type) {

        chunkBuffer.writeInt(type.dataToInt(first));
        chunkBuffer.writeInt(type.dataToInt(second));
        chunkBuffer.writeInt(tick);
        chunkBuffer.writeInt(type.dataToInt(third));
        chunkBuffer.writeInt(type.dataToInt(fourth));
        chunkBuffer.writeInt(index);
        chunkBuffer.writeByteInt(flags);
        chunkBuffer.writeShortInt(mode);

        // Only state 1 writes the marker 1 and count; any other state writes two zeros, so count
        // is dropped.
        if(state == 1) {
            chunkBuffer.writeShortInt(1);
            chunkBuffer.writeShortInt(count);
        } else {
            chunkBuffer.writeShortInt(0);
            chunkBuffer.writeShortInt(0);
        }

        // The value is scaled to thousandths and truncated toward zero, so 3.2505 gives 3250.
        chunkBuffer.writeInt((int) (voltage * 1000));
        // length, not data.length, decides how many values are written, so data must hold at least
        // length elements; when either condition fails, the chunk ends after the voltage.
        if(length > 0 && data != null) {
            chunkBuffer.writeByteInt(length);
            for (int i=0; i < length; i++) {
                chunkBuffer.writeShortInt(data[i]);
            }
        }
    }

}
