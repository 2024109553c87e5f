/*
 * Signal measurement that adds histogram data both as bytes and as ints, level, bandwidth and leak
 * values, a sampling time, and nullable links to a SoundSignal2 and a LoggerRecord.
 */
package app.measurement.signal;

import androidx.annotation.Nullable;

/**
 * The supertype is written fully qualified because this package declares its own Measurement2 with
 * the same simple name.
 */
public interface Measurement2<DT, TI> extends app.deployment.device.Measurement2<DT> {

    int[] getHistogramAsIntArray();

    byte[] getHistogramData();

    Double getAmpLevel();

    Double getBandwidth();

    Double getDbMin();

    int getLeakValue();

    @Deprecated
    @Nullable
    DT getMeasStopTime();

    @Nullable
    Integer getHistMeasCount();

    @Nullable
    Integer getRssi();

    Double getLeakScore();
    int getSamplingTime();

    void setLeakScore(Double leakScore);


    @Nullable
    SoundSignal2<DT> getSoundSignal();

    @Nullable
    LoggerRecord<DT> getNbiotLoggerMeasurement();
}
