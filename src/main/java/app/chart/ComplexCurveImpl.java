/*
 * Stores a complex curve as two equal-length arrays that are either both null (empty) or both
 * present; checkArrays enforces this at construction and setLength keeps it. Results that are real
 * curves (copyRealCurve, copyImagCurve, magnitude, phase) start as an empty ArrayDataCurve, are
 * sized with setLength, and are then written through the array from getData. resize reuses
 * ArrayDataCurve.resize on each part, and transform runs an in-place Commons Math FFT into a new
 * curve. add and multiply change this curve and return it, after rejecting curves that differ in
 * length, delta or offset.
 */
package app.chart;

import java.util.Arrays;

import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;
import org.apache.commons.math3.util.ArithmeticUtils;

import app.stats.SpectrumUtils;

public class ComplexCurveImpl extends AbstractCurve implements ComplexCurve {

    /**
     * Parallel to imag, with the same length or null together; getReal returns this array itself.
     */
    private double[] real;

    private double[] imag;

    public ComplexCurveImpl(
        final double[] real, final double[] imag,
        final int offset, final double delta)
    {
        // Validation runs on the caller's arrays before they are cloned.
        checkArrays(real, imag);
        this.real = real != null ? real.clone() : null;
        this.imag = imag != null ? imag.clone() : null;
        this.offset = offset;
        this.delta = delta;
    }

    private void checkArrays(double[] real, double[] imag)
    {
        // Exactly one array is null.
        if ((real == null && imag != null) || (real != null && imag == null)) {
            throw new IllegalArgumentException(
                "value arrays must be either both null or both non-null!");
        } else if (real == null) {
            return;
        }

        if (real.length != imag.length) {
            throw new IllegalArgumentException("value arrays must have " +
                "the same length!");
        }
    }

    @Override
    public String describeMismatch(ComplexCurve c2) {
        // Checks run in the order null, length, delta, offset, and only the first difference is
        // reported; null means the curves match.
        if ( c2 == null ) {
            return "other is null";
        } else if ( getLength() != c2.getLength() ) {
            return "different lengths " + getLength() + " " +
                c2.getLength();
        } else if ( getDelta() != c2.getDelta() ) {
            return "different deltas " + getDelta() + " " +
                c2.getDelta();
        } else if ( getOffset() != c2.getOffset() ) {
            return "different offsets " + getOffset() + " " +
                c2.getOffset();
        }

        return null;
    }


    @Override
    public double getRealAt(int index) {
        return this.real[index];
    }

    @Override
    public DataCurve copyRealCurve() {
        // copyRealCurve starts from an empty curve, lets setLength allocate, then copies into the
        // internal array that getData returns. A zero length leaves the result with null data.
        final ArrayDataCurve result =
            new ArrayDataCurve(null, this.offset, this.delta);
        final int length = getLength();
        if (length > 0) {
            result.setLength(length);
            final double[] values = result.getData();
            System.arraycopy(this.real, 0, values, 0, this.real.length);
        }

        return result;
    }

    @Override
    public ComplexCurve transform(
        int bins, final DataCurve windowCoefficients,
        boolean inverse)
    {
        // The Commons Math FFT needs a power-of-two size.
        if (!ArithmeticUtils.isPowerOfTwo(bins)) {
            throw new IllegalArgumentException("bins must be a power of two!");
        }

        if (windowCoefficients != null &&
            windowCoefficients.getLength() != bins)
        {
            throw new IllegalArgumentException("the length of the " +
                "windowCoefficients curve must be the same as the number of " +
                "FFT bins!");
        }

        // The result's spacing comes from SpectrumUtils.binWidth using this delta, the bin count
        // and the direction, and its offset is 0.
        final double delta = SpectrumUtils.binWidth(this.delta, bins, inverse);
        final ComplexCurveImpl transform =
            new ComplexCurveImpl(null, null, 0, delta);
        transform.setLength(bins);
        final int length = getLength();
        // An empty input yields bins zero-valued points.
        if (length < 1) {
            return transform;
        }

        double[] tReal = transform.getReal();
        double[] tImag = transform.getImag();

        // Shorter input is zero-padded and longer input is truncated: 300 samples with 512 bins
        // copy 300 and leave 212 zeros, while 600 samples keep the first 512.
        final int useLength = Math.min(length, bins);
        System.arraycopy(this.real, 0, tReal, 0, useLength);
        System.arraycopy(this.imag, 0, tImag, 0, useLength);

        // The window multiplies both parts over the copied points, and its length equals bins, so
        // it covers every one of them.
        if (windowCoefficients != null) {
            windowCoefficients.multiplyInto(tReal, 0, 0, useLength);
            windowCoefficients.multiplyInto(tImag, 0, 0, useLength);
        }

        // dx wraps the transform's own arrays, so the in-place FFT leaves its output in transform.
        // The suppression covers arrays that are written only through the library call.
        @SuppressWarnings({"MismatchedReadAndWriteOfArray"})
        double[][] dx = new double[][] {tReal, tImag};
        // Commons Math STANDARD normalization leaves the forward transform unscaled and divides
        // the inverse by the bin count.
        FastFourierTransformer.transformInPlace(
            dx, DftNormalization.STANDARD,
            inverse ? TransformType.INVERSE : TransformType.FORWARD);

        return transform;
    }

    /**
     * Mirrors copyRealCurve for the imaginary part.
     */
    public DataCurve copyImagCurve() {
        final ArrayDataCurve result =
            new ArrayDataCurve(null, this.offset, this.delta);
        final int length = getLength();
        if (length > 0) {
            result.setLength(length);
            double[] values = result.getData();
            System.arraycopy(this.imag, 0, values, 0, this.imag.length);
        }

        return result;
    }

    /**
     * Runs the same ordered checks as describeMismatch, against a real curve.
     */
    public String describeCurveMismatch(DataCurve c2) {
        if ( c2 == null ) {
            return "other is null";
        } else if ( getLength() != c2.getLength() ) {
            return "different lengths " + getLength() + " " +
                c2.getLength();
        } else if ( getDelta() != c2.getDelta() ) {
            return "different deltas " + getDelta() + " " +
                c2.getDelta();
        } else if ( getOffset() != c2.getOffset() ) {
            return "different offsets " + getOffset() + " " +
                c2.getOffset();
        }

        return null;
    }

    /**
     * Both arrays are resized together so they stay equal in length. Zero sets both to null, and
     * growing pads with zeros.
     */
    public void setLength(int newLength)
    {
        if ( newLength < 0 ) {
            throw new IllegalArgumentException("newLength must be >= 0");
        } else if ( newLength == 0 ) {
            this.real = null;
            this.imag = null;
            return;
        }

        // Both arrays are non-null together, so testing real is enough.
        if (this.real != null) {
            this.real = Arrays.copyOf(this.real, newLength);
            this.imag = Arrays.copyOf(this.imag, newLength);
        } else {
            this.real = new double[newLength];
            this.imag = new double[newLength];
        }
    }

    @Override
    public ComplexCurve resized(int newStart, int newLength, int loopRadius) {
        final ComplexCurve result = clone();
        result.resize(newStart, newLength, loopRadius);

        return result;
    }

    @Override
    public ComplexCurve clone() {
        double[] real = null;
        if (this.real != null) {
            real = new double[getLength()];
            System.arraycopy(this.real, 0, real, 0, getLength());
        }

        double[] imag = null;
        if (this.imag != null) {
            imag = new double[getLength()];
            System.arraycopy(this.imag, 0, imag, 0, getLength());
        }

        return new ComplexCurveImpl(real, imag, this.offset, this.delta);
    }

    @Override
    public DataCurve magnitude() {
        final ArrayDataCurve result =
            new ArrayDataCurve(null, this.offset, this.delta);
        final int length = getLength();
        if (length > 0) {
            result.setLength(length);
            double[] values = result.getData();
            for (int i = 0; i < length; i++) {
                // Math.hypot gives the modulus without intermediate overflow or underflow.
                values[i] = Math.hypot(this.real[i], this.imag[i]);
            }
        }

        return result;
    }

    @Override
    public void resize(int newStart, int newLength, int inset) {
        // Each part goes through ArrayDataCurve.resize, so padding follows its rules. Inset means
        // are taken separately for the real and imaginary parts.
        DataCurve real = copyRealCurve();
        DataCurve imag = copyImagCurve();
        real.resize(newStart, newLength, inset);
        imag.resize(newStart, newLength, inset);
        this.offset = newStart;
        this.real = real.getData();
        this.imag = imag.getData();
    }

    @Override
    public int getLength() {
        return (this.real != null) ? this.real.length : 0;
    }

    @Override
    public ComplexCurve multiply(final DataCurve r) {
        // The real curve must match in length, delta and offset, and each of its samples scales
        // both parts.
        if (describeCurveMismatch(r) != null) {
            throw new IllegalArgumentException("incompatible curves" +
                describeCurveMismatch(r));
        }
        final double[] rr = r.getData();
        for (int i = 0; i < getLength(); i++) {
            this.real[i] *= rr[i];
            this.imag[i] *= rr[i];
        }

        return this;
    }

    @Override
    public double getImagAt(int index) {
        return this.imag[index];
    }

    @Override
    public ComplexCurve add(final ComplexCurve c2) {
        // The other curve must match in length, delta and offset before the parts are added
        // element by element.
        if (describeMismatch(c2) != null) {
            throw new IllegalArgumentException("incompatible curves " +
                describeMismatch(c2));
        }

        final double[] c2r = c2.getReal();
        final double[] c2i = c2.getImag();

        for (int i = 0; i < getLength(); i++) {
            this.real[i] += c2r[i];
            this.imag[i] += c2i[i];
        }

        return this;
    }

    @Override
    public DataCurve phase() {
        final ArrayDataCurve result =
            new ArrayDataCurve(null, this.offset, this.delta);
        final int length = getLength();
        if (length > 0) {
            result.setLength(length);
            double[] values = result.getData();
            for (int i = 0; i < length; i++) {
                // Math.atan2 gives angles from -π to π.
                values[i] = Math.atan2(this.imag[i], this.real[i]);
            }
        }

        return result;
    }

    @Override
    public void setValue(int index, double real, double imag) {
        this.real[index] = real;
        this.imag[index] = imag;
    }

    @Override
    public double[] getImag() {
        return this.imag;
    }

    @Override
    public ComplexCurve crossSpectrum(
        final ComplexCurve c2, int first, int last)
    {
        if (c2 == null) {
            throw new IllegalArgumentException(
                "other curve may not be null!");
        } else if (last - first < 0) {
            throw new IllegalArgumentException("endIndex < startIndex");
        }

        double[] x1Real = this.real;
        double[] x1Imag = this.imag;
        double[] x2Real = c2.getReal();
        double[] x2Imag = c2.getImag();

        // Only indices first to last - 1 are used. For example, first 2 and last 5 give 3 points,
        // taken from indices 2, 3 and 4.
        double[] crossReal = new double[last - first];
        double[] crossImag = new double[last - first];

        // result arrays are indexed relative to the first index
        final int start = first;
        for (; first < last; first++) {
            // Each point is the conjugate of this curve's value times c2's value: for x1 = a + bi
            // and x2 = c + di the result is (ac + bd) + (ad - bc)i.
            crossReal[first - start] = x1Real[first] * x2Real[first] +
                x1Imag[first] * x2Imag[first];
            crossImag[first - start] = x1Real[first] * x2Imag[first] -
                x1Imag[first] * x2Real[first];
        }

        // The result keeps this curve's offset and delta, not shifted by first.
        return new ComplexCurveImpl(crossReal, crossImag, getOffset(), getDelta());
    }

    @Override
    public double[] getReal() {
        return this.real;
    }
}
