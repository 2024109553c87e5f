/*
 * Serializes an "RH" chunk. It writes the header numbers and identifier, four scaled numeric
 * fields, the status, and the two time indexes converted through indexToInt. The locator, the
 * label and a trailing count with an optional extra value come last.
 */
package app.chunk.records;

import app.chunk.Chunk;

import c.a.a.h.b.annotations.TypeName;
import app.chunk.io.ChunkBuffer;
import app.axis.AxisType;

import java.io.IOException;

/**
 * Class code "RH"
 */
@TypeName("RH")
public class RepeaterRecord<DT, TI> extends Chunk<DT, TI> {
    public int repeaterNo;

    public DT identifier;
    public int status;

    public double altitude;
    public double heading;
    public double latitude;
    public double longitude;

    public TI startTimeId;
    public TI endTimeId;

    public int sequence;
    public int channel;

    public String label;

    public Integer countValue;
    public Integer extraValue;

    public DT locator;

    @Override
    public void readChunk(ChunkBuffer writer, AxisType<?, DT, TI> t) throws IOException {
        writer.writeInt24(this.repeaterNo); //3 bytes
        writer.writeByteInt(this.sequence);
        writer.writeByteInt(this.channel);
        writer.writeInt(t.dataToInt(this.identifier));

        // latitude goes through ((x*4095/3) - 2730)*0.1 and is rounded, so 3.0 gives 136.5 and is
        // written as 137. longitude is multiplied by 10 and rounded; altitude and heading are
        // multiplied by 10^7 and truncated.
        writer.writeByteInt((int)Math.round( ( (this.latitude*4095/3) -2730)*0.1));
        writer.writeShort( (short) (int) Math.round( (this.longitude*10) ));
        writer.writeInt((int)(this.altitude*10000000));
        writer.writeInt((int)(this.heading*10000000));

        writer.writeByteInt(this.status);
        writer.writeShortInt(t.indexToInt(startTimeId));
        writer.writeShortInt(t.indexToInt(endTimeId));
        writer.writeInt(t.dataToInt(locator));

        writer.writeString(label);

        // A null countValue is replaced by 0 in the field itself, so writing the chunk changes the
        // record.
        if(this.countValue == null){
            this.countValue = 0;
        }
        writer.writeByteInt(this.countValue);
        // extraValue is optional and written last; shortValue keeps only its low 16 bits.
        if(this.extraValue != null) {
            writer.writeShort(this.extraValue.shortValue());
        }
    }

    @Override
    public String toString() {
        return super.toString()+" repeaterNo: "+this.repeaterNo;
    }
}
