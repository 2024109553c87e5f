package app.roi.spectral;

import org.apache.commons.math3.stat.regression.SimpleRegression;

/**
 * Simple regression that remembers the added y values by index, so that old samples can be
 * removed again.
 */
public class SlidingRegression extends SimpleRegression {

  /** The y values added per index, needed to remove them from the regression again. */
  double[] history;

  /**
   * N is the number of history slots; every index passed later must be in [0, N).
   */
  public SlidingRegression(int N) {
    super(true);
    history = new double[N];
  }

  /**
   * The wrapped y is what gets stored, so removeSample takes out exactly the value that was added.
   */
  public void addSample(double x, double y, int index) {

    /* Wrap the value towards the prediction once enough samples are there, else towards itself */
    y = AngleUtil.wrapPhase(y, getN() > 5 ? predict(x) : y);

    /* Now add the regression sample */
    addData(x, y);

    /* Store the data into the ring buffer */
    history[index] = y;
  }

  /**
   * x must be the same x used when this index was added; only y is remembered.
   */
  public void removeSample(double x, int index) {
    /* Now removed the regression sample */
    super.removeData(x, history[index]);
  }
}
