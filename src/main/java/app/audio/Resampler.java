package app.audio;

/**
 * Sinc filter resampler for float samples.
 */
public class Resampler {
    
    /** Smallest allowed resampling factor. */
    private final double minFactor;
    
    /** Largest allowed resampling factor. */
    private final double maxFactor;
    
    /** Filter quality. Larger values mean more zero crossings, better results. */
    private final int zeroCrossings;
    
    /** Scale factor. Filter table is multiplied by this factor when needed. */
    private final float scale;
    
    /** Size of the filter table <code>filterTable</code>. */
    private final int tableSize;
    
    /** Windowed sinc filter table. */
    private final float[] filterTable;
    
    /** Differences between consecutive entries of the filter table. */
    private final float[] filterDeltas;
    
    /** Overlap buffer size. */
    private final int overlap;
    
    /** Input buffer capacity. At least <code>2 * overlap + 10</code>. */
    private final int bufferCapacity;
    
    /** Input buffer. */
    private final float[] inputBuffer;
    
    /** Index in the input buffer of the first sample after the leading overlap. */
    private int inputIndex;
    
    /** Number of samples in the input buffer. */
    private int inputFill;
    
    /** Buffer for output samples. */
    private final float[] outputBuffer;
    
    /** Number of read-ready output samples in the buffer at the beginning. */
    private int outputCount;
    
    /** Reading position in the input buffer. */
    private double readPosition;
    
    /** The default value for {@code zeroCrossings}. */
    private static final int DEFAULT_ZERO_CROSSINGS = 11;
    
    /** The value for {@code zeroCrossings} in high quality mode. */
    private static final int DEFAULT_ZERO_CROSSINGS_HIGH = 35;
    
    /** Over-sampling factor of the filter table. */
    private static final int OVERSAMPLING = 4096;
    
    /** Overlap size increment compensating window border errors. */
    private static final int OVERLAP_INCREMENT = 10;

    /** Upper limit of the filter step used when downsampling. */
    private static final double MAX_SINC_CUTOFF = 4096.0;
    
    /** Cut-off factor used for the sinc table. */
    private static final double RANGE_FACTOR = 0.45;

    /** Window factor used for the sinc table. */
    private static final double SINC_TABLE_WINDOW_FACTOR = 6.0;
    
    /**
     * Creates a resampler for resampling factors between the given limits.
     * @param highQuality true for high quality performing, false for low quality
     * @param minRatio lower limit of allowed resampling factors
     * @param maxRatio upper limit of allowed resampling factors
     * @throws IllegalArgumentException if {@code minRatio} or {@code maxRatio} is not positive,
     * or if {@code maxRatio} is less than {@code minRatio}
     */
    public Resampler(boolean highQuality, double minRatio, double maxRatio) {
        // Both ratios must be positive because the overlap divides by them and the output buffer
        // is sized by the largest one.
        if (minRatio <= 0 || maxRatio <= 0) {
            throw new IllegalArgumentException("minFactor and maxFactor must be positive");
        }
        if (maxRatio < minRatio) {
            throw new IllegalArgumentException("minFactor must be <= maxFactor");
        }
        
        this.minFactor = minRatio;
        this.maxFactor = maxRatio;
        
        // Filter quality.
        zeroCrossings = highQuality ? DEFAULT_ZERO_CROSSINGS_HIGH : DEFAULT_ZERO_CROSSINGS;
        scale = 1.0f;
        
        // Filter table and x differential.
        tableSize = (zeroCrossings - 1) * OVERSAMPLING / 2;
        
        // The table holds one side of the filter, read backwards and forwards by the two convolve
        // calls: (11 - 1) * 4096 / 2 = 20480 entries by default, (35 - 1) * 4096 / 2 = 69632 in
        // high quality.
        double[] sincTable = new double[tableSize];
        FilterMath.fillWindowedSinc(sincTable, tableSize, RANGE_FACTOR, 
                SINC_TABLE_WINDOW_FACTOR, OVERSAMPLING);
        
        filterTable = new float[tableSize];
        filterDeltas = new float[tableSize];

        for (int i = 0; i < tableSize; i++) {
            filterTable[i] = (float) sincTable[i];
        }
        
        for (int i = 0; i < tableSize - 1; i++)
                filterDeltas[i] = (filterTable[i + 1] - filterTable[i]);
        
        // The last delta runs to zero, so interpolating past the final entry fades out instead of
        // reading beyond the table.
        filterDeltas[tableSize - 1] = -filterTable[tableSize - 1];

        // --- Initial Input Buffer Setup ---
        
        overlap = Math.max(
                (int) (Math.max(1., 1. / minFactor) 
                        * ((zeroCrossings + 1) / 2.) + OVERLAP_INCREMENT),
                (int) (Math.max(1., 1. / maxFactor) 
                        * ((zeroCrossings + 1) / 2.) + OVERLAP_INCREMENT));
        
        // Input buffer size: at least 2 * overlap + 10, and no less than 4096.
        bufferCapacity = Math.max(overlap * 2 + OVERLAP_INCREMENT, 4096);
        
        // Initialize input buffer.
        inputBuffer = new float[bufferCapacity + overlap];
        // Arrange input buffer.
        inputIndex = overlap; 
        // The buffer starts with overlap zero samples as history, and readPosition starts there
        // too. For factors 0.5 to 2 with 11 crossings the overlap is max(2 * 6 + 10, 1 * 6 + 10) =
        // 22.
        inputFill = overlap; 
        
        // Output buffer sized for the largest factor.
        outputBuffer = new float[(int) (bufferCapacity * maxFactor + 2.0)];
        // Initialize index of output buffer.
        outputCount = 0;
        
        // Initialize read position.
        readPosition = overlap;
    }
    
    /**
     * Steps 1 / factor input samples per output sample, so 100 input samples at factor 0.5 give 50
     * outputs. The last argument is factor * 4096, capped at 4096.
     */
    private int resampleUpsample(float[] input, float[] output, double factor, int inputSize, 
            int tableSize, float scale, float[] filterTable, float[] filterDeltas, 
            boolean first_pass) {
        int len = 0;
        double t = readPosition;
        double dt = 1.0 / factor;
        double factorM1 = Math.min(MAX_SINC_CUTOFF, factor * MAX_SINC_CUTOFF);
        
        while (t < inputSize + readPosition) {
            double remainder = t - Math.floor(t);
            int pos = (int) t;

            // The left wing reads backwards from pos with the fraction, the right wing forwards
            // from pos + 1 with its complement.
            output[len] = scale * (
                    FilterMath.convolve(filterTable, filterDeltas, 
                            tableSize, first_pass, input, pos, remainder, -1, factorM1) +
                    FilterMath.convolve(filterTable, filterDeltas, 
                            tableSize, first_pass, input, pos + 1, 1.0 - remainder, 1, factorM1));

            len++;
            t += dt;
        }
        // readPosition keeps the fractional phase for the next block. The caller subtracts the
        // consumed block size.
        readPosition = t;
        return len;
    }

    /**
     * Same stepping as resampleUpsample, but calls convolvePolyphase, which takes no cut-off
     * argument.
     */
    private int resampleDownsample(float[] input, float[] output, double factor, int inputSize, 
            int tableSize, float scale, float[] filterTable, float[] filterDeltas, 
            boolean first_pass) {
        int len = 0;
        double t = readPosition;
        double dt = 1.0 / factor;
        
        while (t < inputSize + readPosition) {
            double remainder = t - Math.floor(t);
            int pos = (int) t;

            output[len] = scale * (
                    FilterMath.convolvePolyphase(filterTable, filterDeltas, 
                            tableSize, first_pass, input, pos, remainder, -1) +
                    FilterMath.convolvePolyphase(filterTable, filterDeltas, 
                            tableSize, first_pass, input, pos + 1, 1.0 - remainder, 1));

            len++;
            t += dt;
        }
        readPosition = t;
        return len;
    }
        
    /** Resamples the data.
     * 
     * @param factor requested factor of resampling for the data.
     * Must be between {@code minFactor} & {@code maxFactor}.
     * @param source audio source, as defined with SampleSource interface
     * @param endOfInput true if it is the last portion of the input data
     * @return {@code true} if no input has been consumed and no output has been written,
     * {@code false} otherwise.
     * @throws IllegalArgumentException if {@code factor} is not between 
     * {@code minFactor} & {@code maxFactor}
     */
    public boolean resample(
            double factor, SampleSource source, boolean endOfInput) {
        int nbInSamplesUsed = 0;
        int nbOutSamplesWritten = 0;
        int blocksize;
        
        if (factor < minFactor || factor > maxFactor)
            throw new IllegalArgumentException("factor " + factor 
                    + " is not between minFactor=" + minFactor 
                    + " and maxFactor=" + maxFactor);
        
        final int remainingInputData = source.getRemaining();
        final int sourceLength = source.getLength();
        final float[] filterTable = this.filterTable;
        final float[] filterDeltas = this.filterDeltas;
        final float scale = this.scale;
        final int tableSize = this.tableSize;
        float gain = 0; 
        
        // Get output from the output buffer of a previous run, if some.
        if (outputCount != 0 && remainingInputData + nbInSamplesUsed > 0) {
            blocksize =  Math.min(remainingInputData +
                    nbInSamplesUsed, outputCount);
            source.readOutput(outputBuffer, nbOutSamplesWritten, blocksize);
            nbOutSamplesWritten += blocksize;
            // Shift the remaining data to the beginning of the output buffer
            for (int i = 0; i < outputCount - blocksize; i++)
                outputBuffer[i] = outputBuffer[i + blocksize];
            
            outputCount -= blocksize;
        }
        
        // New input is read only once all leftover output has been taken. Otherwise the call
        // returns after writing only.
        if (outputCount == 0) {
            // When downsampling, the gain is reduced by the factor
            if (factor < 1.0) gain = (float) (scale * factor);
            else gain = scale;
            
            do {
                // Get chunk data from the source to fill the input buffer. 
                blocksize = Math.min(bufferCapacity - inputFill,
                        sourceLength - nbInSamplesUsed);
                // blocksize can be zero when the buffer is full or the source has given all its
                // samples.
                source.fillInput(inputBuffer, inputFill, blocksize);
                nbInSamplesUsed += blocksize;
                inputFill += blocksize;
                
                // On the last portion of input, process up to the trailing overlap,
                // which is padded with zeros. Otherwise keep the overlaps on both sides.
                if (endOfInput && nbInSamplesUsed == sourceLength) {
                    // Everything after the leading overlap is processed. The zero padding fits
                    // because the array holds bufferCapacity + overlap samples and inputFill never
                    // exceeds bufferCapacity.
                    blocksize = inputFill - overlap;
                    for (int i = 0; i < overlap; i++)
                        inputBuffer[inputFill + i] = 0.0f;
                } else {
                    // Overlap samples are kept on both sides, e.g. inputFill 4096 with overlap 22
                    // leaves 4052 to process.
                    blocksize = inputFill - overlap * 2;
                }
                
                // If there are data enough to be convoluted, do it and adjust the filter buffers and pointers.
                if (blocksize > 0) {
                    int produced;
                    // Upsampling
                    if (factor >= 1.0) {
                        produced = resampleDownsample(inputBuffer,
                                outputBuffer, factor, blocksize,
                                tableSize, gain, filterTable, filterDeltas, false);
                        
                    // Downsampling
                    } else {
                        produced = resampleUpsample(inputBuffer,
                                outputBuffer, factor, blocksize,
                                tableSize, gain, filterTable, filterDeltas, false);
                    }
                    // Makes readPosition relative to the buffer after the processed block is
                    // dropped.
                    readPosition -= blocksize;
                    
                    // Update the input buffer by shifting the samples left in it.
                    inputIndex += blocksize;
                    // The integer part of readPosition is pulled back to overlap and the window
                    // moves by the same amount. For example, 23.3 with overlap 22 gives over = 1
                    // and readPosition 22.3.
                    int over = (int)readPosition - overlap;
                    if (over != 0) { // Update the reading position (compensate rounding error). 
                        readPosition -= over;
                        inputIndex += over;
                    }
                    
                    // Keeps the last overlap samples before the new inputIndex as history for the
                    // next convolution.
                    int k = (inputFill - (inputIndex - overlap));
                    for (int i = 0; i < k; i++)
                        inputBuffer[i] = inputBuffer[inputIndex - overlap + i];
                    
                    // Adjust the next-read position in the buffer.
                    inputFill = k;
                    inputIndex = overlap;
                    
                    // Overwriting is valid because the loop only runs while outputCount is zero.
                    outputCount = produced;
                    
                    if (produced != 0) {
                        // Hand over as many of the new output samples as the source takes.
                        if ((blocksize = remainingInputData - nbOutSamplesWritten) > 0) {
                            blocksize = Math.min(blocksize, produced);
                            source.readOutput(outputBuffer, 0, blocksize);
                            nbOutSamplesWritten += blocksize;
                            // Shift the output buffer left
                            for (int i = 0; i < outputCount - blocksize; i++)
                                outputBuffer[i] = outputBuffer[i + blocksize];
                            outputCount -= blocksize;
                        }
                    }
                } else {
                    // Not enough input to produce output.
                    break;
                }
            
            // Continue while all produced output has been handed over.
            } while (outputCount == 0);
        }
        
        // True only when the call neither read input nor wrote output, which callers can use to
        // stop looping.
        return nbInSamplesUsed == 0 && nbOutSamplesWritten == 0;
    }
}
