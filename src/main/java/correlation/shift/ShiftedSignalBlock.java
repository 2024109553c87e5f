/*
 * Wraps a signal block so that its samples are replaced by the output of a transform function,
 * applied once when the wrapper is built. Start time, measurement delay and signal type are still
 * read from the wrapped block. shiftAll applies the same transform to each block of an array.
 */
package correlation.shift;

import androidx.annotation.NonNull;

import app.func.Function;
import app.measurement.signal.SignalBlock;
import app.measurement.signal.SoundSignalHelper;
import melbetix.soundsignal.SoundSignalType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ShiftedSignalBlock<DT> implements SignalBlock<DT> {

  private SignalBlock<DT> source;
  @NonNull
  private int[] shiftedData;

  public ShiftedSignalBlock(@NonNull SignalBlock<DT> source, @NonNull Function<int[], int[]> shift) {
    this.source = source;
    // The transform runs only here, and a null result fails at once; the returned array is kept
    // and handed out as is.
    this.shiftedData = Objects.requireNonNull(shift.apply(source.getSignalData()));
  }

  @NonNull
  public static <DT> ShiftedSignalBlock<DT>[] shiftAll(SignalBlock<DT>[] blocks, @NonNull Function<int[], int[]> shift) {
    List<ShiftedSignalBlock<DT>> result = new ArrayList<>();
    for (SignalBlock<DT> block: blocks) {
      // Null entries stay null at the same index, so positions still line up with the input array.
      result.add(block != null ? new ShiftedSignalBlock<>(block, shift) : null);
    }
    return result.toArray((ShiftedSignalBlock<DT>[])new ShiftedSignalBlock[0]);
  }

  @Override
  public byte[] getData() {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getMeasDelay() {
    return source.getMeasDelay();
  }

  @Override
  public DT getMeasStartTime() {
    return source.getMeasStartTime();
  }

  @Override
  public int getNumSignalValues() {
    // The count is taken from the transformed samples, so it can differ from the wrapped block's
    // count.
    return shiftedData.length;
  }

  @Override
  public int[] getSignalData() {
    return shiftedData;
  }

  @Override
  public SoundSignalType getSoundSignalType() {
    return source.getSoundSignalType();
  }

  @Override
  public long[][] getShifts() {
    return SoundSignalHelper.getShifts(this);
  }
}
