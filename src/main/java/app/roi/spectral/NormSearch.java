package app.roi.spectral;

import androidx.annotation.Nullable;
import app.chart.ArrayDataCurve;
import app.chart.ComplexCurve;
import app.chart.DataCurve;
import app.stats.SpectrumScorer;

/**
 * Tries several norms on a spectrum, correlates each result and keeps the norm whose correlation
 * gets the best score.
 */
public class NormSearch {

  /** Index passed on to the listener. */
  @Nullable private final Integer index;

  private final RoiListener config;

  /** Correlator used for each candidate */
  private SpectralCorrelator transformer;

  private DataCurve[] candidates;

  /** The index in candidates[] of the best norm, -1 if none was found yet */
  private int bestIndex;

  private double bestValue;

  private DataCurve bestCorrelation;

  private SpectrumScorer bestStats;

  private DataCurve bestInput;

  public NormSearch(
      DataCurve spectrumA,
      DataCurve spectrumB,
      @Nullable Integer index,
      RoiListener config) {

    this.transformer = new SpectralCorrelator();
    this.index = index;
    this.config = config;
    // Slot 0 means no norm, slot 1 is filled by evaluateNorm, slots 2 and 3 are the given spectra;
    // a null slot leaves the spectrum unchanged.
    this.candidates = new DataCurve[] {null, null, spectrumA, spectrumB};
    this.bestIndex = -1;
  }

  /**
   * Searches the best correlation over all norm candidates for the given spectrum and updates the
   * "best" fields accordingly.
   *
   * @param Wj lag filter bank
   * @param normSpectrum spectrum to normalize
   * @return the best correlation, or null if the spectrum has too few non-zero values
   */
  private DataCurve searchBest(LagFilterBank Wj, DataCurve normSpectrum) {
    // All results are reset first, so an early return leaves bestIndex -1 and getBestNorm throws.
    bestValue = Double.NEGATIVE_INFINITY;
    bestCorrelation = null;
    bestStats = null;
    bestInput = null;
    bestIndex = -1;

    // Counts the non-zero bins; times the bin width this must reach 10, e.g. 200 bins of 0.05 just
    // pass.
    int energyThreshold = 0;
    for (int s = 0; s < normSpectrum.getLength(); ++s) {
      double val = normSpectrum.getValue(s);
      if (val != 0.0) {
        energyThreshold++;
      }
    }
    if (energyThreshold * normSpectrum.getDelta() < 10.0) {
      return null;
    }

    for (int i = 0; i < candidates.length; ++i) {
      config.onSpectrum(index, i, candidates[i]);

      /* Do we normalize using the given spectrum */
      DataCurve candidate;
      if (candidates[i] == null) {

        /* Given spectrum is used unchanged */
        candidate = normSpectrum;
      } else {

        /* Divide by the candidate norm */
        candidate = normSpectrum.divided(candidates[i]);
      }

      config.onFiltered(index, i, candidate);

      // applySpectrum works on a copy, so Wj is unchanged between candidates.
      LagFilterBank normalized = Wj.applySpectrum(candidate);

      /* Transform to correlate spectra */
      DataCurve tmp = transformer.correlate(normalized);

      /* Evaluate the spectra for a given norm */
      SpectrumScorer localStat = new SpectrumScorer();
      double score = localStat.score(tmp);
      config.onScaledSpectrum(index, i, score, tmp);

      // Strict comparison keeps the earliest candidate on ties; NaN scores never win.
      if (score > bestValue) {
        bestValue = score;
        bestCorrelation = tmp;
        bestInput = candidate;
        bestIndex = i;
        bestStats = localStat;
      }
    }
    return bestCorrelation;
  }

  /**
   * Uses the magnitude of the given output filter, with its lowest bins masked, as the second norm
   * candidate and searches the best norm for the candidate spectrum.
   *
   * <p>This function also updates the "best norm" fields accordingly.
   *
   * @param Wj lag filter bank
   * @param normIndex index of the output filter used as norm
   * @param candidate the spectrum to normalize
   */
  public DataCurve evaluateNorm(LagFilterBank Wj, int normIndex, DataCurve candidate) {

    /* Setup norm with an absolute spectrum */
    ComplexCurve ffty = Wj.getOutputFilters()[normIndex];

    // Wj must have all frame slots filled, since getOutputFilters returns null before that.
    candidates[1] = ffty.magnitude();
    config.onPeak(index, candidates[1]);

    /* Mask the lowest bins, dividing by them yields zero */
    for (int i = 0; i <= Wj.getLagFrames(); ++i) {
      // Covers bins 0..lagFrames, the same bins LagFilterBank zeroes in each cross spectrum.
      candidates[1].setValue(i, Double.POSITIVE_INFINITY);
    }
    config.onResult(index, candidates[1]);

    return searchBest(Wj, candidate);
  }

  public DataCurve getBestCorrelation() {
    return bestCorrelation;
  }

  public DataCurve getBestInput() {
    return bestInput;
  }

  public int getBestIndex() {
    return bestIndex;
  }

  /**
   * Returns the norm that was last selected using one of the search methods; a constant 1 curve if
   * no norm was applied.
   */
  public DataCurve getBestNorm() {
    // Requires a previous search and slots 1 to 3 to be set.
    if (bestIndex < 0) {
      throw new IllegalStateException("not calculated yet");
    }

    if (candidates[1] == null || candidates[2] == null || candidates[3] == null) {
      throw new IllegalArgumentException();
    }

    // Slot 0 is null, so a constant 1 curve on slot 1's grid stands in for it.
    DataCurve bestNorm = candidates[bestIndex];
    if (bestIndex == 0) {
      int length = candidates[1].getLength();
      double delta = candidates[1].getDelta();
      bestNorm = new ArrayDataCurve(1.0, candidates[1].getOffset(), delta, length);
    }
    return bestNorm;
  }

  public double getBestValue() {
    return bestValue;
  }

  public SpectrumScorer getBestStats() {
    return bestStats;
  }

  /**
   * Changes only the score; the other best fields stay as they are.
   */
  public void setBestValue(double bestNorm) {
    this.bestValue = bestNorm;
  }

  @Override
  public String toString() {
    if (bestIndex < 0) {
      return "no norm";
    }
    return switch (bestIndex) {
      case 0 -> "none";
      case 1 -> "absGxy";
      case 2 -> "spectrumA";
      case 3 -> "spectrumB";
      default -> "normIndex=" + bestIndex;
    };
  }
}
