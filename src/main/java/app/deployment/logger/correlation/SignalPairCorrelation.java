/*
 * Correlation of two sound signals, each held by id and by object, with a measurement start time
 * of type DT and a logger connection.
 */
package app.deployment.logger.correlation;

import androidx.annotation.NonNull;

import app.measurement.signal.SoundSignal2;
import app.network.pipe.PipeItem;

public interface SignalPairCorrelation<DT> extends Correlation2 {
    Integer getSoundSignalId1();
    Integer getSoundSignalId2();

    SoundSignal2<?> getSoundSignal1();

    void setSoundSignal1(SoundSignal2<?> soundSignal1);

    SoundSignal2<?> getSoundSignal2();

    void setSoundSignal2(SoundSignal2<?> soundSignal2);

    /**
     * The start time must be non-null.
     */
    void setMeasStartTime(@NonNull DT measStartTime);

    PipeItem getLoggerConnection();

    DT getMeasStartTime();
}
