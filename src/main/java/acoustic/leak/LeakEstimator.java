package acoustic.leak;

import app.chart.ArrayDataCurve;
import app.chart.DataCurve;
import app.stats.ArrayStats;
import app.stats.PiecewiseLinearFunction;
import app.stats.ValueFunction;

import org.apache.commons.math3.util.FastMath;

/**
 * Scores one spectrum in evaluate. Each call overwrites the result fields that the getters read,
 * so one instance holds only the most recent evaluation.
 */
public class LeakEstimator {

    // input: frequency of a bin
    // output: weight of the bin in the spectral ratio
    private static final double[][] pressureTable = {
            { 220, 0.00 },
            { 240, 0.50 },
            { 280, 1.00 },
    };

    // input: spectral ratio
    // output: damping modifier
    private static final double[][] spectrumTable = {
            { 0.30, 0.4 },
            { 0.60, 0.7 },
            { 1.00, 1.1 },
            { 1.40, 1.3 },
    };

    // input: leak factor
    // output: leak score
    private static final double[][] decayTable = {
            { 0.00, 1.1 },
            { 0.04, 1.0 },
            { 0.10, 0.85 },
            { 0.50, 0.7 },
            { 1.00, 0.6 },
    };

    // input: variance
    // output: leak score upper limit
    private static final double[][] dampingTable = {
            { 0.05, 1.05 },
            { 0.10, 0.75 },
            { 0.30, 0.50 },
            { 0.80, 0.20 }
    };


    private final ValueFunction lowFilter = new PiecewiseLinearFunction(pressureTable);

    private final ValueFunction midFilter = new PiecewiseLinearFunction(spectrumTable);

    private final ValueFunction highFilter = new PiecewiseLinearFunction(decayTable);

    private final ValueFunction upperFilter = new PiecewiseLinearFunction(dampingTable);

    private double dampingFactor;

    private double spectralRatio;

    private double leakFactor;

    private double leakScore;

    private double tailScore;

    private double sampleVariance;


    private double dampingScale = 1.0;
    private double noiseScale = 1.0;
    private double gain = 1.0;
    private double fixedFrequency = Double.NaN;


    /**
     * @param r residuals: excess noise spectrum
     * @param gain universal gain factor
     */
    private DataCurve applyWeighting(final DataCurve r, double gain) {
        // Works on a clone so that the caller's curve is left unchanged.
        final DataCurve y = r.clone();
        final int length = r.getLength();

        for (int i = 0; i < length; i++) {

            double x = r.getPosition(i);
            // Bins within 6 Hz of a mains harmonic are doubled and all other bins are kept as they
            // are. For example, with gain 1, a value of 0.3 at 100 Hz (2 × 50) becomes 0.6.
            double f = 1.0 + weightByFrequency(x);
            y.setValue(i, y.getValue(i) * f * gain);

        } // for i

        return y;
    }


    /**
     * Compute the leak factor: the energy of the weighted excess curve relative to the energy of the spectrum.
     */
    private double computeLeakFactor(final DataCurve u, final DataCurve y) {

        final double[] uData = u.getData();

        final double numerator = ArrayStats.sumOfSquares(y.getData(), 0, y.getLength());
        // If the whole range is zero and the weighted curve is also zero, this gives 0/0 = NaN,
        // which evaluate reports as LeakFactorException.
        final double denominator = ArrayStats.sumOfSquares(uData, 3, u.getLength() - 3);
        return numerator / denominator;

    }


    /**
     * The ratio between the bins weighted by pressureTable and the remaining bins,
     * considering only the range from 12 Hz to 512 Hz.
     *
     * @param u spectrum
     * @return the spectrum ratio, or 1.0 if there is nothing in the remaining bins
     */
    private double computeSpectralRatio(final DataCurve u) {

        // Exclude range 0 .. 12 Hz
        final int startIndex = (int) Math.round(12 / u.getDelta());

        // Only consider the range up to 512 Hz
        final int endIndex = Math.min((int) Math.round(512 / u.getDelta()), u.getLength());

        double numerator = 0.0;
        double denominator = 0.0;

        for (int i = startIndex; i < endIndex; i++) {

            final double position = u.getPosition(i);
            final double value = u.getValue(i);

            final double f = lowFilter.value(position);

            numerator += (1 - f) * value;
            // At 240 Hz the weight is 0.5, so that bin adds half its value to each sum. The result
            // is weighted over unweighted, which is the reverse of what the variable names
            // suggest.
            denominator += value * f;

        }

        return (numerator == 0) ? 1.0 : denominator / numerator;

    } // computeSpectralRatio


    private DataCurve extractExcess(final DataCurve u, final DataCurve fit, double noiseFactor) {

        final double noise = FastMath.sqrt(fit.energy()) * noiseFactor;
        // The fit has 2 × offset + 1 bins, and fit bin i is compared with u bin i + offset. So u
        // needs at least 3 × offset + 1 bins. For example, with delta 0.5 Hz the offset is 24, the
        // fit has 49 bins, and u bins 24..72 are read.
        final int startIndex = computeBinOffset(u);
        final double[] data = new double[fit.getLength()];

        for (int i = 0; i < fit.getLength(); i++) {

            final double test = u.getValue(i + startIndex) - fit.getValue(i);
            data[i] = (test > noise) ? test : 0.0;

        }

        // The excess takes the fit's offset and delta, not those of the shifted u bins.
        // applyWeighting's positions are therefore fit positions.
        return new ArrayDataCurve(data, fit.getOffset(), fit.getDelta());

    } // extractExcess


    private double computeVariance(final double[] u, final double[] dn, final double[] res) {

        final int[] peaks = new int[dn.length];

        for (int k = 0; k < dn.length; k++) {
            peaks[k] = (int) Math.round(dn[k]);
        }

        // The loop below reads grads[4..58] and dn[5..59] when dn has at least 61 entries. With
        // fewer entries it stops at the end of grads.
        final int[] grads = new int[peaks.length - 2];
        for (int i = 1; i < peaks.length - 1; i++) {
            // A rise to the next bin takes precedence. Otherwise a higher previous bin gives -1,
            // and anything else gives 0.
            grads[i - 1] = peaks[i + 1] > peaks[i] ? 1 : peaks[i - 1] > peaks[i] ? -1 : 0;
        }

        final double[] vx = new double[55];
        for (int i = 8; i <= 62 && i - 4 < grads.length; i++) {
            // offset = 2i + g and width = 3i + 2g. For example, i = 10 and g = 1 read res[18] and
            // res[29]. An index past the end of res contributes 0.
            final int offset = (grads[i - 4] + i) * 2 - grads[i - 4];
            final int width = (grads[i - 4] + i) * 3 - grads[i - 4];
            final double a = offset - 3 >= res.length ? 0.0 : res[offset - 3];
            final double b = width - 3 < res.length ? res[width - 3] : 0.0;
            vx[i - 8] = dn[i - 3] * (a + b);
        }

        return Math.sqrt(
                ArrayStats.sum(vx, 0, vx.length) /
                        ArrayStats.sumOfSquares(u, 8, u.length));

    } // variance


    // weight at the harmonics of the fixed frequency if set, else of 50 Hz and 60 Hz
    private double weightByFrequency(double f) {
        if (!Double.isNaN(fixedFrequency)) {
            return harmonicWeight(f, fixedFrequency);
        }
        return Math.max(
                harmonicWeight(f, 50.0),
                harmonicWeight(f, 60.0));
    }


    private double harmonicWeight(double f, double fset) {

        final double dx1 = Math.abs(f - fset);
        final double dx2 = Math.abs(f - 2*fset);
        final double dx3 = Math.abs(f - 3*fset);

        if (dx1 <= 6 || dx2 <= 6 || dx3 <= 6) {
            return 1.0;
        } else {
            return 0.0;
        }

    }


    private int computeBinOffset(final DataCurve u) {
        return (int) Math.round(12 / u.getDelta());
    }


    public double evaluate(final DataCurve u) throws LeakFactorException {

        final int length = (computeBinOffset(u) * 2) + 1;
        final DataCurve fit = u.prefix(length);

        spectralRatio = computeSpectralRatio(u);
        dampingFactor = midFilter.value(spectralRatio);

        // Scales the distance from 1. For example, 0.7 with scale 0.5 becomes 0.85, and scale 0
        // always gives 1.0.
        dampingFactor = 1 - (1 - dampingFactor) * dampingScale;

        final DataCurve dn = extractExcess(u, fit, noiseScale);
        final DataCurve y = applyWeighting(dn, gain);

        leakFactor = computeLeakFactor(u, y);
        if (Double.isNaN(leakFactor)) {
            throw new LeakFactorException("Cannot calculate spectrum leak factor since the spectrum is all zeros");
        }

        leakScore = highFilter.value(leakFactor);

        sampleVariance = computeVariance(u.getData(), dn.getData(), y.getData());
        tailScore = upperFilter.value(sampleVariance);

        // The lower of the two scores limits the result, and that limit is then multiplied by the
        // damping factor.
        return dampingFactor * Math.min(leakScore, tailScore);

    } // evaluate


    public double getDampingFactor() {
        return dampingFactor;
    }


    public double getLeakScore() {
        return leakScore;
    }


    public double getTailScore() {
        return tailScore;
    }


    public void setGain(double gain) {
        this.gain = gain;
    }

    public void setFixedFrequency(double fixedFrequency) {
        this.fixedFrequency = fixedFrequency;
    }

    public void setDampingScale(double dampingScale) {
        this.dampingScale = dampingScale;
    }

    public void setNoiseScale(double noiseScale) {
        this.noiseScale = noiseScale;
    }



    // -------------------------------------------------------------------------

    public static class LeakFactorException extends Exception {
        private LeakFactorException(String msg) {
            super(msg);
        }
    }

}
