/*
 * Writes the reference time as an int from the axis type, then the sequence, then each payload
 * byte; toString adds the CRC result only when hasCrc is set.
 */
package app.chunk.records;

import app.chunk.Chunk;
import c.a.a.h.b.annotations.TypeName;
import app.axis.AxisType;
import app.chunk.io.ChunkBuffer;

/**
 * Chunk of type "LB": a reference time, a sequence number and a payload
 * written byte by byte.
 */
@TypeName("LB")
public class CrcRecord<DT, TI> extends Chunk<DT, TI> {

    public DT reference;
    public int sequence;
    public byte[] payload;


    private boolean hasCrc = false;
    private boolean crcValid = false;

    @Override
    public void readChunk(ChunkBuffer chunkBuffer, AxisType<?, DT, TI> type) {

        chunkBuffer.writeInt(type.dataToInt(reference));
        chunkBuffer.writeShortInt(sequence);
        // A null payload ends the chunk right after the sequence, the same output as an empty
        // array.
        if(payload == null)
            return;

        for(int i =0; i<payload.length; i++)
            chunkBuffer.writeByteInt(payload[i]);
    }

    @Override
    public String toString() {
        if(hasCrc) {
            return super.toString() + " CRC is " + (crcValid ? "valid" : "invalid");
        }
        return super.toString();
    }
}
