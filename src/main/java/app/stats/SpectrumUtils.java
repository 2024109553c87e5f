package app.stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.chart.ArrayDataCurve;
import app.chart.ComplexCurve;
import app.chart.ComplexCurveImpl;
import app.chart.DataCurve;
import app.chart.Extremum;
import app.chart.ExtremumComparator;
import app.chart.ExtremumWithInterval;
import app.func.Consumer2;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;
import org.apache.commons.math3.util.ArithmeticUtils;

/**
    Various useful operations on spectra.
 */
public final class SpectrumUtils
    {

    /** Orders peaks by score. */
    private static ExtremumComparator byScore = new ExtremumComparator();

    /**
        Add peak to list, and if requested sort the list by score and remove the lowest entry
        when the list holds more than <tt>maxPeaks</tt> peaks.
     * @param reverse true to sort and limit the list after adding */
    public static void addPeak(DataCurve wCoeff, int loc, List<Extremum> peaks, int maxPeaks,
        boolean topNotBottom, boolean reverse)
        {
        // remember peak value, index and score
        peaks.add(new Extremum(wCoeff, loc, topNotBottom));
        // drop lowest peak
        if (reverse)
            {
            // Sort first so the lowest-scoring peak is last. Only one entry is removed per call,
            // so the list stays within maxPeaks only if every add goes through here with reverse
            // set.
            Collections.sort(peaks, byScore);
            if (peaks.size() > maxPeaks)
                peaks.remove(peaks.size() - 1); // if capacity exceeded remove lowest
            }

        }

    /**
        @param f analog frequency spacing
        @param T number of bins (samples)
        @param frequencySpacing selects the order in which <tt>f</tt> and <tt>T</tt> are applied
        @return bin spacing, or zero if <tt>f</tt> is zero
     */
    public static double binWidth(double f, int T, boolean frequencySpacing)
        {
        // Rejecting T < 1 keeps the division below from dividing by zero.
        if (T < 1)
            {
            throw new IllegalArgumentException("bins must be >= 1");
            }
        // The sign of f is ignored.
        double freq = Math.abs(f);
        if (freq > 0.0)
            {
            double numerator = 1.0;
            double denominator = T;
            // Both branches give 1 / (T * |f|); only the order of the floating-point operations
            // differs. For example, f = 0.5 and T = 8 give 0.25.
            if (frequencySpacing)
                {
                numerator = 1.0 / freq;
                }
            else
                {
                denominator *= freq;
                }
            return numerator / denominator;
            }
        else
            {
            // This branch is also reached when f is NaN, because NaN > 0.0 is false.
            return 0.0; // DC
            }
        }

    /**
        Squares the values, scaled by the square of <tt>root</tt>.
     * @param wCoeff wavelet coefficients (real or imaginary part)
     * @param root factor whose square scales the squared values
     * @param squareReal if true, the original sign of negative values is conserved
     * @return new curve with the squared values
     */
    public static DataCurve squaredScale(DataCurve wCoeff, double root, boolean squareReal)
        {
        double[] wRaw = wCoeff.getData();
        double[] w2 = new double[wRaw.length];
        final double m = root * root;

        // scale and take magnitude
        for (int i = 0; i < wRaw.length; i++)
            {
            // This is value² * root². For example, value -3 and root 2 give 36, which becomes -36
            // when squareReal is set.
            double scaled = wRaw[i] * m * wRaw[i];
            if (squareReal && wRaw[i] < 0.0)
                w2[i] = -scaled; // conserve sign
            else
                w2[i] = scaled;
            }
        // Offset and delta are carried over so the result lines up with the input on the same
        // axis.
        return new ArrayDataCurve(w2, wCoeff.getOffset(), wCoeff.getDelta());
        }

    /** 
        <p>Find all peaks in the given curve, including the first and last point.
        On a plateau the peak position is taken as the middle of the plateau.</p>

        @param wCoeff coefficients to inspect
        @param maxValues maximum number of kept peaks
        @param posOrder <code>true</code> for maxima, <code>false</code> for minima
        @param includeScores true to keep the list sorted by score and limited to <tt>maxValues</tt>
        @return list of occurred peaks 
     */
    public static List<Extremum> findPeaks(DataCurve wCoeff, int maxValues, boolean posOrder, boolean includeScores)
        {

        List<Extremum> peaks = new LinkedList<Extremum>();
        double[] in = wCoeff.getData();
        // A single point is never reported as a peak.
        if (in.length < 2)
            return peaks;
        // Flipping the sign lets minima be found with the same comparisons as maxima.
        double sense = posOrder ? +1 : -1; // multiply with sense before comparison
        // Starting at 0 lets a plateau that begins at index 0 be reported.
        int leftPeak0 = 0; // left position of adjacent peak points, -1 while descending
        int i = 0;

        // always take first value if greater than second
        if (in[0] * sense > in[1] * sense)
            addPeak(wCoeff, 0, peaks, maxValues, posOrder, includeScores);
        // find rest of a given peak, one look ahead
        for (i = 1; i < in.length - 1; i++)
            {
            // Equal neighbours change nothing, so leftPeak0 keeps the start of a plateau.
            if (in[i] * sense > in[i - 1] * sense)
                {
                leftPeak0 = i; // going up
                }
            else if (in[i] * sense < in[i - 1] * sense)
                {
                leftPeak0 = -1; // going down
                }
            // decide on a peak location
            if (leftPeak0 >= 0 && in[i] * sense > in[i + 1] * sense) // about to descend?
                { // found a peak
                // The shift rounds down. For example, a plateau from 3 to 6 gives position 4.
                int loc = (leftPeak0 + i) >> 1; // middle of a plateau
                addPeak(wCoeff, loc, peaks, maxValues, posOrder, includeScores);
                // The reset keeps the plateau from being reported again until the next rise.
                leftPeak0 = -1;
                }
            }
        // at last take last value peak if it's not lower than second to last
        if (in[in.length - 1] * sense > in[in.length - 2] * sense)
            leftPeak0 = in.length - 1; // going up
        if (leftPeak0 >= 0 && in[in.length - 1] * sense >= in[in.length - 2] * sense)
            {
            int mrpeak = in.length - 1;
            int loc = (mrpeak + leftPeak0) >> 1; // middle of a plateau
            addPeak(wCoeff, loc, peaks, maxValues, posOrder, includeScores);
            }
        return peaks;
        }

    /**
        Looks at extrema that lead to a maximum peak score, but excludes peaks whose intervals
        overlap the interval of a higher scoring peak.
        Peaks are visited in score order.
        @param in curve to inspect
        @param maxValues maximum number of output peaks
        @param quantile used to compute the interval of each peak
        @param topNotBottom true for maxima, false for minima
        @return accepted peaks with their intervals
     */
    public static List<ExtremumWithInterval> topPeaks(DataCurve in, int maxValues, double quantile, boolean topNotBottom)
        {
        // No limit is applied here, so every peak is found. Sorting and limiting happen below.
        List<Extremum> cands = findPeaks(in, maxValues, /* positional */ topNotBottom, /* reverse score */ false);
        // order by score
        Collections.sort(cands, byScore);

        // descending score rejection
        ExtremumWithInterval iv;
        // buffer accepted peaks in here
        List<ExtremumWithInterval> buf = new ArrayList<ExtremumWithInterval>(maxValues);
        for (Extremum peak : cands)
            {
            // Zero maxValues yields an empty list.
            if (buf.size() == maxValues)
                { // keep at most this number
                break; 
                }
            
            iv = new ExtremumWithInterval(peak);
            iv.computeInterval(quantile);
            
            // A peak without an interval is skipped and does not count towards maxValues.
            if (iv.getInterval() == null) // invalid
                continue;
            
            boolean intersect = false; // remember whether to keep
            for (ExtremumWithInterval it : buf)
                { // check against all accepted peaks

                // Higher scores are visited first, so an accepted peak is never displaced later.
                // Intervals that merely touch do not overlap.
                if (iv.getInterval().overlaps(it.getInterval()))
                    {
                    intersect = true;
                    break; // forget current, rejected
                    }
                }
            if (!intersect)
                { // none of the width intervals overlapped
                buf.add(iv);
                }
            }
        return buf;
        }

    /**
        Compute complement interval of a given interval.
     */
    public static List<Interval> complementOf(Interval iv, int totalLen)
        {
        List<Interval> intervals = new ArrayList<Interval>(1);
        intervals.add(iv);
        return complement(intervals, totalLen);
        }

    /**
        Compute complement interval of a given set of intervals.
        @param intervals to complement
        @param totalLen array length into which intervals are fitted
        @return gaps in between given intervals
     */
    public static List<Interval> complement(List<Interval> intervals, int totalLen)
        {
        // This sorts the caller's list in place.
        Collections.sort(intervals); // by start
        List<Interval> complement = new ArrayList<Interval>(intervals.size() + 2);
        int lastEnd = 0;
        for (Interval iv : intervals)
            {
            // An interval that overlaps or touches the covered range merges with it, so no gap is
            // added. For example, [2,5[ and [4,8[ with totalLen 10 give [0,2[ and [8,10[.
            if (iv.getStart() > lastEnd)
                { // gap before this interval
                int end = Math.min(iv.getStart(), totalLen);
                complement.add(new Interval(lastEnd, end));
                }
            // Taking the max keeps an interval nested inside an earlier one from pulling lastEnd
            // back.
            lastEnd = Math.max(lastEnd, iv.getEnd());
            }
        // final gap
        if (lastEnd < totalLen)
            complement.add(new Interval(lastEnd, totalLen));
        // An empty input gives the single gap [0,totalLen[ when totalLen is positive.
        return complement;
        }


    /**
        Transform two real amplitude sequences, weighted with a window function, with one FFT
        and split the result.
        
        @return array of two complex curves, one for each input sequence
        */
    public static ComplexCurve[/* 2 */] transformPair(int fftSize, 
            DataCurve valuesOne, DataCurve valuesTwo, DataCurve windowCoefficients,
            Consumer2<double[][]> copyFrom, 
            Consumer2<double[][]> copyInto)
        {
        // Because FFT_LEN is twice fftSize, it is a power of two as well.
        if ((fftSize < 1) || !ArithmeticUtils.isPowerOfTwo(fftSize))
            {
            throw new IllegalArgumentException("bins must be a power of two!");
            }

        if (valuesOne == null || valuesTwo == null)
            {
            throw new IllegalArgumentException("both value sequences may not be null!");
            }

        if (windowCoefficients == null)
            {
            throw new IllegalArgumentException("windowCoefficients must not be null!");
            }

        if (windowCoefficients.getLength() != fftSize)
            {
            throw new IllegalArgumentException("windowCoefficients must have as many elements as there are FFT bins!");
            }

        int FFT_LEN = 2 * fftSize;
        // The arrays are twice fftSize long. The upper half stays zero as padding.
        double ra[] = new double[FFT_LEN]; // real part of value(s)

        double rb[] = new double[FFT_LEN]; // imaginary part of value(s)

        // pack into FFT input
        valuesOne.copyInto(ra, 0, /* destPos */ 0, /* length */ fftSize);
        // One sequence is packed as the real part and the other as the imaginary part, so one
        // complex FFT yields both spectra.
        valuesTwo.copyInto(rb, 0, /* destPos */ 0, /* length */ fftSize);

        // weighting (window function)
        windowCoefficients.multiplyInto(ra, 0, /* destPos */ 0, /*length*/ fftSize);
        windowCoefficients.multiplyInto(rb, 0, /* destPos */ 0, /*length*/ fftSize);

        // Row 0 holds the real part and row 1 the imaginary part, the layout transformInPlace
        // takes.
        double[][] realImag = new double[][]{ra, rb};

        // transform
        copyFrom.accept(realImag);

        // With STANDARD normalization the forward transform is not scaled.
        FastFourierTransformer.transformInPlace(realImag, DftNormalization.STANDARD, TransformType.FORWARD);

        copyInto.accept(realImag);

        // This uses the padded length. For example, delta 0.001 and FFT_LEN 2048 give 1 / 2.048 ≈
        // 0.488.
        double binWidth = binWidth(valuesOne.getDelta(), FFT_LEN, /*frequencySpacing*/ false);

        // unpack results
        double[][] reaL = unpackTransform(realImag, FFT_LEN);

        // repackage
        ComplexCurve out[] = new ComplexCurve[2];
        // Each curve has FFT_LEN bins, mirrored half included.
        out[0] = new ComplexCurveImpl(reaL[0], reaL[1], /*offset*/ 0, binWidth);
        out[1] = new ComplexCurveImpl(reaL[2], reaL[3], /*offset*/ 0, binWidth);
        return out;
        }

    /**
        Separates a complex FFT of P=A+iB into the spectra of the two real sequences A and B.
        Returns real and imaginary part of A, then real and imaginary part of B.
     */
    public static double[][] unpackTransform(double[][] si_i, int FFT_LEN)
        {
        if (si_i == null || si_i.length < 2 || si_i[0] == null || si_i[1] == null)
            {
            throw new IllegalArgumentException("combined transform is missing or incomplete!");
            }

        if (si_i[0].length != si_i[1].length)
            {
            throw new IllegalArgumentException("combined transform array is not rectangular!");
            }

        int uFFT_LEN = si_i[0].length;

        // Longer arrays are accepted. Mirroring uses their actual length, uFFT_LEN.
        if (uFFT_LEN < FFT_LEN)
            {
            throw new IllegalArgumentException("combined transform is not long enough!");
            }

        double[] s_re = si_i[0];
        double[] s_im = si_i[1];
        // return values
        double[] x_re = new double[FFT_LEN];
        double[] x_im = new double[FFT_LEN];
        double[] y_re = new double[FFT_LEN];
        double[] y_im = new double[FFT_LEN];
        // Bin 0 is its own mirror, so its real part belongs to A and its imaginary part to B. Both
        // imaginary DC values stay zero.
        x_re[0] = s_re[0];
        y_re[0] = s_im[0];
        // This is A[k] = (P[k] + conj(P[N-k])) / 2 and B[k] = (P[k] - conj(P[N-k])) / (2i), with N
        // = uFFT_LEN.
        for (int jr = 1, j = 1; jr <= FFT_LEN - 1; jr++, j++)
            { // combine with the mirrored bin at the right of the transform array
            x_re[j] = (s_re[uFFT_LEN - jr] + s_re[jr]) / 2.0;
            x_im[j] = (s_im[jr] - s_im[uFFT_LEN - jr]) / 2.0;
            y_re[j] = (s_im[uFFT_LEN - jr] + s_im[jr]) / 2.0;
            y_im[j] = (s_re[uFFT_LEN - jr] - s_re[jr]) / 2.0;
            }
        return new double[][]
            {
                x_re, x_im, y_re, y_im
            };
        }
    }
