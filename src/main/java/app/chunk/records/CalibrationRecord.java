/*
 * Holds one calibration entry and writes it to a ChunkBuffer in a fixed order: index, the serial
 * from encodeSerial(index, sequence), the shifted reference time, the offset in quarter hours,
 * three short values with flags packed into two of them, the scale and the stamp.
 */
package app.chunk.records;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chunk.Chunk;
import c.a.a.h.b.annotations.TypeName;
import app.axis.AxisType;
import app.chunk.io.ChunkBuffer;

import java.math.BigDecimal;

/**
 * Calibration chunk of type "TC".
 *
 */
@TypeName("TC")
public class CalibrationRecord<DT, TI> extends Chunk<DT, TI> {


    public int index;
    public int sequence;
    public DT reference;
    public int offsetMinutes; /** offset in minutes */
    public short valueA;
    public short valueB;
    public short valueC;
    public byte flagA;
    public byte flagB;

    @NonNull
    public BigDecimal scale = BigDecimal.ZERO;
    @Nullable
    public Long stamp = null;

    @Override
    public void readChunk(ChunkBuffer chunkBuffer, AxisType<?, DT, TI> type) {

        chunkBuffer.writeByteInt(index);
        chunkBuffer.writeInt24(encodeSerial(index, sequence));

        long refSeconds;
        if(reference != null) {
            refSeconds = type.toEpochSeconds(reference);
        } else {
            refSeconds = 0;
        }

        // A null reference counts as zero seconds, so only the offset is written; offsetMinutes 90
        // adds 5400 seconds.
        chunkBuffer.writeLong(refSeconds + offsetMinutes * 60);
        // Integer division truncates toward zero, so 100 minutes gives 6.
        chunkBuffer.writeByteInt(offsetMinutes/15);

        // the flag goes into the bits from 14 upwards
        chunkBuffer.writeShortInt(valueA | flagA << 14);
        // With valueB 100 and flagB 2 this writes 100 | 0x8000 = 32868.
        chunkBuffer.writeShortInt(valueB | flagB << 14);

        // The scale times ten must be a whole number in short range, or shortValueExact throws
        // ArithmeticException: 1.5 gives 15, 1.55 throws.
        chunkBuffer.writeShortInt(scale.scaleByPowerOfTen(1).shortValueExact());
        // valueC is stored negated, so 12 becomes -12.
        chunkBuffer.writeByteInt(valueC * -1);

        // A missing stamp is written as zero.
        if(stamp != null)
            chunkBuffer.writeLong40(stamp);
        else
            chunkBuffer.writeLong40(0);
    }
}
