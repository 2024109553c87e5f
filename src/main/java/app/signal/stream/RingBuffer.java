/*
 * Growable array buffer: append copies curve samples in after the current count, and discard
 * shifts kept samples to the front. It starts with count leading zero slots, and getData exposes
 * the internal array directly.
 */
package app.signal.stream;

import app.chart.DataCurve;

import java.util.Arrays;

/** Simple implementation of an append and discard buffer.
 * Not thread safe and not suitable for bigger data. */
public class RingBuffer {

  private double[] data;

  private int count;

  public RingBuffer(int count) {
    if (count < 0) {
      throw new IllegalArgumentException();
    }

    data = new double[count];
    this.count = count;
  }

  public void append(DataCurve mags) {
    int newCount = count + mags.getLength();

    if (data.length < newCount) {
      data = Arrays.copyOf(data, newCount);
    }

    mags.copyInto(data, 0, count, -1);
    count = newCount;
  }

  public double[] getData() {
    return data;
  }

  public void discard(int processed, int unused) {
    if (processed == 0 || unused == 0) {
      return;
    }
    if (processed < 0) {
      throw new IllegalArgumentException();
    }
    if (unused < 0) {
      throw new IllegalArgumentException();
    }
    if (processed + unused > count) {
      throw new IndexOutOfBoundsException();
    }

    // Moves the unused samples that begin at processed to index 0; e.g. count 10 and discard(6, 4)
    // copies data[6..9] to data[0..3] and leaves count 4.
    System.arraycopy(data, processed, data, 0, unused);

    count -= processed;
  }

  public int getCount() {
    return count;
  }
}
