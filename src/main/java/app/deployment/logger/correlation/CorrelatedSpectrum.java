/*
 * Spectrum that can be linked to a signal-pair correlation.
 */
package app.deployment.logger.correlation;

import app.deployment.device.Spectrum;

public interface CorrelatedSpectrum extends Spectrum {
    void setCorrelation(SignalPairCorrelation<?> correlation);
}
