/*
 * Record holding a comment and a signal-pair correlation, referenced both by id and by object.
 */
package app.deployment.logger.correlation;

import app.device.model.Identifiable;

public interface CorrelationRecord extends Identifiable {
    Integer getCorrelationId();
    SignalPairCorrelation<?> getCorrelation();
    String getComment();
    void setComment(String comment);

    void setCorrelation(SignalPairCorrelation<?> pairCorr);
}
