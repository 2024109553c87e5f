/*
 * Serializes a "CC" configuration chunk. readChunk writes the scalar settings in a fixed order
 * that differs from the field declarations, adds zero placeholders, then writes six antenna values
 * with defaults for nulls. It ends with a counted list of AntennaEntry records. AntennaEntry is a
 * plain holder that is read only while that list is written.
 */
package app.chunk.records;

import androidx.annotation.Nullable;

import app.chunk.Chunk;

import c.a.a.h.b.annotations.TypeName;
import c.a.a.h.b.annotations.FieldConverter;
import c.a.a.h.b.converters.PassthroughStringConverter;
import app.chunk.io.ChunkBuffer;
import app.axis.AxisType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TypeName("CC")
public class CellConfigRecord<DT, TI> extends Chunk<DT, TI> {
    private static Logger logger = LoggerFactory.getLogger(CellConfigRecord.class);

    public int minLevel;
    public int maxLevel;
    public int midLevel;
    public int rangeCode;
    public int extraCode;

    @FieldConverter(PassthroughStringConverter.class)
    @Nullable
    public Integer antennaA;
    @Nullable
    public Integer antennaF;
    @Nullable
    public Integer antennaE;
    @Nullable
    public Integer antennaD;
    @Nullable
    public Integer antennaC;
    @Nullable
    public Integer antennaB;

    /**
     * Null is allowed here; readChunk then writes an entry count of zero and no entries.
     */
    public AntennaEntry[] entries = null;

    public int limit;
    public int ceiling;
    public int frequency;
    public int floor;
    public int power;
    public int width;
    public int height;
    public int steps;
    public int cycles;
    public int ratio;
    public int depth;
    public int bias;
    public int count;
    public int rate;
    public int span;
    public int weight;
    public int sequence;
    public int gain;

    public String labelA = "-";

    /**
     * Holds one index range with its LT value and antenna number. toString begins with a line
     * break, so a printed array shows one entry per line.
     */
    public static class AntennaEntry {
        public int fromIndex;
        public int toIndex;
        public int ltValue;
        public int antennaNo;

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("\r\n");
            stringBuilder.append(fromIndex).append(" - ").append(toIndex);
            stringBuilder.append(" LT:").append(ltValue).append(" Ant:").append(antennaNo);
            return stringBuilder.toString();
        }
    }

    public int phase;
    public int offset;
    public int channelA;

    public int channelB;

    public String labelB = "-";

    @Override
    public void readChunk(ChunkBuffer writer, AxisType<?, DT, TI> axis) {
            writer.writeShort( (short)sequence);
            writer.writeShortInt(channelA);
            writer.writeShortInt(channelB);
            writer.writeByteInt(count);
            writer.writeShortInt(ratio);
            writer.writeShortInt(offset);
            writer.writeShortInt(width);
            writer.writeShortInt(height);
            writer.writeByteInt(depth);
            writer.writeByteInt(gain);
            writer.writeShortInt(power);
            writer.writeByteInt(rate);
            writer.writeByteInt(limit);
            writer.writeByteInt(ceiling);
            // This is a zero placeholder between ceiling and floor, and its place in the write
            // sequence must be kept.
            writer.writeInt(0);
            writer.writeByteInt(floor);
            writer.writeByteInt(span);
            writer.writeByteInt(phase);
            writer.writeShortInt(frequency);
            writer.writeByteInt(bias);
            writer.writeByteInt(weight);
            writer.writeByteInt(steps);
            writer.writeByteInt(cycles);
            writer.writeInt(minLevel);
            writer.writeShortInt(maxLevel);
            writer.writeShortInt(midLevel);
            writer.writeByteInt(rangeCode);
            writer.writeByteInt(extraCode);

            // This zero precedes the antenna block. The antennas are written in the order A, B, a
            // zero byte, C, D, E, F, which is not their declaration order.
            writer.writeInt(0);
            writer.writeByteInt(unboxOrDefault(antennaA, 0xFF));
            // antennaB is the only antenna written through writeShortInt, so its null default is
            // 0xFFFF rather than 0xFF.
            writer.writeShortInt(unboxOrDefault(antennaB, 0xFFFF));
            writer.writeByte((byte)0);
            writer.writeByteInt(unboxOrDefault(antennaC, 0xFF));
            writer.writeByteInt(unboxOrDefault(antennaD, 0xFF));
            writer.writeByteInt(unboxOrDefault(antennaE, 0xFF));
            writer.writeByteInt(unboxOrDefault(antennaF, 0xFF));

            // The count is written before the entries. Each entry is then five writes, ending in a
            // zero placeholder.
            if (entries!=null) {
                writer.writeByteInt(entries.length);
                for(AntennaEntry entry : entries) {
                    // The first value combines ltValue with fromIndex through encodeSerial, and
                    // ltValue is written again on its own after toIndex.
                    writer.writeInt24(encodeSerial(entry.ltValue,entry.fromIndex));
                    writer.writeInt24(entry.toIndex);
                    writer.writeByteInt(entry.ltValue);
                    writer.writeByteInt(entry.antennaNo);
                    writer.writeInt(0);
                }
            }
            else {
                writer.writeByteInt(0);
            }
    }
}
