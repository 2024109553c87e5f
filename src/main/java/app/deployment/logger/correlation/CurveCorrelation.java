/*
 * Curve data as a double array, attached to a signal-pair correlation.
 */
package app.deployment.logger.correlation;

import app.device.model.Identifiable;

public interface CurveCorrelation extends Identifiable {
    void setCurveData(double[] curveData);
    void setCorrelation(SignalPairCorrelation<?> pairCorrelation);
}
