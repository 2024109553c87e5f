package app.signal.io.wav;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A PCM WAV file. Opened with a file alone it reads the header and hands out the samples through
 * {@link #getStream()}; opened with a format it writes a new file through {@link #getWriter()}.
 */
public class WavFileReader implements Closeable {

    private final File file;
    private WavFormat format;
    private DataInputStream input;
    private int dataBytes;

    /** Opens an existing file for reading. */
    public WavFileReader(File file) throws IOException {
        this.file = file;
        input = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            readHeader();
        } catch (IOException | RuntimeException e) {
            input.close();
            throw e;
        }
    }

    /** Prepares a new file of the given format for writing. */
    public WavFileReader(File file, WavFormat format) throws IOException {
        this.file = file;
        this.format = format;
    }

    private void readHeader() throws IOException {
        if (readTag() != 0x52494646 /* RIFF */) throw new IOException("not a RIFF file: " + file);
        readLittle(4);
        if (readTag() != 0x57415645 /* WAVE */) throw new IOException("not a WAVE file: " + file);
        while (true) {
            int tag = readTag();
            int size = readLittle(4);
            if (tag == 0x666d7420 /* "fmt " */) {
                int formatTag = readLittle(2);
                if (formatTag != WavEncoding.PCM.getFormatTag()) throw new IOException("not PCM: " + file);
                int channels = readLittle(2);
                int sampleRate = readLittle(4);
                readLittle(4);
                readLittle(2);
                int bits = readLittle(2);
                input.skipBytes(size - 16);
                format = new WavFormat(WavEncoding.PCM, sampleRate, bits, channels);
            } else if (tag == 0x64617461 /* data */) {
                if (format == null) throw new IOException("no format before data: " + file);
                dataBytes = size;
                return;
            } else {
                input.skipBytes(size);
            }
        }
    }

    private int readTag() throws IOException {
        return input.readInt();
    }

    /** Reads an unsigned little-endian value of 2 or 4 bytes. */
    private int readLittle(int bytes) throws IOException {
        int value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= input.readUnsignedByte() << (8 * i);
        }
        return value;
    }

    public WavFormat getFormat() {
        return format;
    }

    public WavStream getStream() {
        return new WavStream(format, input, dataBytes, null);
    }

    public WavStream getWriter() {
        return new WavStream(format, null, 0, file);
    }

    @Override
    public void close() throws IOException {
        if (input != null) input.close();
    }
}
