/*
 * Spectrum record with the same correlation link as CorrelatedSpectrum, declared as a separate
 * type.
 */
package app.deployment.logger.correlation;

import app.deployment.device.Spectrum;

public interface CorrelatedSpectrumRecord extends Spectrum {
    void setCorrelation(SignalPairCorrelation<?> correlation);
}
