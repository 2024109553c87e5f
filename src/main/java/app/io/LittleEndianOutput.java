/*
 * Wraps an output stream to write ints, floats, shorts and the low four bytes of longs, least
 * significant byte first. The writers that catch stream failures rethrow them, checked ones
 * included, through sneakyThrow without declaring them, while writeLowShort declares IOException
 * instead.
 */
package app.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LittleEndianOutput extends FilterOutputStream {

    /**
     * Class Constructor
     */
    public LittleEndianOutput(OutputStream outputStream) {
        super(outputStream);
    }
        
    public void writeByte(byte val) {
        try {
            out.write(val);
        } catch (Throwable x) {
            // sneakyThrow throws itself, so this throw is never reached; it only lets the compiler
            // see the method ending.
            throw sneakyThrow(x);
        }
    }

    public void writeFloat(float val) {
        writeInt(Float.floatToIntBits(val));
    }

    public void writeInt(int val) {
        try {
            // Example: 0x12345678 writes 78, 56, 34, 12.
            out.write((val >>> 0) & 0xFF);
            out.write((val >>> 8) & 0xFF);
            out.write((val >>> 16) & 0xFF);
            out.write((val >>> 24) & 0xFF);

        } catch (Throwable x) {
            throw sneakyThrow(x);
        }
    }

    public void writeShort(short val) {
        try {
            // The short is widened to int before shifting, but masking keeps only one byte, so -2
            // writes FE, FF.
            out.write((val >>> 0) & 0xFF);
            out.write((val >>> 8) & 0xFF);

        } catch (Throwable x) {
            throw sneakyThrow(x);
        }
    }

    /** Writes only the low 32 bits of the value. */
    public void writeLong(long val) {
        try {
            // Bytes above the fourth are dropped, so 0x100000001L writes 01 00 00 00.
            out.write((int) ((val >>> 0) & 0xFF));
            out.write((int) ((val >>> 8) & 0xFF));
            out.write((int) ((val >>> 16) & 0xFF));
            out.write((int) ((val >>> 24) & 0xFF));
        } catch (Throwable x) {
            throw sneakyThrow(x);
        }

    }

    public void writeLowShort(int i) throws IOException {
        out.write((i >>> 0) & 0xFF);
        out.write((i >>> 8) & 0xFF);
        
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unwrapped whatever T is.
        throw (T) thrown;
    }
}
