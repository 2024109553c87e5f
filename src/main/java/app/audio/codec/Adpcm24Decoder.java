/*
 * Decodes a 6-bit ADPCM code into a 24-bit PCM sample, using an extended step table above index 88
 * and saving the predictor and step index for the next call.
 */
package app.audio.codec;

public class Adpcm24Decoder extends AdpcmDecoder {

    @Override
    public int decodeNibble(int nibble, int predictor, int stepIndex) {
        this.stepIndex = stepIndex;
        int step;
        // Indices 89 to 146 read the extended table from its start; e.g. index 90 reads
        // STEP_SIZES_EXT[1].
        if (stepIndex > 88) {
            step = STEP_SIZES_EXT[stepIndex - 89];
        } else {
            step = STEP_SIZES[stepIndex];
        }

        int diff = step >> 3;
        if ((nibble & 0x10) != 0) diff += step;
        if ((nibble & 0x08) != 0) diff += step >> 1;
        if ((nibble & 0x04) != 0) diff += step >> 2;
        if ((nibble & 0x02) != 0) diff += step >> 3;
        if ((nibble & 0x01) != 0) diff += step >> 4;
        if ((nibble & 0x20) != 0) diff = -diff;

        predictor += diff;
        if (predictor > 8388607) predictor = 8388607;
        else if (predictor < -8388608) predictor = -8388608;

        this.predictor = predictor;

        // The step index only adapts while the sample stays clear of the clamp limits; near full
        // scale it keeps its value.
        if (predictor > -8388000 && predictor < 8388000)
        {
        this.stepIndex += INDEX_ADJUST_24[nibble & 0x1F];
        }
        if (this.stepIndex < 0) this.stepIndex = 0;
        if (this.stepIndex > 146) this.stepIndex = 146;

        return predictor;
    }
}
