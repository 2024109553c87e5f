package app.signal.stream;

import app.chart.ArrayDataCurve;
import app.chart.DataCurve;
import app.sinks.SinkBinder;
import c.a.a.g.j.window.KaiserWindow;
import c.a.a.g.j.window.WindowedFirDesign;

import java.util.Arrays;

/** Processes a series of digital samples through a windowed band-pass FIR filter. */

public class FirFilter extends SinkBinder {

  /** FIR filter length. Needs to be an odd number. */
  private int kernelLength = 5 * 48 + 1;

  /**
   * With 241 taps the centre is 120, so the kernel is symmetric around one sample.
   */
  private int kernelCenter = kernelLength / 2;

  private double[] window;

  private int lowIndex, lastLowIndex, highIndex, lastHighIndex;

  /** coefficients for the filter. */
  private double[] kernel;

  private int outputOffset, pendingCount;

  /** original data buffer. */
  private RingBuffer buffer;

  /** filtered data buffer. */
  private double[] outputBuffer;

  public FirFilter(String name) {
    super(name);
  }

  private void convolveBuffer() {

    if (buffer.getCount() < kernelLength) {
      pendingCount = 0;
      return;
    }

    // Only full windows are produced: 361 buffered samples give 361 - 240 = 121 outputs; the last
    // 240 samples are kept for the next call.
    pendingCount = buffer.getCount() - (kernelLength - 1);

    // A reused buffer may be longer than pendingCount; only the first pendingCount values are
    // valid.
    if (outputBuffer == null || outputBuffer.length < pendingCount) {
      outputBuffer = new double[pendingCount];
    } else {
      Arrays.fill(outputBuffer, 0, pendingCount, 0);
    }

    double[] data = buffer.getData();

    if (kernel != null) {
      for (int n = 0; n < pendingCount; ++n) {
        for (int i = 0; i < kernelLength; ++i) outputBuffer[n] += data[n + i] * kernel[i];
      }
    } else {
      // Without a kernel the centre sample passes through, keeping the same delay as the filtered
      // path.
      for (int n = 0; n < pendingCount; ++n) {
        outputBuffer[n] = data[n + kernelCenter];
      }
    }

    /* Recycle buffer (old samples are not needed anymore) */
    buffer.discard(pendingCount, kernelLength - 1);
  }

  /**
   * The kernel is redesigned only when a band index changes; a new sample interval alone does not
   * trigger it.
   */
  private void updateKernel(double _dt) {

    /* Check if new coefficients are needed */
    if (lowIndex == lastLowIndex && highIndex == lastHighIndex) {
      return;
    }

    lastLowIndex = lowIndex;
    lastHighIndex = highIndex;

    // A negative low index or an empty band disables filtering rather than throwing.
    if (lowIndex < 0 || highIndex <= lowIndex) {

      /* Disable */
      kernel = null;
      return;
    }

    kernel = WindowedFirDesign.windowedBandPass(window, lowIndex, highIndex, 1.0 / _dt);
  }

  @Override
  public void stop() {
    // Resetting the last indices to 0 forces a redesign after restart for any non-zero band.
    lastLowIndex = 0;
    lastHighIndex = 0;
    kernel = null;
    outputOffset = 0;
    pendingCount = 0;
    buffer = null;
    outputBuffer = null;
    super.stop();
  }

  /** Clears the state of a previous run, so the next onStart filters a new series from its start. */
  public void prepare() {
    stop();
  }

  /** @return the coefficients of the filter (not a copy), or null if the filter is disabled. */
  public double[] getKernel() {
    return kernel;
  }

  /** Appends the samples and @return the samples that could be filtered so far. */
  public DataCurve filter(DataCurve samples) {

    // The buffer exists only between onStart and stop.
    buffer.append(samples);

    updateKernel(samples.getDelta());

    convolveBuffer();

    ArrayDataCurve mags = new ArrayDataCurve(null, outputOffset, samples.getDelta());

    if (pendingCount > 0) {

      mags.setLength(pendingCount);
      mags.setData(outputBuffer);
    }

    // Each returned curve starts where the previous one ended.
    outputOffset += pendingCount;

    return mags;
  }

  /** Sets the upper band index of the filter. */
  public void setHighIndex(int highIndex) {
    this.highIndex = highIndex;
  }

  /** Sets the lower band index of the filter. */
  public void setLowIndex(int lowIndex) {
    this.lowIndex = lowIndex;
  }

  @Override
  public boolean onStart() {

    if (!super.onStart()) {
      return false;
    }
    // Pre-fills 120 zeros, so output n is centred on input sample n and the offsets of input and
    // output match.
    buffer = new RingBuffer(kernelCenter);
    window = new KaiserWindow().computeWindow(kernelLength);

    return true;
  }
}
