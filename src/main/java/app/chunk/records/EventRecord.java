package app.chunk.records;

import app.chunk.Chunk;
import c.a.a.h.b.annotations.TypeName;
import app.axis.AxisType;
import app.chunk.io.ChunkBuffer;

/**
 * Event record (LD)
 *
 * It consists of the reference time, a sequence number, the event code
 * and a flag field.
 */
@TypeName("LD")
public class EventRecord<DT, TI> extends Chunk<DT, TI> {

    public DT reference;
    public int sequence;
    public int code;
    public int flag;


    @Override
    public void readChunk(ChunkBuffer chunkBuffer, AxisType<?, DT, TI> type) {

        // Fixed 8 bytes: time (4), sequence (2), code (1), flag (1), in this order.
        chunkBuffer.writeInt(type.dataToInt(reference));
        chunkBuffer.writeShortInt(sequence);
        chunkBuffer.writeByteInt(code);
        chunkBuffer.writeByteInt(flag);
    }

}
