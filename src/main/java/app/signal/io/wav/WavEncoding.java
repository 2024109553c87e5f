package app.signal.io.wav;

/**
 * Sample encodings of a WAV file; the format tag is written in the header.
 */
public enum WavEncoding {
    PCM(1);

    private final int formatTag;

    WavEncoding(int formatTag) {
        this.formatTag = formatTag;
    }

    public int getFormatTag() {
        return formatTag;
    }
}
