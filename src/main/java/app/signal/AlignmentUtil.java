package app.signal;

import app.stats.ArrayStats;

public class AlignmentUtil {
  /**
   * Trims n samples of two signals with a given offset so that both returned
   * signals are aligned at sample accuracy. No interpolation or padding is
   * performed.
   *
   * @param x1 First signal
   * @param x2 Second signal
   * @param deltaIndex dx2 - dx1
   * @return Array of two signals, which are the same length (a multiple of 512)
   *         and aligned as good as possible
   */
  public int[][] trimAligned(int[] x1, int[] x2, int deltaIndex) {

    int n = x1.length;
    if (x2.length < n) {
      n = x2.length;
    }

    int sampleLength = 512;
    int margin = 25;

    // Skips the 25-sample margin in both signals and |deltaIndex| more in the later one; e.g.
    // lengths 2000 and 1800, deltaIndex 10: 1800 - 10 - 25 = 1765.
    n = n - Math.abs(deltaIndex) - margin;
    // Rounds down to whole 512-sample frames, 1765 gives 3 frames, 1536 samples; fewer than 512
    // usable samples give empty arrays.
    int frameCount = n / sampleLength;
    n = frameCount * sampleLength;

    int[] xx1 = new int[n];
    int[] xx2 = new int[n];

    // A negative deltaIndex skips -deltaIndex extra samples of x1, a positive one skips deltaIndex
    // extra samples of x2.
    if (deltaIndex < 0) {
      System.arraycopy(x1, margin - deltaIndex, xx1, 0, n);
      System.arraycopy(x2, margin, xx2, 0, n);
    } else {
      System.arraycopy(x1, margin, xx1, 0, n);
      System.arraycopy(x2, margin + deltaIndex, xx2, 0, n);
    }

    return new int[][]{xx1, xx2};
  }

  /**
   * Pads n samples of two signals with a given offset so that both returned
   * signals are aligned at sample accuracy. The additional samples are the
   * rounded mean of the respective signal.
   *
   * @param x1 Signal
   * @param x2 Signal
   * @param deltaIndex dx2 - dx1
   * @return Array of two signals, which are the same length and aligned as
   *         good as possible
   */
  public int[][] padAligned(int[] x1, int[] x2, int deltaIndex) {

    /* Determine margins */
    int margin = 25;
    // Both inputs must have at least 25 samples, else the array sizes below are negative.
    int n1 = x1.length - margin;
    int n2 = x2.length - margin;

    /* Extract both in relevant range */
    int[] y1 = new int[n1];
    int[] y2 = new int[n2];
    System.arraycopy(x1, margin, y1, 0, x1.length - margin);
    System.arraycopy(x2, margin, y2, 0, x2.length - margin);

    /* Mean used for padding */
    int mean1 = (int) Math.round(ArrayStats.meanInts(y1, 0, n1));
    int mean2 = (int) Math.round(ArrayStats.meanInts(y2, 0, n2));

    /* Set pad values */
    int n = Math.max(n1, n2);
    // Both outputs get max(n1, n2) + |deltaIndex| samples, e.g. n1 = 100, n2 = 80, deltaIndex = -5
    // gives 105; z2 then holds 5 pads and 80 samples, and its last 20 slots are padded with the
    // mean.
    int m1 = n + Math.abs(deltaIndex);
    int[] z1 = new int[m1];
    int m2 = n + Math.abs(deltaIndex);
    int[] z2 = new int[m2];

    /* Shift the inputs against each other */
    if (deltaIndex < 0) {

      /* Insert x1 at offset zero */
      System.arraycopy(y1, 0, z1, 0, n1);

      /* Pad to the end */
      for (int i = n1; i < m1; i++) {
        z1[i] = mean1;
      }

      /* Insert x2 with offset */
      System.arraycopy(y2, 0, z2, -deltaIndex, n2);

      /* Pad before */
      for (int i = 0; i < -deltaIndex; i++) {
        z2[i] = mean2;
      }

      /* Pad to the end */
      for (int i = n2 - deltaIndex; i < m2; i++) {
        z2[i] = mean2;
      }
    } else {

      /* Insert x1 at dx */
      System.arraycopy(y1, 0, z1, deltaIndex, n1);

      /* Pad before */
      for (int i = 0; i < deltaIndex; i++) {
        z1[i] = mean1;
      }

      /* Pad to the end */
      for (int i = n1 + deltaIndex; i < m1; i++) {
        z1[i] = mean1;
      }

      /* Insert x2 at offset zero */
      System.arraycopy(y2, 0, z2, 0, n2);

      /* Pad to the end */
      for (int i = n2; i < m2; i++) {
        z2[i] = mean2;
      }
    }

    /* Return */
    return new int[][]{z1, z2};
  }

}
