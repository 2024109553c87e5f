package app.signal;

import app.stats.PiecewiseLinearFunction;

/**
 * Weighting curve given as a piecewise linear function of the frequency.
 */
public class WeightingCurve {

  private static WeightingCurve instance;

  private PiecewiseLinearFunction curve;

  private WeightingCurve() {
    curve = buildCurve();
  }

  private PiecewiseLinearFunction buildCurve() {

    // Each row is {frequency, weight in percent}, frequencies ascending; e.g. 7.0 lies midway
    // between 4.0 and 10.0, so it maps to 60.
    double[][] pts = new double[][] {
      {1.5, 0.0},
      {2.0, 25.0},
      {4.0, 50.0},
      {10.0, 70.0},
      {20.0, 80.0},
      {50.0, 100.0}
    };

    return new PiecewiseLinearFunction(pts);
  }

  /**
   * Returns the shared instance, creating it on first use.
   *
   * @return The instance
   */
  public static WeightingCurve getInstance() {
    if (instance == null) {
      instance = new WeightingCurve();
    }
    return instance;
  }

  /**
   * Determine the weighting for a specific frequency
   *
   * @param freq The frequency
   * @return The value in percent, 0 for non-positive or NaN frequencies
   */
  public int weightOf(double freq) {
    if (freq <= 0 || Double.isNaN(freq)) {
      return 0;
    }
    // The cast truncates toward zero, so an interpolated 59.9 becomes 59.
    return (int) curve.value(freq);
  }
}
