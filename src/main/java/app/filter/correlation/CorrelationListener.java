/*
 * Two notifications for observers of a correlation: a free-text info message and a finished
 * signal-pair correlation result.
 */
package app.filter.correlation;

import androidx.annotation.NonNull;

import app.deployment.logger.correlation.SignalPairCorrelation;

public interface CorrelationListener {

    /**
     * Generic info message.
     */
    void onMessage(@NonNull String message);

    /**
     * Correlation result available
     */
    void onResult(@NonNull SignalPairCorrelation<?> result);

}
