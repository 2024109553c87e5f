/*
 * Serializes an "RD" chunk: the day identifier converted by the axis, then three rounded values
 * per day in array order. No day count is written, and nothing follows the identifier when days is
 * null.
 */
package app.chunk.records;

import app.chunk.Chunk;

import c.a.a.h.b.annotations.TypeName;
import app.chunk.io.ChunkBuffer;
import app.axis.AxisType;

@TypeName("RD")
public class RepeaterDayRecord<DT, TI> extends Chunk<DT, TI> {
    public DT dayIdentifier;
    public RepeaterDayValues[] days;

    @Override
    public void readChunk(ChunkBuffer writer, AxisType<?, DT, TI> t) {
        writer.writeInt(t.dataToInt(dayIdentifier));
        if (this.days!=null) {
            for(int i = 0; i < days.length; i++) {
                RepeaterDayValues entry = this.days[i];

                // The voltage is scaled and offset before rounding: 3.3 gives (3.3*4095/3 -
                // 2730)*0.1 = 177.45, which is written as 177.
                writer.writeByteInt((int) Math.round(( (entry.battVoltage*4095/3.0) - 2730)*0.1));
                // Temperatures are shifted by 30 and doubled, which gives half-degree steps: -10
                // writes 40 and 25.5 writes 111.
                writer.writeByteInt((int) Math.round((entry.minTemperature+30)*2));
                writer.writeByteInt((int) Math.round((entry.maxTemperature+30)*2));
            }
        }
    }

    public static class RepeaterDayValues {
        public double battVoltage;
        public double minTemperature;
        public double maxTemperature;


        public RepeaterDayValues(double battVoltage, double minTemperature, double maxTemperature) {
            this.battVoltage = battVoltage;
            this.minTemperature = minTemperature;
            this.maxTemperature = maxTemperature;
        }

        @Override
        public String toString() {
            return "RepeaterDayValues [battVoltage=" + battVoltage + ", minTemperature=" + minTemperature + ", maxTemperature="
                    + maxTemperature + "]";
        }
    }
}
