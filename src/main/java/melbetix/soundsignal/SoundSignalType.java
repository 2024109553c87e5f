/*
 * Sound signal encodings. Each has a numeric code and a stored parameter, and each maps to a bit
 * depth and a display name. countValues works out how many samples a buffer of a given byte size
 * holds.
 */
package melbetix.soundsignal;

public enum SoundSignalType {
    HIGH_COMPR(0, 0),

    ADPCM_4BIT(1,2),

    PCM_16BIT(2, 4),

    PCM_24BIT(3, 3),

    RUN_LEN_HUFFMAN(4,-1),

    ADPCM_6BIT(5, 5);

    private int code;
    private int param;

    SoundSignalType(int code, int param)
    {
        this.code = code;
        this.param = param;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * Number of sample values held in the given number of bytes.
     */
    public int countValues(int size)
    {
        // Integer division truncates: 1200 bytes give 600 values for PCM_16BIT, 400 for PCM_24BIT,
        // 2400 for ADPCM_4BIT, 1600 for ADPCM_6BIT and 9600 for HIGH_COMPR, while 7 bytes of
        // PCM_16BIT give 3. Very large sizes overflow int when multiplied by 8.
        switch (this)
        {
            case PCM_16BIT:
                return size/2;
            case PCM_24BIT:
                return size/3;
            case ADPCM_4BIT:
                return size*2;
            case ADPCM_6BIT:
                return (size * 8)/6;
            case HIGH_COMPR:
                return size * 8;
            case RUN_LEN_HUFFMAN:
                // Run-length coded data has no fixed bytes-per-sample ratio, so it cannot be
                // counted from size.
                throw new IllegalStateException("Unable to calculate number of values for sound signal type ["+this+"]");
            default:
                throw new IllegalStateException("Invalid sound signal type [" + this + "]");
        }
    }

    public int getBitDepth(){
        // The ADPCM types report 16 and 24 bits, the same depths as the two PCM types; HIGH_COMPR
        // and RUN_LEN_HUFFMAN report 1.
        switch(this){
            case PCM_16BIT:
            case ADPCM_4BIT:
                return 16;
            case PCM_24BIT:
            case ADPCM_6BIT:
                return 24;
            case HIGH_COMPR:
            case RUN_LEN_HUFFMAN:
                return 1 ;
            default:
                throw new UnsupportedOperationException("Not supported for sound signal type " + this.name());
        }
    }

    @Override
    public String toString() {
        switch( this )
        {
            case PCM_16BIT:
                return "16bit PCM";
            case ADPCM_4BIT:
                return "4bit ADPCM";
            case ADPCM_6BIT:
                return "6bit ADPCM";
            case HIGH_COMPR:
                return "High Compression";
            case PCM_24BIT:
                return "24bit PCM";
            case RUN_LEN_HUFFMAN:
                return "Run-Length Based Huffman";
            default:
                return super.toString();
        }
    }
}
