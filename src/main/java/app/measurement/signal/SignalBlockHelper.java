/*
 * Static utilities over SoundSignal2 blocks: one copies the samples of all blocks into a single
 * double array, the other replaces null blocks with an empty array.
 */
package app.measurement.signal;

import androidx.annotation.NonNull;

public final class SignalBlockHelper {

    public static double[] flattenSignalValues(SoundSignal2<?> soundSignal) {
        // The output is sized from getNumSignalValues, not from the blocks. If the blocks together
        // hold more values, the copy overflows; if fewer, the trailing entries stay 0.0. Example:
        // blocks of 3 and 2 values with a count of 5 fill indices 0–2, then 3–4.
        double[] flat = new double[soundSignal.getNumSignalValues()];
        int counter = 0;
        for (SignalBlock<?> block : soundSignal.getSignalBlocksNonNull()) {
            int[] signalData = block.getSignalData();
            for (int i = 0; i < signalData.length; ) {
                flat[counter++] = signalData[i++];
            }
        }
        return flat;
    }

    @NonNull
    public static SignalBlock<?>[] signalBlocksOrEmpty(SoundSignal2<?> soundSignal) {
        SignalBlock<?>[] blocks = soundSignal.getSignalBlocks();
        // Returns a zero-length array in place of null, so callers can iterate without a null
        // check.
        return blocks != null ? blocks : new SignalBlock[0];
    }
}
