package app.fingerprint;

import app.convert.ArrayConverter;
import app.measurement.signal.SignalBlock;

/**
 * Scores the similarity of two fingerprints at a series of offsets.
 *
 * @param <S> the fingerprint data type
 */
abstract public class FingerprintComparator<S>
{
    /**
     * Compares bit-packed shifted fingerprints (see {@link #buildShifts(byte[])}) by the number of
     * differing bits.
     */
    public static final FingerprintComparator<long[][]> LONG_COMPARATOR = new FingerprintComparator<long[][]>() {

        @Override
        protected long[][] extractFeature(SignalBlock<?> block)
        {
            return block.getShifts();
        }

        @Override
        protected float correlate(long[][] fpA, long[][] fpB, int indexA, int indexB, int size)
        {
            // Taking the version shifted by index % 64 aligns the start bit with a word boundary,
            // e.g. indexA = 70 uses shift 6, word 1.
            final long[] seqA = fpA[indexA % 64];
            final long[] seqB = fpB[indexB % 64];

            int posA = indexA / 64;
            int posB = indexB / 64;
            long wrongBits = 0L;

            // size counts bits: whole words first, then the leading bits of one more word.
            int wordCount = size / 64;
            int idx = 0;

            while (idx < wordCount) {
                wrongBits += Long.bitCount(seqA[posA + idx] ^ seqB[posB + idx]);
                idx++;
            }

            // only the leading bits of the last, partial word are compared
            if (size % 64 > 0) {
                // The arithmetic shift sets the top r bits, e.g. r = 3 gives 0xE000000000000000;
                // >> binds tighter than &.
                wrongBits += Long.bitCount(
                    (seqA[posA + idx] ^ seqB[posB + idx]) & Long.MIN_VALUE >> (size % 64 - 1)
                                          );
            }

            // Matching bits minus differing bits, from -size to size; after the division in
            // compareRange the score lies between -100 and 100.
            float score = size - wrongBits * 2;
            return score * 100.0f;
        }
    };

    /**
     * Compares float fingerprints by their dot product.
     */
    public static final FingerprintComparator<float[]> FLOAT_COMPARATOR = new FingerprintComparator<float[]>() {

        @Override
        protected float[] extractFeature(SignalBlock<?> block)
        {
            return ArrayConverter.intsToFloats(block.getSignalData());
        }

        @Override
        protected float correlate(float[] fpA, float[] fpB, int indexA, int indexB, int size)
        {
            float score = 0.0f;

            for (int i = 0; i < size; i++) {
                score += fpA[indexA + i] * fpB[indexB + i];
            }

            return score;
        }
    };

    /**
     * Packs a byte fingerprint into longs and creates 64 versions of it, each shifted one bit further left.
     *
     * @param fingerprint byte fingerprint array
     *
     * @return long[][] a 2D array containing shifted versions of the fingerprint
     */
    public static long[][] buildShifts(byte[] fingerprint)
    {
        long[] result;
        long[][] fpShifted = new long[64][];

        // eight bytes per long, the first byte in the highest bits
        fpShifted[0] = new long[((fingerprint.length + 7)) / 8];

        for (int i = 0; i < fingerprint.length; i++) {
            // The 0xffL mask stops negative bytes from sign-extending over the other bytes of the
            // long.
            fpShifted[0][i / 8] |= (fingerprint[i] & 0xffL) << (7 - i % 8) * 8;
        }

        result = fpShifted[0]; // fpShifted[0] is the fingerprint itself

        // each further version is the previous one shifted left by one bit, carrying across words
        for (int j = 1; j < 64; ++j) {
            fpShifted[j] = new long[result.length];
            long overflow = 0L;

            // Walking from the last word lets the top bit of word i carry into bit 0 of word i -
            // 1; the top bit of word 0 is dropped.
            for (int i = result.length - 1; i >= 0; --i) {
                fpShifted[j][i] = (result[i] << 1);
                if (overflow != 0) {
                    fpShifted[j][i] |= 1L;
                }
                overflow = (result[i] & 0x8000000000000000L) == Long.MIN_VALUE ? 1L : 0L;
            }
            // result is from now the next shifted version
            result = fpShifted[j];
        }
        return fpShifted;
    }

    /**
     * Correlates two fingerprints at a series of offsets and fills the target array with the scores.
     *
     * @param fpA            first fingerprint
     * @param fpB            second fingerprint
     * @param indexA         start index in the first fingerprint
     * @param indexB         start index in the second fingerprint
     * @param outScore       target array of scores
     * @param outScoreLength amount of comparisons
     * @param size           number of values compared per score
     * @param masterRun      alternately move back in the second fingerprint and forward in the first
     */
    public void compare(SignalBlock<?> fpA,
                        SignalBlock<?> fpB,
                        int indexA,
                        int indexB,
                        float[] outScore,
                        int outScoreLength,
                        int size,
                        boolean masterRun
                       )
    {
        // Features are extracted once per call and shared by every offset.
        S extractedA = extractFeature(fpA);
        S extractedB = extractFeature(fpB);

        compareRange(extractedA, extractedB, indexA, indexB, outScore, outScoreLength, size, masterRun);
    }

    protected abstract S extractFeature(SignalBlock<?> block);

    public void compareRange(S fpA,
                             S fpB,
                             int indexA,
                             int indexB,
                             float[] outScore,
                             int outScoreLength,
                             int size,
                             boolean masterRun
                            )
    {
        int i = indexA;
        int j = indexB;

        // size must be positive; every score is divided by it.
        for (int k = 0; k < outScoreLength; k++) {
            try {
                outScore[k] = correlate(fpA, fpB, i, j, size) / size;
            }
            catch (ArrayIndexOutOfBoundsException ex) {
                throw new ComparisonException(ex);
            }

            // Example: indexA = 0, indexB = 5 compares (0,5), (0,4), (1,4), (1,3), moving the
            // offset one step each time; without masterRun only i advances.
            if (masterRun && (k % 2 == 0)) {
                j--;
            }
            else {
                i++;
            }
        }
    }

    protected abstract float correlate(S fpA, S fpB, int indexA, int indexB, int size);

    public static class ComparisonException extends RuntimeException
    {
        public ComparisonException(ArrayIndexOutOfBoundsException e)
        {
            super(e);
        }
    }
}
