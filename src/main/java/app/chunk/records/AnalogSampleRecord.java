/*
 * Serializes an "AS" chunk: the address reference converted by the axis, followed by ten
 * measurement and flag values written in a fixed order.
 */
package app.chunk.records;

import app.chunk.Chunk;

import c.a.a.h.b.annotations.TypeName;
import app.chunk.io.ChunkBuffer;
import app.axis.AxisType;

@TypeName("AS")
public class AnalogSampleRecord<DT, TI> extends Chunk<DT, TI> {
    public DT addr_ref;

    public double batteryVoltage;
    public double minTemperature;
    public double maxTemperature;
    public int minCode;
    public double averageTemperature;
    public int averageCode;
    public double dutyCycle;
    public float sampleRate;
    public int flagA;
    public int flagB;

    @Override
    public void readChunk(ChunkBuffer writer, AxisType<?, DT, TI> t) {
        writer.writeInt(t.dataToInt(this.addr_ref));

        // Only the voltage is rounded (3.2996 becomes 3300). The temperatures and the duty cycle
        // are multiplied by 10 and truncated, and a sampleRate of 12.57 becomes 125.
        writer.writeShortInt((int)Math.round(batteryVoltage*1000));
        writer.writeShort( (short) (int) (minTemperature*10));
        writer.writeShort( (short) (int) (maxTemperature*10));
        // The code and flag ints are narrowed to short, so only their low 16 bits are written.
        writer.writeShort( (short) minCode);
        writer.writeShort( (short) (int) (averageTemperature*10));
        writer.writeShort( (short) averageCode);
        writer.writeShort( (short) (int) (dutyCycle*10));
        writer.writeShortInt((int)(sampleRate*10));
        writer.writeShort( (short) flagA);
        writer.writeShort( (short) flagB);
    }
}
