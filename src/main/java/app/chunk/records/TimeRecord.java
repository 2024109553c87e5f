package app.chunk.records;

import app.chunk.Chunk;
import c.a.a.h.b.annotations.TypeName;
import app.axis.AxisType;
import app.chunk.io.ChunkBuffer;

/**
 * Time chunk of type "LT": the reference time plus the offset in seconds,
 * the offset in quarter hours, two intervals and the samples.
 *
 */
@TypeName("LT")
public class TimeRecord<DT, TI> extends Chunk<DT, TI> {


    public DT reference;
    public int offsetMinutes;
    public int intervalA;
    public int intervalB;
    public short[] samplesArray = null;

    @Override
    public void readChunk(ChunkBuffer chunkBuffer, AxisType<?, DT, TI> type) {


        long refSeconds;
        // A missing reference counts as 0 seconds.
        if(reference != null) {
            refSeconds = type.toEpochSeconds(reference);
        } else {
            refSeconds = 0;
        }

        // For example, reference 1000 s with offset 90 min gives 1000 + 5400 = 6400.
        chunkBuffer.writeLong(refSeconds + offsetMinutes * 60);
        // This is integer division, so 90 min gives 6 and 20 min gives 1, dropping the remainder.
        chunkBuffer.writeByteInt(offsetMinutes/15);

        chunkBuffer.writeByteInt(intervalA);
        chunkBuffer.writeByteInt(intervalB);

        if(samplesArray == null)
            return;

        // No count precedes the samples, and each sample takes one byte.
        for(int i=0; i<samplesArray.length; i++) {
            chunkBuffer.writeByteInt(samplesArray[i]);
        }
    }

}
