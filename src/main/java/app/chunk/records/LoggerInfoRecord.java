/*
 * Writes a logger header in a fixed order: serial, date parts, reference time, scaled battery and
 * temperature values, interval, start and end indices, base time, label, count and an optional
 * extra value.
 */
package app.chunk.records;

import app.chunk.Chunk;
import c.a.a.h.b.annotations.TypeName;
import app.axis.AxisType;
import app.chunk.io.ChunkBuffer;

import java.io.IOException;

/**
 * Logger header chunk of type "LH".
 *
 */
@TypeName("LH")
public class LoggerInfoRecord<DT, TI>  extends Chunk<DT, TI> {

    public int loggerNo;
    public int month;
    public int day;
    public DT reference;
    public double ampLevel;
    public double battVoltage;
    public double minTemperature;
    public double maxTemperature;
    public int interval;

    public TI startValue;
    public TI endValue;
    public DT baseTime;
    public String label;

    public Integer count;
    public Integer extra;

    @Override
    public void readChunk(ChunkBuffer chunkBuffer, AxisType<?, DT, TI> type) throws IOException {

        chunkBuffer.writeInt24(encodeSerial(month, loggerNo));
        chunkBuffer.writeByteInt(month);
        chunkBuffer.writeByteInt(day);

        chunkBuffer.writeInt(type.dataToInt(reference));

        double batteryIn = ampLevel;

        // ampLevel goes through the battery count formula: 3.0 gives (4095 - 2730) * 0.1 = 136.5,
        // rounded to 137.
        double batteryOut = ((batteryIn * 4095.0 / 3.0 - 2730) * 0.1);
        chunkBuffer.writeByteInt((int) Math.round(batteryOut));

        batteryOut = battVoltage * 10;
        // battVoltage is scaled by ten and rounded, so 3.64 gives 36.
        chunkBuffer.writeShort((short) (int) Math.round(batteryOut));

        // Temperatures are scaled by 10^7 and rounded half up through floor(x + 0.5), so 12.5
        // gives 125000000.
        chunkBuffer.writeInt((int) Math.floor(minTemperature * 10000000 + 0.5));
        chunkBuffer.writeInt((int) Math.floor(maxTemperature * 10000000 + 0.5));

        chunkBuffer.writeByteInt(interval);

        chunkBuffer.writeShortInt(type.indexToInt(startValue));
        chunkBuffer.writeShortInt(type.indexToInt(endValue));

        chunkBuffer.writeInt(type.dataToInt(baseTime));

        chunkBuffer.writeString(label);

        // A null count is replaced in the field itself, so the record keeps 0 after writing.
        if(count == null)
            count = 0;
        chunkBuffer.writeByteInt(count);

        // When extra is null the chunk ends after count and is shorter by that value.
        if(extra != null) {
            chunkBuffer.writeShort(extra.shortValue());
        }
    }

    @Override
    public String toString() {
        return super.toString() +
                " loggerNo: " + loggerNo;
    }
}
