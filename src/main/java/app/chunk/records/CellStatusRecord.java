/*
 * Serializes an "IT" cell status chunk. readChunk first requires firmware 10.4 or later, then
 * writes the core fields in a fixed order and picks compactValue or legacyValue by the firmware
 * code. A second block follows only when cellInfo is set. CellInfo holds a network time split into
 * high and low parts, together with serving-cell values, and derives hyperframe, frame, subframe
 * and leftover microseconds from the combined time.
 */
package app.chunk.records;

import app.chunk.Chunk;

import c.a.a.h.b.annotations.TypeName;
import c.a.a.h.b.converters.FallbackStringConverter;
import c.a.a.h.b.converters.NullSafeStringConverter;
import c.a.a.h.b.converters.QuotedStringConverter;
import c.a.a.h.b.annotations.FieldConverter;
import app.chunk.io.ChunkBuffer;
import app.axis.AxisType;
import app.extension.ExtensionData;

import java.math.BigDecimal;

@TypeName("IT")
public class CellStatusRecord<DT, TI> extends Chunk<DT, TI> {

    public int carrierId;
    public int bandwidth;

    public short firmwareMajor;
    public short firmwareMinor;

    /**
     * Folds the version into one number, so 13.2 gives 1302; readChunk compares this against 1301.
     */
    private int getFirmwareVersionCode() {
        return firmwareMajor * 100 + firmwareMinor;
    }

    public int txMode;
    public BigDecimal scaleFactor;
    public short sectorId;
    public double temperature;
    public double voltage;

    public int legacyValue;
    public int cellOffset;
    public double ratio;
    public int measurementPeriod;
    public short bandIndex;
    public int stateCode;
    public int timingOffset;
    public double powerLevel;

    public int signalLevel;
    public int cellIndex;
    public short antennaMask;
    public short channelCount;
    public short lowNibble;
    public short highNibble;
    public short gainValue;
    public int frameOffset;

    public int timeAdvance;
    public int rsrqValue;
    public int pagingValue;
    public int delayValue;
    public int extraCount = 0;
    public int signedValue = 0;
    @FieldConverter(NullSafeStringConverter.class)
    public int trailer = 0;
    public int sequence;
    public DT identifier;
    public DT locator;
    @FieldConverter(FallbackStringConverter.class)
    public int mode;
    public short statusFlags;
    public int compactValue;
    @FieldConverter(QuotedStringConverter.class)
    public char phaseCode = ' ';
    public int bitFlags = 0;
    public boolean hasExtraFlag = false;
    public boolean hasAltFlag = false;
    public ExtensionData extension;

    /**
     * Information, see {@link CellInfo CellInfo}
     */
    public CellInfo cellInfo = null;

    /**
     * Accepts major version 11 or higher with any minor version, or 10.4 and up; 10.3 and 9.9 are
     * rejected.
     */
    public boolean isFirmwareSupported() {
        return firmwareMajor > 10 ||
                (firmwareMajor == 10 && firmwareMinor >= 4);
    }

    @Override
    public void readChunk(ChunkBuffer buffer, AxisType<?, DT, TI> axis) {
        // The check runs before anything is written, so a rejected record leaves the buffer
        // untouched.
        if (!this.isFirmwareSupported()) {
            throw new IllegalStateException("Writing this chunk is not supported. firmwareMajor="+firmwareMajor + " firmwareMinor="+firmwareMinor);
        }
        buffer.writeByteInt(carrierId);
        buffer.writeInt24(encodeSerial(carrierId,bandwidth));
        // The shift binds tighter than the OR, so txMode lands in bit 6 and above: major 10 with
        // txMode 1 gives 64|10 = 74.
        buffer.writeByteInt(firmwareMajor | txMode << 6);
        buffer.writeByteInt(firmwareMinor);
        // The temperature is offset and scaled before rounding: 3.0 gives 0.27*255/1.47 ≈ 46.84,
        // which is written as 47.
        buffer.writeByteInt((int) Math.round((temperature - 2.73)*255/1.47));
        buffer.writeShort((short)(int)Math.round(voltage*10));
        // The offset is negated, so a stored -5 is written as 5.
        buffer.writeByteInt(cellOffset*-1);
        buffer.writeByteInt(sectorId);
        buffer.writeInt(axis.dataToInt(identifier));
        buffer.writeByteInt(sequence);
        buffer.writeInt24((int)Math.round(ratio*100));
        buffer.writeByteInt(mode);
        // Integer division drops the remainder, so 45 and 50 are both written as 3.
        buffer.writeByteInt(measurementPeriod/15);
        buffer.writeInt(stateCode);
        buffer.writeInt(axis.dataToInt(locator));
        buffer.writeShort(statusFlags);
        buffer.writeShortInt(timingOffset);
        // Version 13.2 (1302) writes compactValue as a signed byte; 13.1 (1301) and lower write
        // legacyValue instead.
        if(1301 < getFirmwareVersionCode()) {
            buffer.writeByte( (byte) compactValue);
        }
        else {
            buffer.writeByteInt(legacyValue);
        }
        buffer.writeByteInt(cellIndex);
        buffer.writeByteInt(channelCount);
        // Math.round returns a long, which is then narrowed to short: 12.34 becomes 123.
        buffer.writeShort((short) Math.round(powerLevel*10));
        buffer.writeShortInt(frameOffset);
        buffer.writeByteInt(gainValue);
        // Packs two 4-bit values into one byte: low 3 and high 2 give 0x23.
        buffer.writeByte( (byte)(lowNibble|(highNibble<<4)));
        buffer.writeByte( (byte) phaseCode);

        // The whole trailing block depends on cellInfo; without it the chunk ends after phaseCode.
        if(cellInfo!=null) {
            buffer.writeShort( (short) cellInfo.cellId); //CELL_par_cell_id
            buffer.writeByteInt(cellInfo.timeHigh); //SC_total_network_time_h
            buffer.writeLong(cellInfo.timeLow); //SC_total_network_time_l
            buffer.writeInt24(cellInfo.earfcn); //SC_EARFCN
            buffer.writeByte(cellInfo.offsetCode); //SC_EARFCN_offset
            buffer.writeShortInt(cellInfo.pci); //sc_pci
            buffer.writeByte(cellInfo.pciState); //sc_pci_state
            // scaleFactor must be non-null here. shortValueExact throws ArithmeticException when a
            // fractional digit remains after scaling by ten, or when the result falls outside the
            // short range: 1.5 writes 15, but 1.25 fails.
            buffer.writeShortInt(
                    scaleFactor.scaleByPowerOfTen(1).shortValueExact());
            buffer.writeByte( (byte) bandIndex);
            buffer.writeInt24(signalLevel);
            // The sign of signedValue is carried in the mask's high bit, and its magnitude is
            // written further down, so -3 sets the bit and later writes 3.
            if(signedValue<0) {
                buffer.writeByte((byte) (antennaMask|0x80)); //high bit flags a negative signedValue
            }
            else {
                buffer.writeByte((byte) antennaMask);
            }
            // timeAdvance and delayValue are negated before writing, in the same way as
            // cellOffset.
            buffer.writeByteInt(timeAdvance*-1);
            buffer.writeInt24(rsrqValue);
            buffer.writeShortInt(pagingValue);
            buffer.writeByteInt(delayValue*-1);

            buffer.writeByteInt(0);  //1 byte before "extraCount"
            buffer.writeByteInt(extraCount);

            if(signedValue<0) {
                buffer.writeByteInt(signedValue*-1);
            }
            else {
                buffer.writeByteInt(signedValue);
            }

            buffer.writeByteInt(trailer);

            // bitFlags is widened to long, and the two booleans set bits 31 and 30 on top of it.
            buffer.writeLong(bitFlags|
                    (hasExtraFlag ? (1L<<31):0L)|
                    (hasAltFlag ? (1L<<30):0L)
            );
            if (extension != null) {
                // writing the extension is unsupported and always throws a NullPointerException
                throw null;
            }
        }
    }

    /**
     * Every frame getter starts from getNetworkTimeMicros, so an unset time (timeHigh 255) yields
     * zero for each of them.
     */
    public static class CellInfo {
        public long getFrame() {
            // Counts 10 ms steps past the last full 10240 ms hyperframe. For example, 10,255,123
            // microseconds gives 10255 ms and hyperframe 1, so the frame is (10255-10240)/10 = 1.
            long millis = getNetworkTimeMicros()/1000;
            long hyperFrame = getHyperFrame();
            millis -= hyperFrame * 10240;
            millis = millis/10;
            return millis;
        }
        public long getHyperFrame() {
            long millis = getNetworkTimeMicros()/1000;
            return millis/10240;
        }

        /**
         * Returns the microseconds below one millisecond: 10,255,123 gives 123.
         */
        public long getRestMicros() {
            long micros = getNetworkTimeMicros();
            return micros%1000;
        }

        /**
         * Returns what remains after whole hyperframes and frames are removed, which is the
         * millisecond inside the current 10 ms frame: 10255 minus 10250 gives 5.
         */
        public long getSubFrame() {
            long millis = getNetworkTimeMicros()/1000;
            long hf = getHyperFrame();
            long f = getFrame();
            long time_compare = hf*10240+f*10;

            return millis - time_compare;
        }

        /**
         * Together with timeHigh, this forms the time as timeLow + timeHigh*2^32 microseconds.
         */
        private long timeLow;

        private int timeHigh = 255; //255: no network time
        public int cellId = 0xffff; //0xffff: network time not available

        public int earfcn;

        public byte offsetCode;

        public short pci;

        /**
         * one of
         * 0	= by chance
         * 1	= fixed
         * 2	= fix failed
         * 3	= auto fixed
         * 4	= auto fix failed
         * 6	= reallocation
         */
        public byte pciState;

        /**
         * Code 0 gives -2; codes 1 and 10 give -1; codes 2 and 20 give -0.5; codes 4 and 40 give
         * 1; every other code gives 0.
         */
        public float getEarfcnOffset() {
            switch (offsetCode) {
                case 0:return -2f;
                case 1:return -1f;
                case 2:return -0.5f;
                case 4:
                case 40:
                    return 1f;
                case 10:return -1f;
                case 20:return -0.5f;
                default:return 0f;
            }
        }

        /**
         * A timeHigh of 255 marks an unset time and returns 0. Otherwise the high and low parts
         * are recombined.
         */
        public long getNetworkTimeMicros() {
            if(this.timeHigh==255) {
                return 0;
            }
            return this.timeLow+this.timeHigh*4294967296L;
        }

        /**
         * Requires a cellId other than 0xffff and a timeHigh between 0 and 2, so the default
         * timeHigh of 255 always reads as unavailable.
         */
        public boolean isNetworkTimeAvailable() {
            return 0xffff==this.cellId? false :
                    this.timeHigh> 2 || this.timeHigh< 0 ?false:true;
        }

        /**
         * Reverses getNetworkTimeMicros for non-negative input: 2^32+5 splits into timeHigh 1 and
         * timeLow 5.
         */
        public void setNetworkTime(long totalMicros) {
            this.timeLow = totalMicros%4294967296L;
            this.timeHigh = (int) (totalMicros/4294967296L);
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            if(isNetworkTimeAvailable()) {
                stringBuilder
                        .append(" cellID: "+this.cellId);
                stringBuilder.append(" totalNetworkTime: "+this.getNetworkTimeMicros()+"us\r\n\t");
                stringBuilder.append("(hyperFrame: "+this.getHyperFrame());
                stringBuilder.append(", frame: "+this.getFrame());
                stringBuilder.append(", subFrame: "+this.getSubFrame());
                stringBuilder.append(", rest: "+this.getRestMicros()+"us)");
            }
            else {
                stringBuilder
                        .append(" network time not available");
            }
            stringBuilder.append("\r\n\tsc_EARFCN: "+this.earfcn);
            stringBuilder.append("\r\n\tsc_EARFCN_offset: "+this.getEarfcnOffset());
            // pciState 2 prints a warning line instead of the plain pci line. States the switch
            // does not list print their number without a label.
            if(2==this.pciState) {
                stringBuilder.append("\r\n\tsc_pci fixed to '"+this.pci+"' but failed to set!");
            }
            else {
                stringBuilder.append("\r\n\tsc_pci: "+this.pci);
            }
            stringBuilder.append("\r\n\tsc_pci_state: "+this.pciState);
            switch(this.pciState) {
                case 0:
                    stringBuilder.append(" (by chance)");
                    break;
                case 1:
                    stringBuilder.append(" (fixed)");
                    break;
                case 2:
                    stringBuilder.append(" (fix failed)");
                    break;
                case 3:
                    stringBuilder.append(" (auto fixed)");
                    break;
                case 4:
                    stringBuilder.append(" (auto fix failed)");
                    break;
                case 6:
                    stringBuilder.append(" (reallocation)");
                    break;
            }
            return stringBuilder.toString();
        }
    }
}
