package app.audio.codec;

public abstract class AdpcmDecoder extends AdpcmState {

    /** Décode un nibble ADPCM avec l'état courant et retourne l'échantillon PCM. */
    public int decode(int nibble) {
        // Starts from the stored state. Subclasses store the new predictor and step index for the
        // next call.
        return decodeNibble(nibble, this.predictor, this.stepIndex);
    }

    public abstract int decodeNibble(int nibble, int predictor, int stepIndex);
}
