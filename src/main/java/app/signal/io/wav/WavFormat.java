/*
 * Carries the four values of a WAV fmt chunk, set once in the constructor and never changed, for
 * reading samples and writing headers.
 */
package app.signal.io.wav;

/**
 * Encoding, sampling rate, sample size and channel count of a WAV file.
 */
public class WavFormat {

    private final WavEncoding encoding;
    private final int sampleRate;
    private final int bitsPerSample;
    private final int channels;

    public WavFormat(WavEncoding encoding, int sampleRate, int bitsPerSample, int channels) {
        this.encoding = encoding;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.channels = channels;
    }

    public WavEncoding getEncoding() {
        return encoding;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public int getChannels() {
        return channels;
    }

    /**
     * Rounds up to whole bytes, so 12 bits gives (12 + 7) / 8 = 2 and 8 bits gives 1.
     */
    int getBytesPerSample() {
        return (bitsPerSample + 7) / 8;
    }
}
