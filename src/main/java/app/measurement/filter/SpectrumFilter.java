/*
 * Settings for a band filter over one spectrum index, generic in the type DT used for the
 * correlation start time. It holds minimum and maximum boundaries in hertz, a FilterMode, a
 * stop-band flag, a normalization SpectrumMode and an active flag. It is also bound to two logger
 * deployments, and exposes a SignalPairCorrelation typed by the same DT as the start time.
 */
package app.measurement.filter;

import app.deployment.logger.LoggerDeployment2;
import app.deployment.logger.correlation.SignalPairCorrelation;
import melbetix.spectrum.FilterMode;
import melbetix.spectrum.SpectrumMode;

public interface SpectrumFilter<DT>  {

    int getSpectrumIndex();

    FilterMode getFilterType();

    double getMinBoundary_Hz();

    void setMinBoundary_Hz(double minBoundary);

    double getMaxBoundary_Hz();

    void setMaxBoundary_Hz(double maxBoundary);

    /**
     * Both logger deployment setters take wildcard types, so loggers with any type arguments can
     * be paired.
     */
    void setLoggerDeployment1(LoggerDeployment2<?, ?> loggerDeployment);

    void setCorrStartTime(DT corrStartTime);

    void setLoggerDeployment2(LoggerDeployment2<?, ?> anotherLoggerDeployment);

    void setStopBand(boolean stopBand);

    void setFilterType(FilterMode filterType);

    void setSpectrumIndex(int spectrumIndex);

    void setFilterNormalization(SpectrumMode normalization);

    boolean isActive();

    void setActive(boolean active);

    DT getCorrStartTime();

    SignalPairCorrelation<DT> getCorrelation();
}
