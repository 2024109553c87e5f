/*
 * Correlation between two logger deployments: a correlation curve, two distances, max time,
 * quality and coordinate, plus flags for compression, pipe and sync.
 */
package app.deployment.logger.correlation;

import app.chart.DataCurve;
import app.deployment.logger.LoggerDeployment2;
import app.device.model.Identifiable;
import geo.model.GeoPoint;

public interface Correlation2 extends Identifiable {
    DataCurve getCorrelationCurve();

    double getDistA();
    void setDistA(double distA);

    double getDistB();
    void setDistB(double distB);

    double getMaxTime();
    void setMaxTime(double maxTime);

    double getQuality();
    void setQuality(double quality);

    GeoPoint getCoord();
    void setCoord(GeoPoint coord);

    void setSamplingRate(double samplingRate);

    boolean isHighCompression();

    boolean isPipeProvided();
    void setPipeProvided(boolean pipeProvided);

    void setMaxVal(double maxVal);

    boolean isSynced();

    /**
     * Logger ids are read-only here while the deployment objects have setters, and nothing in this
     * interface keeps an id and its object in step.
     */
    Integer getLoggerDeploymentId1();
    Integer getLoggerDeploymentId2();

    LoggerDeployment2<?, ?> getLoggerDeployment1();
    void setLoggerDeployment1(LoggerDeployment2<?, ?> loggerDeployment1);

    LoggerDeployment2<?, ?> getLoggerDeployment2();
    void setLoggerDeployment2(LoggerDeployment2<?, ?> loggerDeployment2);
}
