package app.chunk.records;

import c.a.a.h.b.annotations.TypeName;
import app.axis.AxisType;
import app.chunk.io.ChunkBuffer;

/**
 * Extended histogram chunk of type "LX": the number of entries and the flags,
 * then for each entry its maximum value, start index, length and only the
 * values in the range [startIndex, startIndex + length).
 */
@TypeName("LX")
public class ExtendedHistogramRecord<DT, TI> extends HistogramRecord<DT, TI> {

    /**
     * Written as one byte after the entry count.
     */
    private int flags;

    public static class ExtendedHistogramEntry extends HistogramEntry {

        protected ExtendedHistogramEntry() {
            super();
        }

        private int startIndex;
        private int length;
    }

    @Override
    public void readChunk(ChunkBuffer chunkBuffer, AxisType<?, DT, TI> type) {

        // Unlike the base class, null histograms write nothing at all, not even the count or
        // flags.
        if(histograms == null)
            return;

        // One byte, so at most 255 entries can be encoded.
        chunkBuffer.writeByteInt(histograms.length);
        chunkBuffer.writeByteInt(flags);

        for(int i=0; i<histograms.length; i++) {

            // Every element must be an ExtendedHistogramEntry, or the cast throws.
            ExtendedHistogramEntry e = (ExtendedHistogramEntry) histograms[i];

            chunkBuffer.writeShortInt(e.maxValue);
            chunkBuffer.writeByteInt(e.startIndex);
            chunkBuffer.writeByteInt(e.length);
            // values needs at least startIndex + length elements. A length of 0 writes only the
            // three header fields.
            for (int v=e.startIndex; v< e.startIndex + e.length; v++) {
                chunkBuffer.writeByteInt(e.values[v]);
            }
        }
    }

}
