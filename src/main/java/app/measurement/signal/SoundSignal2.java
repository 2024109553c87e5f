/*
 * Identifiable sound signal made of SignalBlock<DT> pieces, with prepare, measurement-start, read
 * and clock-sync times in DT. Its sampling rate and minimum amplitude level are settable. It links
 * back to its Measurement2. getSignalBlocks may return null while getSignalBlocksNonNull may not,
 * and SignalBlockHelper.flattenSignalValues uses the latter together with getNumSignalValues to
 * size its output.
 */
package app.measurement.signal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.model.Identifiable;
import melbetix.soundsignal.SoundSignalPurpose;
import melbetix.soundsignal.SoundSignalType;

public interface SoundSignal2<DT> extends Identifiable {

    @Nullable
    SignalBlock<DT>[] getSignalBlocks();

    @NonNull
    SignalBlock<DT>[] getSignalBlocksNonNull();

    @NonNull
    DT getPrepareTime();

    @NonNull
    DT getMeasStartTime();

    @NonNull
    DT getReadTime();

    Integer getPrepareTimeDiff();

    int getMeasDuration();

    Integer getReadTimeDiff();

    double getMinAmpLvl();

    void setMinAmpLvl(double minAmpLvl);

    double getSamplingRate();

    void setSamplingRate(double samplingRate);

    int[][] getSignalBlockData();

    Measurement2<DT, ?> getMeasurement();

    SoundSignalType getSoundSignalType();

    SoundSignalPurpose getSoundSignalPurpose();

    int getNumSignalValues();

    DT getPrepareClockSyncTime();

    DT getReadClockSyncTime();
}
