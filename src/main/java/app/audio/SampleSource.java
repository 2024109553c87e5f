package app.audio;

/** The source providing audio data in the float format. */
public interface SampleSource {
    /** Fills input buffer with new data.
     * @param inputBuffer the filling buffer
     * @param offset writing offset
     * @param length writing length */
    void fillInput(float[] inputBuffer, int offset, int length);
    
    /** Takes resampled samples from the given buffer.
     * @param outputBuffer the buffer holding the resampled samples
     * @param offset reading offset
     * @param length number of samples to take */
    void readOutput(float[] outputBuffer, int offset, int length);
    
    /** The number of output samples the source can still take.
     * @return the number of output samples still wanted. */
    int getRemaining();
    
    /** The number of input samples the source provides. */
    int getLength();
}
