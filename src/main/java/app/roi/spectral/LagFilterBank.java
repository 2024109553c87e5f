package app.roi.spectral;

import app.chart.ComplexCurve;
import app.chart.ComplexCurveImpl;
import app.chart.DataCurve;
import org.apache.commons.math3.util.FastMath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the last K+1 spectral frames of two signals and, for each frame lag from -K to K, adds the
 * cross spectrum of the matching frame pair to an output filter.
 */
public class LagFilterBank {

  /** The lag filter channel */
  private ComplexCurve[] leftFilters, rightFilters, outputFilters;

  private double correlationLength;

  /** Time between two frames */
  private double frameInterval;

  private Logger log;

  private int lagFrames;

  /** Width of the low bins that are cleared in each cross spectrum. */
  private double maxLag = 0;

  public LagFilterBank(double correlationLength) {
    this.correlationLength = correlationLength;
    this.log = LoggerFactory.getLogger(LagFilterBank.class);
    this.lagFrames = 0;
  }

  @Override
  public LagFilterBank clone() {
    LagFilterBank clone = new LagFilterBank(correlationLength);
    clone.leftFilters = new ComplexCurve[leftFilters.length];
    clone.rightFilters = new ComplexCurve[leftFilters.length];
    for (int i = 0; i < leftFilters.length; ++i) {
      clone.leftFilters[i] = leftFilters[i].clone();
      clone.rightFilters[i] = rightFilters[i].clone();
    }
    clone.outputFilters = new ComplexCurve[outputFilters.length];
    for (int i = 0; i < outputFilters.length; ++i) {
      clone.outputFilters[i] = outputFilters[i].clone();
    }
    clone.frameInterval = frameInterval;
    return clone;
  }

  /** Returns a copy whose output filters are multiplied by the given spectrum. */
  public LagFilterBank applySpectrum(DataCurve spectrum) {
    LagFilterBank clone = clone();
    ComplexCurve[] filters = clone.getOutputFilters();
    for (ComplexCurve filter : filters) {
      filter.multiply(spectrum);
    }
    return clone;
  }

  public double getCorrelationLength() {
    return correlationLength;
  }

  public double getFrameDuration() {
    if (outputFilters == null || outputFilters.length == 0) {
      return Double.NaN;
    }
    return outputFilters[0].getDelta();
  }

  public int toLagIndex(double sec) {
    if (frameInterval == 0) {
      throw new UnsupportedOperationException("call update first");
    }

    // E.g. frameInterval 0.25 and 0.6 seconds give 2; the result is clamped to ±K, K being the
    // slot count minus one.
    int lagIndex = (int) Math.round(sec / frameInterval);

    /* Clamp lag index */
    int maxLag = leftFilters.length - 1;
    lagIndex = Math.max(-maxLag, lagIndex);
    lagIndex = Math.min(maxLag, lagIndex);

    return lagIndex;
  }

  public double getFrameInterval() {
    if (frameInterval == 0) {
      throw new UnsupportedOperationException("call update first");
    }
    return frameInterval;
  }

  /** Returns a direct reference to the output filters, or null until all frame slots are filled. */
  public ComplexCurve[] getOutputFilters() {
    // Null until the oldest frame slot is filled.
    if (leftFilters == null) {
      return null;
    }
    int last = leftFilters.length - 1;
    if (leftFilters[last] == null) {
      return null;
    }
    return outputFilters;
  }

  public int getLagFrames() {
    return lagFrames;
  }

  public int getFrameLength() {
    if (outputFilters == null || outputFilters.length == 0) {
      return -1;
    }
    return outputFilters[0].getLength();
  }

  /** Returns the index into the output filters for the given lag in seconds. */
  public int toArrayIndex(double sec) {
    // Maps lags -K..K to output indices 0..2K.
    int lagIndex = toLagIndex(sec);
    return lagIndex + (leftFilters.length - 1);
  }

  public void setMaxLag(double maxLag) {
    this.maxLag = maxLag;
  }

  /**
   * Pushes a new pair of spectra into the bank and adds the cross spectra of all frame pairs to
   * the output filters. The buffers are reallocated when the frame interval changes. Returns null
   * for missing input or while not all frame slots are filled. The returned filters are the
   * internal arrays, so they need to be consumed before the next push.
   */
  public ComplexCurve[] push(ComplexCurve left, ComplexCurve right) {

    /* Check input */
    if (left == null || right == null) {
      return null;
    }

    // A non-null description means the spectra do not match and cannot be paired.
    if (left.describeMismatch(right) != null) {
      throw new IllegalArgumentException(left.describeMismatch(right));
    }

    /* Calculate some constants */
    double dtFrame = 1 / (left.getDelta() * left.getLength());
    // E.g. length 512 and delta 1.0: dtFrame 1/512, dtKernel 128/512 = 0.25; correlation length
    // 2.0 then gives K = 4, 5 slots per side and 9 output filters.
    double dtKernel = (left.getLength() / 4) * dtFrame;
    int dxKernelMax = (int) Math.round(correlationLength / (2 * dtKernel));
    // Output filters hold only the lower half of each spectrum.
    int N = left.getLength() / 2;

    /* Alter the repository size if needed */
    if (leftFilters == null
        || rightFilters == null
        || outputFilters == null
        || frameInterval != dtKernel) {

      /* Set interval per frame */
      frameInterval = dtKernel;

      /* Setup filter input buffers */
      leftFilters = new ComplexCurveImpl[dxKernelMax + 1];
      rightFilters = new ComplexCurveImpl[dxKernelMax + 1];

      /* Allocation for correlation output buffers */
      outputFilters = new ComplexCurveImpl[2 * dxKernelMax + 1];
      for (int i = 0; i < outputFilters.length; ++i) {
        // A changed frame interval is compared exactly and discards all frames and accumulated
        // sums.
        outputFilters[i] = new ComplexCurveImpl(new double[N], new double[N], left.getOffset(), left.getDelta());
      }
      log.debug("correlationLength={}, dtFrame={}, frameOffsetsNeeded=" + dxKernelMax, correlationLength, frameInterval);
      // Computed only on reallocation, so setMaxLag takes effect after the next interval change;
      // e.g. maxLag 3.0 with delta 1.0 clears bins 0 to 3.
      lagFrames = (int) FastMath.round(maxLag / left.getDelta());
    }

    /* Shift the frames one slot to the right */
    for (int j = leftFilters.length - 1; j > 0; --j) {
      // Slot 0 is the newest frame, the last slot the oldest.
      leftFilters[j] = leftFilters[j - 1];
      rightFilters[j] = rightFilters[j - 1];
    }

    /* Assign new frame to the first two filter buffers */
    if (leftFilters.length > 0) {
      leftFilters[0] = left;
      rightFilters[0] = right;
    }

    /* Deploy correlation array and add to result */
    int rightIndex = leftFilters.length - 1;
    // Lag i < 0 pairs the newest right frame with the left frame -i older, i > 0 the newest left
    // frame with the right frame i older; results are summed over pushes, not averaged.
    int leftIndex = 0;
    for (int i = -dxKernelMax; i <= dxKernelMax; ++i) {

      /* Not enough frames yet */
      if (leftFilters[rightIndex] == null) {
        // The first pair uses the oldest slot, so an incomplete bank returns before anything is
        // added.
        return null;
      }
      if (rightFilters[leftIndex] == null) {
        return null;
      }

      /* Cross spectrum of the frame pair */
      ComplexCurve crossSpec =
          rightFilters[leftIndex].crossSpectrum(leftFilters[rightIndex], 0, N);

      /* Clear DC and the lowest bins */
      for (int j = 0; j <= lagFrames; ++j) {
        crossSpec.setValue(j, 0, 0);
      }

      /* Add to destination */
      ComplexCurve output = outputFilters[i + dxKernelMax];
      output.add(crossSpec);

      /* Next frame pair */
      if (i < 0) {
        rightIndex--;
      } else {
        leftIndex++;
      }
    }

    /* Returns the buffers */
    return getOutputFilters();
  }
}
