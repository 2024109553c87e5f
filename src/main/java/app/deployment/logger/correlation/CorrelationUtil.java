/*
 * Classifies a signal pair by whether its two sound signals use HIGH_COMPR.
 */
package app.deployment.logger.correlation;

import app.measurement.signal.SoundSignal2;
import melbetix.soundsignal.SoundSignalType;

public final class CorrelationUtil {
    /**
     * Gives the same result as hasNoHighCompressionSignals, which it calls directly.
     */
    public static boolean hasNoHighCompression(SignalPairCorrelation<?> correlation) {
        return hasNoHighCompressionSignals(correlation);
    }

    /**
     * True only when both signals are HIGH_COMPR; a mixed pair gives false here and also false
     * from hasNoHighCompression.
     */
    public static boolean hasHighCompression(SignalPairCorrelation<?> correlation) {
        return correlation.getSoundSignal1().getSoundSignalType()
                == SoundSignalType.HIGH_COMPR &&
                correlation.getSoundSignal2().getSoundSignalType()
                        == SoundSignalType.HIGH_COMPR;
    }

    public static boolean hasNoHighCompressionSignals(SignalPairCorrelation<?> signalPairCorrelation) {
        return bothNoHighCompression(signalPairCorrelation.getSoundSignal1(),
                signalPairCorrelation.getSoundSignal2());
    }

    /**
     * True only when neither signal is HIGH_COMPR; a null signal throws NullPointerException.
     */
    public static boolean bothNoHighCompression(SoundSignal2<?> soundSignal1,
                                                SoundSignal2<?> soundSignal2) {
        return soundSignal1.getSoundSignalType() !=
                SoundSignalType.HIGH_COMPR &&
                soundSignal2.getSoundSignalType() !=
                        SoundSignalType.HIGH_COMPR;
    }
}
