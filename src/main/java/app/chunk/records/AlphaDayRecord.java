/*
 * Serializes an "AD" chunk. readChunk converts the dayIdentifier through the axis, then writes
 * each AlphaDayValues entry as fixed-point numbers in array order. AlphaDayValues is a plain
 * holder whose three doubles are scaled only when they are written.
 */
package app.chunk.records;

import app.chunk.Chunk;

import c.a.a.h.b.annotations.TypeName;
import app.chunk.io.ChunkBuffer;
import app.axis.AxisType;

/**
 * Writes the dayIdentifier, then three values per day. No day count is written, and a null days array
 * writes only the dayIdentifier.
 */
@TypeName("AD")
public class AlphaDayRecord<DT, TI> extends Chunk<DT, TI> {
    public DT dayIdentifier;
    public AlphaDayValues[] days;

    @Override
    public void readChunk(ChunkBuffer writer, AxisType<?, DT, TI> t) {
        writer.writeInt(t.dataToInt(dayIdentifier));
        if (this.days!=null) {
            for(int i = 0; i < days.length; i++) {
                AlphaDayValues entry = this.days[i];
                // Voltage is multiplied by 1000 and truncated, not rounded, so 3.2999 is written
                // through writeShortInt as 3299.
                writer.writeShortInt((int) (entry.battVoltage * 1000));
                // Temperatures are multiplied by 10 and truncated toward zero, so -4.56 becomes
                // -45 and 21.37 becomes 213.
                writer.writeShort((short) (int) (entry.minTemperature * 10));
                writer.writeShort((short) (int) (entry.maxTemperature * 10));
            }
        }
    }

    public static class AlphaDayValues {
        public double battVoltage;
        public double minTemperature;
        public double maxTemperature;


        public AlphaDayValues(double battVoltage, double minTemperature, double maxTemperature) {
            this.battVoltage = battVoltage;
            this.minTemperature = minTemperature;
            this.maxTemperature = maxTemperature;
        }

        @Override
        public String toString() {
            return "AlphaDayValues [battVoltage=" + battVoltage + ", minTemperature=" + minTemperature + ", maxTemperature="
                    + maxTemperature + "]";
        }
    }
}
