package app.signal.io.wav;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The samples of a WAV file: read frame by frame into one array per channel, or written as a
 * whole file with its header.
 */
public class WavStream {

    private final WavFormat format;
    private final DataInputStream input;
    private int remainingBytes;
    private final File target;

    WavStream(WavFormat format, DataInputStream input, int dataBytes, File target) {
        this.format = format;
        this.input = input;
        this.remainingBytes = dataBytes;
        this.target = target;
    }

    /**
     * Reads frames into samples[channel][frame], as many as the arrays hold and the file has.
     *
     * @return the number of frames read
     */
    public int read(double[][] samples) throws IOException {
        int bytes = format.getBytesPerSample();
        int channels = format.getChannels();
        int frames = 0;
        try {
            while (frames < samples[0].length && remainingBytes >= bytes * channels) {
                for (int c = 0; c < channels; c++) {
                    int value = 0;
                    for (int i = 0; i < bytes; i++) {
                        value |= input.readUnsignedByte() << (8 * i);
                    }
                    // 8-bit samples are unsigned; wider ones are sign-extended from the sample size
                    if (bytes == 1) value -= 128;
                    else value = (value << (32 - 8 * bytes)) >> (32 - 8 * bytes);
                    if (c < samples.length) samples[c][frames] = value;
                }
                remainingBytes -= bytes * channels;
                frames++;
            }
        } catch (EOFException ex) {
            // a truncated data chunk ends the read
        }
        return frames;
    }

    /** Writes the file with the two channels interleaved. */
    public void writeStereo(int[] left, int[] right) throws IOException {
        if (format.getChannels() != 2) {
            throw new IllegalStateException("format has " + format.getChannels() + " channels, not two");
        }
        int frames = Math.min(left.length, right.length);
        int[] interleaved = new int[frames * 2];
        for (int i = 0; i < frames; i++) {
            interleaved[2 * i] = left[i];
            interleaved[2 * i + 1] = right[i];
        }
        write(interleaved, 2);
    }

    /** Writes the file from samples interleaved over the format's channels, whatever a caller counts. */
    public void write(int[] samples, int channels) throws IOException {
        channels = format.getChannels();
        int bytes = format.getBytesPerSample();
        int dataSize = samples.length * bytes;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
            out.write(new byte[] {'R', 'I', 'F', 'F'});
            writeLittle(out, 36 + dataSize, 4);
            out.write(new byte[] {'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
            writeLittle(out, 16, 4);
            writeLittle(out, format.getEncoding().getFormatTag(), 2);
            writeLittle(out, channels, 2);
            writeLittle(out, format.getSampleRate(), 4);
            writeLittle(out, format.getSampleRate() * channels * bytes, 4);
            writeLittle(out, channels * bytes, 2);
            writeLittle(out, format.getBitsPerSample(), 2);
            out.write(new byte[] {'d', 'a', 't', 'a'});
            writeLittle(out, dataSize, 4);
            for (int sample : samples) {
                writeLittle(out, sample, bytes);
            }
        }
    }

    private static void writeLittle(OutputStream out, int value, int bytes) throws IOException {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }
}
