/*
 * Writes a version value and then, for each histogram entry in order, its maximum value followed
 * by all of its values; ExtendedHistogramRecord reuses the same entry array with its own layout.
 */
package app.chunk.records;

import app.chunk.Chunk;
import c.a.a.h.b.annotations.TypeName;
import app.axis.AxisType;
import app.chunk.io.ChunkBuffer;

import java.util.Arrays;

/**
 * Histogram chunk of type "LA": a version byte followed by histogram
 * entries, each a maximum value (2 bytes) and its values (1 byte each).
 */
@TypeName("LA")
public class HistogramRecord<DT, TI> extends Chunk<DT, TI> {

    /**
     * ExtendedHistogramRecord casts each element to its own entry type, so that subclass needs its
     * entries created as that type.
     */
    public HistogramEntry[] histograms;
    public int version;

    static public class HistogramEntry {

        protected HistogramEntry() {}

        public HistogramEntry(int maxValue, int[] values) {
            this.maxValue = maxValue;
            this.values = values;
        }

        public int maxValue;
        public int[] values;

        @Override
        public String toString() {
            return "LoggerHistogram [histMaxValue=" + maxValue + ", histValues=" + Arrays.toString(values) + "]";
        }
    }

    @Override
    public void readChunk(ChunkBuffer chunkBuffer, AxisType<?, DT, TI> type) {

        // The version is written even when histograms is null, so an empty chunk still carries it.
        chunkBuffer.writeByteInt(version);

        if(histograms == null)
            return;

        for(int i=0; i<histograms.length; i++) {
            HistogramEntry e = histograms[i];
            chunkBuffer.writeShortInt(e.maxValue);
            // Each values array is written in full with no length before it, so a reader must know
            // each entry's size.
            for (int v=0;v<e.values.length;v++) {
                chunkBuffer.writeByteInt(e.values[v]);
            }
        }
    }
}
