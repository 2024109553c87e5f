package app.audio.codec;

/**
 * State and tables shared by the ADPCM decoders: the current predictor and step index, the IMA
 * step sizes (index 0..88), their extension for 24-bit samples (index 89..146) and the step index
 * adjustments per code.
 */
public abstract class AdpcmState {

    /** IMA ADPCM step sizes. */
    protected static final int[] STEP_SIZES = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
            337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552,
            1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484,
            7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385,
            24623, 27086, 29794, 32767};

    /** Steps beyond 32767 for 24-bit samples: the same growth of 10 % per index, up to about 8.2M. */
    protected static final int[] STEP_SIZES_EXT = new int[58];

    /** IMA step index adjustment of a 4-bit code (sign bit included). */
    protected static final int[] INDEX_ADJUST_16 = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};

    /** Step index adjustment of the 5 magnitude bits of a 6-bit code, by the IMA rule: small codes step down. */
    protected static final int[] INDEX_ADJUST_24 = {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8};

    static {
        double step = STEP_SIZES[STEP_SIZES.length - 1];
        for (int i = 0; i < STEP_SIZES_EXT.length; i++) {
            step *= 1.1;
            STEP_SIZES_EXT[i] = (int) Math.round(step);
        }
    }

    protected int predictor;
    protected int stepIndex;
}
