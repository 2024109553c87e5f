/*
 * Scores the shape of a spectrum from 0 to 1, returning 1.0 whenever there is too little data to
 * judge. computeSpectrumScore asks SpectrumUtils.topPeaks for two peaks, rates how strong an
 * earlier secondary peak is and how lopsided the selected peak's interval is, then moves to the
 * spectrum scaled to a unit sum. There it finds the maximum inside that interval, bounds the peak
 * at 30 % of its height and compares it with a two-sided Gaussian whose side widths come from
 * peakSpread. The fit residual and the peak's width feed the dip and tail curves, and the lowest
 * of the three factors is the score.
 */
package acoustic.leak;

import app.chart.DataCurve;
import app.chart.Extremum;
import app.chart.ExtremumWithInterval;
import app.stats.Interval;
import app.stats.PiecewiseLinearFunction;
import app.stats.SpectrumUtils;

import java.util.List;

import org.apache.commons.math3.util.FastMath;

public class SpectrumLeakScorer {
    
    // Piecewise-linear score curves
    static double ratioCurveTable[][] = { { 0.2, 0.3 }, { 0.3, 0.5 }, { 0.5, 0.7 }, { 0.8, 0.9 }, { 1.0, 1.0 } };
    static double spreadTable[][] = { { 0.0, 1.0 }, { 1.0, 0.9 }, { 3.0, 0.7 }, { 6.0, 0.5 } };
    static double dipTable[][] = { { 0.03, 1.0 }, {0.06, 0.9 }, { 0.09, 0.7 }, { 0.1, 0.6 }, { 0.2, 0.4 } };
    static double tailTable[][] = { { 5.0, 1.0 }, { 8.0, 0.9 }, { 12.0, 0.7 } };

    static final double spreadScale = FastMath.sqrt(-FastMath.log(0.15)) * 0.5;

    PiecewiseLinearFunction ratioCurve = new PiecewiseLinearFunction(ratioCurveTable);
    PiecewiseLinearFunction spreadCurve = new PiecewiseLinearFunction(spreadTable);
    PiecewiseLinearFunction dipCurve = new PiecewiseLinearFunction(dipTable);
    PiecewiseLinearFunction tailCurve = new PiecewiseLinearFunction(tailTable);


    // Width of a Gaussian through the peak value and the value at 'pos'
    private double peakSpread(int pos, int center, double maxVal, DataCurve spectrum) {
        double d = spectrum.getDelta() * (pos - center);
        // Solves value = maxVal * exp(-(d / w)^2) for w: with a bin step of 1, a point 3 bins away
        // at 0.3 * maxVal gives sqrt(-ln 0.3) ≈ 1.097 and a width of about 2.73.
        double dd = FastMath.sqrt(-FastMath.log(spectrum.getValue(pos) / maxVal));
        
        // A point as high as the peak gives dd of 0 and a width of 0, which the caller then
        // replaces with the mean width.
        return (dd == 0.0 ? 0.0 : FastMath.abs(d) / dd);
    }

    /*
     * Evaluate the spectrum to determine whether it looks like a leak or not, based on the shape of the spectrum. Returns a score 0-1.
    */
    public double computeSpectrumScore(DataCurve spectrumA) {

        // Returning 1.0 leaves the score to the other factors, since the calculator multiplies the
        // level score by it.
        if (spectrumA == null) return 1.0;
        double[] specTableA = spectrumA.getData();
        if (specTableA == null || specTableA.length == 0) return 1.0;

        DataCurve spectrum = spectrumA.slice(3, 0);
        // The threshold passed in is 15 % of the spectrum's smallest value.
        List<ExtremumWithInterval> topPeaks = SpectrumUtils.topPeaks(spectrum, 2, spectrum.getValue(spectrum.argMin()) * 0.15, true);

        if (topPeaks.size() == 0) return 1.0;

        double yMax1 = topPeaks.get(0).getPeak();
        if (yMax1 == 0.0) return 1.0;

        Extremum max1 = topPeaks.get(0);

        ExtremumWithInterval selPeak = topPeaks.get(0);
        double ratioScore = 1.0;

        // Only a secondary peak at a lower index than the main one counts; ratioCurveTable maps a
        // ratio of 0.3 to 0.5 and 0.5 to 0.7.
        if (topPeaks.size() > 1 && topPeaks.get(1).getIndex() < max1.getIndex()) {
            double ratio = topPeaks.get(1).getPeak() / max1.getPeak();
            ratioScore = ratioCurve.value(ratio);

            // a strong secondary peak becomes the selected peak
            if (ratio > 0.25) selPeak = topPeaks.get(1);
        } 

        Interval interval = selPeak.getInterval();
        // Left width minus right width with an exclusive end: a peak at 10 with interval [6, 13)
        // has 4 points on the left and 2 on the right, giving 2; it is negative when the right
        // side is wider.
        int intervalAsymmetry = selPeak.getIndex() - interval.getStart() - (interval.getEnd() - 1 - selPeak.getIndex());
        double intervalAsymmetryScore = spreadCurve.value(intervalAsymmetry);

        // recompute maximum using normalized spectrum
        double totalSpectral = spectrumA.sum();
        // Guards the division in the scaling below.
        if (totalSpectral == 0.0) return 1.0;
        DataCurve spectrum1 = spectrumA.scaled(1.0 / totalSpectral);

        int maxpos = -1;
        double maxVal = -1.0;
        // The maximum of the scaled spectrum is searched only inside the selected peak's interval.
        for (int idx = interval.getStart(); idx < interval.getEnd(); ++idx) {
            if (spectrum1.getValue(idx) > maxVal) {
                maxVal = spectrum1.getValue(idx);
                maxpos = idx;
            }
        }
        if (maxpos < 0 || maxVal <= 0.0) return 1.0; // means no data!

        // reselect peak
        selPeak = new ExtremumWithInterval(spectrum1, maxpos, true);
        // bound the interval at 30% of the peak value
        selPeak.computeInterval(maxVal * 0.3);
        Interval peakInterval = selPeak.getInterval();

        double dipScore = 1.0;
        // the peak must lie strictly inside an interval of at least 9 points
        if (peakInterval.length() >= 9 && peakInterval.getStart() < maxpos && peakInterval.getEnd() > maxpos + 1) {
            double peakSpread = 0.0;
            // Widths measured at the first and last points of the interval.
            double spl = peakSpread(peakInterval.getStart(), maxpos, maxVal, spectrum1);
            double spr = peakSpread(peakInterval.getEnd() - 1, maxpos, maxVal, spectrum1);

            // the mean width replaces a zero width and, when the left width is larger, both widths
            double defaultValue = (spl + spr) * 0.5;
            if (defaultValue > 0.0) {
                double intspl = spl, intspr = spr;
                // With spl 4 and spr 2 both widths become 3; with spl 0 and spr 2 the left becomes
                // 1 and the right stays 2.
                if (spl == 0.0 || spl > spr) intspl = defaultValue;
                if (spr == 0.0 || spl > spr) intspr = defaultValue;
                
                double mu = (spectrum1.getPosition(maxpos));
                double variance1 = intspl*intspl, variance2 = intspr*intspr;
                // squared deviation of the peak from a two-sided Gaussian
                for (int i = peakInterval.getStart(); i < peakInterval.getEnd(); ++i) {
                    double freq = spectrum1.getPosition(i);
                    double normFreq = freq - mu;
                    // Points left of the peak use the left width, the others the right width.
                    double squaredRatio = normFreq * normFreq / (i < selPeak.getIndex() ? variance1 : variance2);
                    double g = FastMath.exp(-squaredRatio) * maxVal;
                    double d = spectrum1.getValue(i) - g;
                    peakSpread += d*d;
                }

                // Root-mean-square residual relative to the peak height; dipTable maps 0.03 to 1.0
                // and 0.06 to 0.9.
                double peakSpreadNorm = FastMath.sqrt(peakSpread / peakInterval.length()) / maxVal;
                // The peak's width in frequency units: 10 points at a step of 1.0 give 10, which
                // lies between tailTable's 8 → 0.9 and 12 → 0.7.
                double tailScore = tailCurve.value(peakInterval.length() * spectrumA.getDelta());
                dipScore = dipCurve.value(peakSpreadNorm) * tailScore;
            }
        }

        // dipScore stays 1.0 when the interval check or the positive-width check fails, so then
        // only the ratio and asymmetry scores can lower the result.
        double spectrumScore = Math.min(Math.min(ratioScore, intervalAsymmetryScore), dipScore);

        return spectrumScore;
    }

}
