/*
 * Wraps an input stream to read four-byte ints and floats least significant byte first.
 */
package app.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LittleEndianInput extends FilterInputStream {

    /**
     * Class Constructor
     */
    public LittleEndianInput(InputStream inputStream) {
        super(inputStream);
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    public int readInt() throws IOException {
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        // A read returning -1 makes the OR negative, so a stream ending within the four bytes
        // throws, with earlier bytes already consumed.
        if ((ch1 | ch2 | ch3 | ch4) < 0)
            throw new EOFException();
        // Example: bytes 01 00 00 00 give 1.
        return ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0));
    }

}
