package app.stats;

import java.util.Arrays;

import app.chart.DataCurve;

/** Score spectral <em>wavelet coefficient</em> intensity (<tt>[0..100]</tt>).
 */
public class IntensityScorer extends SpectrumScorer
    {

    @Override
    public double score(DataCurve wCoeffs)
        {
        // Neither rounding nor amplitude bias is applied.
        return scoreWithOptions(wCoeffs, /*round*/ false, /*biasedScaling*/ false);
        }

    /** Score at the maximum, optionally rounded to tens and shifted by the peak amplitude.
     */
    public double scoreWithOptions(DataCurve wCoeffs, boolean round, boolean biasedScaling)
        {
        int maxIndex = wCoeffs.argMax();
        double score = computeIntensityScore(wCoeffs, maxIndex);
        if (round)
            {
            // round to tens
            score = Math.round(score / 10.0) * 10;
            }

        if (biasedScaling)
            {
            // Below 3 the score loses 20, below 5 it loses 10, below 12 it is unchanged, below 20
            // it gains 10, and otherwise it gains 20.
            double base = Math.abs(wCoeffs.getValue(maxIndex));
            if (base < 3.0)
                {
                score -= 20.0;
                }
            else if (base < 5.0)
                {
                score -= 10.0;
                }

            else if (base < 12.0)
                {
                // ~neutral
                }

            else if (base < 20.0)
                {
                score += 10.0;
                }

            else
                {
                // 20.0 and above
                score += 20.0;
                }

            }

        // The clamp is applied here only; computeIntensityScore can exceed 100. A NaN passes
        // through the clamp.
        lastScore = Geometry.clamp(score, 0.0, 100.0);
        return lastScore;
        }

    /** Try to compute an intensity score for the spectrum (visual prominence).
     * @param wCoeffs spectrum
     * @param candIndex index of spectrum prominence feature
     * @return score for the prominence of the spectrum
     */
    public double computeIntensityScore(DataCurve wCoeffs, int candIndex)
        {
        DataCurve wmaxTemp = wCoeffs.abs();
        double candAbs = wmaxTemp.getValue(candIndex);
        // Candidates of 0.5 or less always score 0.
        if (candAbs <= 0.5)
            return 0.0;

        int size = wmaxTemp.getLength();
        // With delta 0.001, this is about 392 points.
        int delta = (int) Math.round(0.3916015625 / wmaxTemp.getDelta());
        // central range of delta points
        int i = (size - delta) / 2;
        if (i < 0)
            i = 0;
        int j = i + delta;
        // j is capped at the last index, and the loop stops before j, so the last point is never
        // used.
        if (j > wmaxTemp.getLength() - 1)
            j = wmaxTemp.getLength() - 1;
        // exclude points around the candidate
        double exclWidthSec = 0.0244140625;
        // With delta 0.001, this is 24 points on each side.
        int exclPts = (int) Math.round(exclWidthSec / wmaxTemp.getDelta());
        int spotMin = candIndex - exclPts;
        int spotMax = candIndex + exclPts;
        double[] outern = new double[j - i];
        int ni = 0; // within n
        for (; i < j; i++)
            if (i < spotMin || i > spotMax)
                {
                outern[ni++] = wmaxTemp.getValue(i);
                }
        // The array is trimmed to the values actually kept.
        outern = Arrays.copyOf(outern, ni);
        double outerMean = ArrayStats.mean(outern, 0, outern.length);
        double outerVar = ArrayStats.varianceAbout(outern, 0, outern.length, outerMean);
        
        // critical value
        double thresh = outerMean + Math.sqrt(outerVar) * 2.5;
        double criticalRatio = thresh / candAbs;
        // For example, thresh 2 and candAbs 8 give ratio 0.25, val 0.9 and a score of about 85.4.
        // Ratio 0 gives about 131.5. A ratio above 1 would make val negative, so val is held at 0.
        double val = Math.max(0.0, 1.2 * (1.0 - criticalRatio));
        double aval = Math.pow(val, 1.5);
        return 100.0 * aval;
        }
    }
