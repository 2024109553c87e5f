/*
 * Holds one set of daily values per entry and writes each entry as five values in array order,
 * scaling the battery voltage and temperatures into small integer counts first.
 */
package app.chunk.records;

import app.chunk.Chunk;
import c.a.a.h.b.annotations.TypeName;
import app.axis.AxisType;
import app.chunk.io.ChunkBuffer;

/**
 * Daily metrics (LE)
 *
 *
 */
@TypeName("LE")
public class DayValuesRecord<DT, TI> extends Chunk<DT, TI> {


    public DayValues[] entries;

    public static class DayValues {

        public DayValues(double ampLevel, double battVoltage, double minTemperature, double maxTemperature, double bandWidth) {
            this.ampLevel = ampLevel;
            this.battVoltage = battVoltage;
            this.minTemperature = minTemperature;
            this.maxTemperature = maxTemperature;
            this.bandWidth = bandWidth;
        }

        public double ampLevel;           //  1 Byte
        public double battVoltage;        //  1 Byte
        public double minTemperature;     //  1 Byte
        public double maxTemperature;     //  1 Byte
        public double bandWidth;          //  1 Byte

        @Override
        public String toString() {
            return "LoggerDayValues [ampLevel=" + ampLevel + ", battVoltage=" + battVoltage + ", minTemperature="
                    + minTemperature + ", maxTemperature=" + maxTemperature + ", bandWidth="
                    + bandWidth + "]";
        }
    }


    @Override
    public void readChunk(ChunkBuffer chunkBuffer, AxisType<?, DT, TI> type) {

        // A null array writes nothing at all.
        if(entries == null)
            return;

        for(int i=0; i<entries.length; i++) {

            DayValues t = entries[i];

            // ampLevel is doubled and truncated toward zero, so 3.7 gives 7.
            chunkBuffer.writeByteInt((int) (t.ampLevel * 2));

            // Maps voltage to a count: 3.0 gives (4095 - 2730) * 0.1 = 136.5, which Math.round
            // makes 137.
            double batteryOut = ((t.battVoltage * 4095.0 / 3.0 - 2730) * 0.1);
            chunkBuffer.writeByteInt((int) Math.round(batteryOut));

            // Temperatures are shifted by 30 and doubled, so -30 maps to 0 and 20.25 gives 100.5,
            // rounded to 101.
            chunkBuffer.writeByteInt((int) Math.round((t.minTemperature + 30) * 2));
            chunkBuffer.writeByteInt((int) Math.round((t.maxTemperature + 30) * 2));
            // bandWidth is truncated, not rounded, unlike the values above.
            chunkBuffer.writeByteInt((int) t.bandWidth);
        }
    }

}
