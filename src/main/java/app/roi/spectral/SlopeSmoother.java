/*
 * Fits a line over a sliding 23-sample window of a ramp-corrected curve and records slope, mean
 * square error and intercept at each window center. A smoother built with a null source needs
 * setSourceAndSmooth, which wraps a new PhaseCorrector, before smooth works.
 */
package app.roi.spectral;

import app.chart.ArrayDataCurve;
import app.chart.DataCurve;

public class SlopeSmoother {

    PhaseCorrector window;
    DataCurve slopes;
    SlidingRegression regression;
    DataCurve meanSquareErrors;
    DataCurve intercepts;
    private double width;

    public SlopeSmoother(DataCurve source) {
        window = new PhaseCorrector(source);
        resetRegression();
    }

    private void resetRegression() {
        regression = null;
    }

    /**
     * Primes the regression with samples 0 to 2·halfWindow−1, then each step adds the sample
     * halfWindow to the right and drops the one halfWindow to the left, so center i sees samples
     * i−11 to i+11. The source needs at least 2·halfWindow samples.
     */
    public void smooth(double width) {
        resetRegression();
        this.width = width;
        int halfWindow = getHalfWindow();
        if (regression == null) regression = new SlidingRegression(window.getSource().getLength());
        window.applyPhaseRamp(width);
        DataCurve phase = window.getFiltered();
        slopes = new ArrayDataCurve(new double[phase.getLength()], phase.getOffset(), phase.getDelta());
        meanSquareErrors = new ArrayDataCurve(new double[phase.getLength()], phase.getOffset(), phase.getDelta());
        intercepts = new ArrayDataCurve(new double[phase.getLength()], phase.getOffset(), phase.getDelta());

        double x = 0;
        for (int i = 0; i < 2*halfWindow; i++) {
            regression.addSample(x, phase.getValue(i), i);
            x += 1;
        }
        int filteredCount = phase.getLength() - halfWindow;
        for (int i = halfWindow; i <= filteredCount - 1; i++) {
            // add point to the regression
            regression.addSample(x, phase.getValue(i + halfWindow), i + halfWindow);  // add rightmost item in window
            // store the regression results
            slopes.setValue(i, regression.getSlope());
            meanSquareErrors.setValue(i, regression.getMeanSquareError());
            intercepts.setValue(i, regression.getIntercept());
            // After x advances, x − 2·halfWindow − 1 is the oldest sample's x: at i = 11, x
            // becomes 23 and the sample at x 0, index 0, leaves.
            x += 1;
            // remove the first from the list
            regression.removeSample(x - 2*halfWindow - 1, i - halfWindow);
        }

        // fill in the ends with endpoint repetition
        for (int i = 0; i < halfWindow; i++) {
            // Positions without a full window copy the nearest computed slope and error.
            slopes.setValue(i, slopes.getValue(halfWindow));
            meanSquareErrors.setValue(i, meanSquareErrors.getValue(halfWindow));
        }
        for (int i = filteredCount; i < phase.getLength(); i++) {
            slopes.setValue(i, slopes.getValue(filteredCount - 1));
            meanSquareErrors.setValue(i, meanSquareErrors.getValue(filteredCount - 1));
        }
    }

    void setSourceAndSmooth(DataCurve source, double width) {
        window = new PhaseCorrector(source);
        smooth(width);
    }

    public DataCurve getMeanSquareErrors() {
        return meanSquareErrors;
    }

    public int getHalfWindow() {
        return 11;
    }

}
