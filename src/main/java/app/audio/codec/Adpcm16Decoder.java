/*
 * Decodes a 4-bit ADPCM code into a 16-bit PCM sample, saving the new predictor and step index so
 * the next decode call continues from them.
 */
package app.audio.codec;

public class Adpcm16Decoder extends AdpcmDecoder {

    @Override
    public int decodeNibble(int nibble, int predictor, int stepIndex) {
        this.stepIndex = stepIndex;
        int step = STEP_SIZES[stepIndex];

        // The one-eighth base is added to by the magnitude bits; e.g. step 16 with nibble 0x5
        // gives 2+4+16=22, negated if 0x08 is set.
        int diff = step >> 3;
        if ((nibble & 0x01) != 0) diff += step >> 2;
        if ((nibble & 0x02) != 0) diff += step >> 1;
        if ((nibble & 0x04) != 0) diff += step;
        if ((nibble & 0x08) != 0) diff = -diff;

        predictor += diff;
        if (predictor > 32767) predictor = 32767;
        if (predictor < -32768) predictor = -32768;

        this.stepIndex += INDEX_ADJUST_16[nibble];
        if (this.stepIndex < 0) this.stepIndex = 0;
        if (this.stepIndex > 88) this.stepIndex = 88;

        this.predictor = predictor;
        return predictor;
    }
}
