/*
 * One block of a sound signal: raw bytes with the SoundSignalType that SoundSignalHelper decodes
 * them by, int samples, a start time in DT, a measurement delay and a shift table.
 */
package app.measurement.signal;

import androidx.annotation.NonNull;

import melbetix.soundsignal.SoundSignalType;

public interface SignalBlock<DT> {

    int getNumSignalValues();

    @NonNull
    DT getMeasStartTime();

    byte[] getData();

    long[][] getShifts();

    SoundSignalType getSoundSignalType();

    @NonNull
    int[] getSignalData();

    int getMeasDelay();
}
