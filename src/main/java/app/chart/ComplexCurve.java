/*
 * Declares a complex-valued sampled curve held as parallel real and imaginary arrays. It offers
 * element access, arithmetic, resizing, a windowed FFT transform and a cross spectrum, and it
 * converts to real curves for magnitude and phase.
 */
package app.chart;

import androidx.annotation.NonNull;

public interface ComplexCurve extends Curve {

    String describeMismatch(ComplexCurve c2);

    double getRealAt(int index);

    DataCurve copyRealCurve();

    ComplexCurve transform(
        int bins, final DataCurve windowCoefficients, boolean inverse);

    @Override
    int getOffset();

    ComplexCurve resized(int newStart, int newLength, int loopRadius);

    @Override
    double getDelta();

    ComplexCurve clone();

    @NonNull
    DataCurve magnitude();

    void resize(int newStart, int newLength, int inset);

    @Override
    int getLength();

    ComplexCurve multiply(final DataCurve r);

    double getImagAt(int index);

    ComplexCurve add(final ComplexCurve c2);

    DataCurve phase();

    void setValue(int index, double real, double imag);

    double[] getImag();

    ComplexCurve crossSpectrum(
        final ComplexCurve c2, int first, int last);

    double[] getReal();
}
