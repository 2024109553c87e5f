package app.stats;

import java.text.DecimalFormat;

import app.chart.DataCurve;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.math3.util.FastMath;

/**
 * User-friendly quality measures.
 */
public class SpectrumScorer
    {
    private static final Logger LOG = LoggerFactory.getLogger(SpectrumScorer.class);
    /** Last result from (any) score function.
    Result that should usually be displayed to user. */
    protected double lastScore;

    /**
     Skewness of the local maxima of the absolute coefficients, weighted by a profile
     around the highest local maximum.
     @param wCoeffs wavelet coefficients
     @param t2window width parameter of the weighting profile
     @return skewness, 0.0 if no weighted values or no maxima inside the central window,
             NaN if <tt>t2window</tt> is zero or NaN or if there are no local maxima
     */
    private double computeScore(DataCurve wCoeffs, double t2window)
        {
        // find local maxima (suppress monotonic segments)
        double popularityRatio = Double.NaN;
        // A zero or NaN window returns NaN before outer and inner would divide by it.
        if (0.0 != t2window && !Double.isNaN(t2window))
            {
            DataCurve wmaxTemp = wCoeffs.abs();
            int maxc = wmaxTemp.getLength();
            // The array is sized to the curve length so it can hold a position for every point.
            int[] locMaxPos = new int[maxc];
            double[] localMax = ArrayStats.localMaxima(wmaxTemp.getData(), locMaxPos);
            if (localMax == null || localMax.length == 0)
                {
                LOG.warn("no loc maxima");
                return popularityRatio;
                }
            int maxIndex = ArrayStats.indexOfMax(localMax);
            int f = locMaxPos[maxIndex];
            // value range at the left and right of the found peak
            double outer = 40.0 / t2window / wCoeffs.getDelta();
            // outer is four times inner. For example, t2window 900 and delta 0.001 give about 44.4
            // and 11.1 points.
            double inner = 10.0 / t2window / wCoeffs.getDelta();
            // amplitude profile
            double[][] profile = new double[4][];
            // The weight is 0 within ±inner of f and rises linearly to 1 at ±outer, so the highest
            // peak and its neighbours are excluded from the mean. t2window and delta must share a
            // sign, or the X values decrease and the constructor throws.
            profile[0] = new double[]{ f - outer, 1.0 };
            profile[1] = new double[]{ f - inner, 0.0 };
            profile[2] = new double[]{ f + inner, 0.0 };
            profile[3] = new double[]{ f + outer, 1.0 };

            PiecewiseLinearFunction scaleFactor = new PiecewiseLinearFunction(profile);

            // determine energy mean
            double[] scaling = new double[localMax.length];
            double sum = 0.0;
            double weightedSum = 0.0;
            for (int i = 0; i < localMax.length; i++)
                {
                double scale = scaleFactor.value(locMaxPos[i]);
                weightedSum += localMax[i] * scale;
                sum += scale;
                // remember (this is faster than re-computing f)
                scaling[i] = scale;
                }
            // If every maximum lies within ±inner, sum is 0 and the score is 0.
            if ((sum <= 0.0) || (weightedSum <= 0.0))
                return 0.0;

            double mean = weightedSum / sum;
            // moments anyway:
            double variance = 0.0;
            double skewness = 0.0;
            // central window of 1000 points
            int maxLocIndex0 = (wCoeffs.getLength() - (1000)) / 2;
            // For curves shorter than 1000 points, the window starts below zero.
            int maxLocIndex1 = (wCoeffs.getLength() + (1000)) / 2;
            int maxc0 = 0; // custom counter (not same as i)
            // shift of the window towards the profile
            int roll = 0;
            if (f - outer < maxLocIndex0)
                { // shift left, but not below index 0
                // The roll moves the window so it covers f ± outer, within the limits noted below.
                roll = Math.max((int) (f - outer) - maxLocIndex0, -maxLocIndex0);
                }
            else if (f + outer > maxLocIndex1)
                { // shift right, but not beyond the length
                roll = Math.min((int) (f + outer) - maxLocIndex1, wCoeffs.getLength() - maxLocIndex1);
                }
            maxLocIndex0 += roll;
            maxLocIndex1 += roll;
            for (int i = 0; i < localMax.length; i++)
                {
                double diff0 = localMax[i] - mean;
                double diffSq0 = diff0 * diff0;
                // variance includes all
                variance += scaling[i] * diffSq0;
                // skewness only includes values within the window
                int loc = locMaxPos[i];
                // Both ends of the window are included.
                if (loc >= maxLocIndex0 && loc <= maxLocIndex1)
                    {
                    skewness += diffSq0 * diff0;
                    maxc0++;
                    }

                }
            if (maxc0 <= 0 || (sum <= 0.0))
                {
                return 0.0;
                }
            // normalize
            variance /= sum;
            // Skewness is averaged over the maxima in the window, while variance is weighted over
            // all of them.
            skewness /= maxc0;

            popularityRatio = skewness / (FastMath.sqrt(variance) * variance); // Fisher's moment coefficient of skewness

            }
        return popularityRatio;
        }

    /** Score with the default window parameter.

        @param wCoeffs wavelet coefficients
     */
    public double score(DataCurve wCoeffs)
        {
        // The default window parameter is 900.
        return scoreWith(wCoeffs, 900.0);
        }

    /** Calculate popularity ratio and remember it as last score.
     */
    public double scoreWith(DataCurve wCoeffs, double t2window)
        {
        // NaN results are stored as well.
        return lastScore = computeScore(wCoeffs, t2window);
        }

    @Override
    public String toString()
        {
        DecimalFormat form = new DecimalFormat("0.0000");
        return "Qual=" + form.format(lastScore);
        }
    }
