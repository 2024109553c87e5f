package app.roi.spectral;

import androidx.annotation.Nullable;
import app.chart.ArrayDataCurve;
import app.chart.ComplexCurve;
import app.chart.ComplexCurveImpl;
import app.chart.DataCurve;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpectralCorrelator {

  protected Logger LOG = LoggerFactory.getLogger(SpectralCorrelator.class);

  /** Doubles each spectrum and fills the upper half with the complex conjugates of the lower one. */
  private ComplexCurve[] transformAll(ComplexCurve[] spectra) {
    // All spectra must have the length of the first; bins N+1..2N-1 receive the conjugates of bins
    // N-1..1, e.g. N = 4 fills 5, 6, 7 from 3, 2, 1, so the inverse transform is real.
    ComplexCurve[] transformedFilters = new ComplexCurveImpl[spectra.length];
    int N = spectra[0].getLength();
    for (int i = 0; i < transformedFilters.length; ++i) {
      ComplexCurve fftFilter = spectra[i];
      ComplexCurve timedFilter = fftFilter.resized(fftFilter.getOffset(), N * 2, 0);
      for (int n = 1; n < N; ++n) {
        int conj = N - n;
        double re = timedFilter.getRealAt(conj);
        double im = -timedFilter.getImagAt(conj);
        timedFilter.setValue(N + n, re, im);
      }
      transformedFilters[i] = timedFilter;
    }
    return transformedFilters;
  }

  /**
   * Transforms the output filters of the lag filter bank back into the time domain and places
   * them side by side, each at its frame offset, into one correlation curve.
   *
   * @param Wj the lag filter bank
   * @return the correlation curve, or null if the bank has no output filters yet
   */
  @Nullable
  public DataCurve correlate(LagFilterBank Wj) {

    ComplexCurve[] spectra = Wj.getOutputFilters();
    if (spectra == null || spectra.length == 0) {
      return null;
    }
    ComplexCurve[] transformedFilters = transformAll(Wj.getOutputFilters());
    double dtFrame = Wj.getFrameInterval();

    /* Length of the doubled spectra */
    int N0 = transformedFilters[0].getLength();

    /* Frequency step of the spectra */
    double dt = transformedFilters[0].getDelta();

    /* Product of length and step of the frame at index 0 */
    double zeroFrameEnergy = N0 * dt;

    /* Number of samples per frame interval */
    double overlapSamplesD = dtFrame * zeroFrameEnergy;
    // N0 * dt is the time-domain sample rate, e.g. N0 = 1024, dt = 10 gives 10240; a 0.025 frame
    // interval then spans 256 samples, and 128 are taken on each side.
    int overlapSamplesInt = (int) Math.round(overlapSamplesD * 0.5);
    // When a frame interval exceeds the FFT length, only half the FFT length is placed per side,
    // leaving gaps between frames.
    if (overlapSamplesD > transformedFilters[0].getLength()) {
      LOG.warn(
          "FFT too short; FFTlength = {}, halfFrameSamples={}",
          transformedFilters[0].getLength(),
          overlapSamplesD);
      overlapSamplesInt = transformedFilters[0].getLength() / 2;
    }

    /* Half the number of output samples, from the correlation length */
    int maxSamplesInt = (int) Math.round(Wj.getCorrelationLength() * zeroFrameEnergy * 0.5);
    // E.g. correlation length 0.5 at rate 10240 gives 2560 per side, 5120 output samples covering
    // lags -2560..2559.
    int correlationLength = maxSamplesInt * 2;

    /* The correlation frames, aligned by their offsets */
    double[] Rxy = new double[maxSamplesInt * 2];

    /* Half the number of frames */
    int halfFrameCount = transformedFilters.length / 2;

    /* Place all correlation frames from -halfFrameCount to +halfFrameCount */
    for (int frameCount = -halfFrameCount; frameCount <= halfFrameCount; ++frameCount) {

      /* Offset of this frame in the output */
      int offset = (int) Math.round(frameCount * overlapSamplesD) + maxSamplesInt;

      /* Transform back into time domain */
      int index = frameCount + halfFrameCount;
      // The frame count must be odd (2K+1), else the last index runs past the array.
      ComplexCurve timedFilter = transformedFilters[index];
      ComplexCurve twofold = timedFilter.transform(timedFilter.getLength(), null, true);
      DataCurve df = twofold.copyRealCurve();

      // The inverse transform is circular, so negative lags sit at its end and are copied before
      // the offset; later frames overwrite overlapping slots of earlier ones.
      for (int i = 0; i < overlapSamplesInt; ++i) {

        /* Tail of the frame goes before the offset */
        int negIndex = offset - overlapSamplesInt + i;
        // Samples outside [0, correlationLength) are dropped.
        if (negIndex >= 0 && negIndex < correlationLength) {
          Rxy[negIndex] = df.getValue(df.getLength() - overlapSamplesInt + i);
        }

        /* Head of the frame goes after the offset */
        int posIndex = offset + i;
        if (posIndex >= 0 && posIndex < correlationLength) {
          Rxy[posIndex] = df.getValue(i);
        }
      }
    }

    /* Bundle up again and return */
    return new ArrayDataCurve(Rxy, -maxSamplesInt, 1 / zeroFrameEnergy);
  }
}
