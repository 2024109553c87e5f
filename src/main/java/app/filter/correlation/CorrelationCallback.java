/*
 * Declares the observer through which the correlation pipeline hands out intermediate data: input
 * and output spectra, filter sets, the reference curve, raw, decoded, scaled and windowed sample
 * blocks, transform rows and coefficients, block pairs and labels. FilterCorrelator and
 * SignalBlockBuilder start with NO_OP so they can call it without null checks.
 */
package app.filter.correlation;

import androidx.annotation.NonNull;

import app.chart.ComplexCurve;
import app.chart.DataCurve;
import app.measurement.signal.SignalBlock;
import app.roi.spectral.RoiListener;

import java.lang.reflect.Proxy;

public interface CorrelationCallback extends RoiListener {

    public void onInputSpectrum(DataCurve spectrum);

    public void onFilters(ComplexCurve[] cc);

    public void onOutput(DataCurve spectrum);

    public void onFilterSet(ComplexCurve[] cc);

    void onSpectrum(DataCurve spectrum);

    public void onReference(@NonNull DataCurve ref);

    public void onScaledBlock(int blockCounter, int channel, @NonNull double[] data);

    /**
     * Dynamic proxy implementing this interface, with every call routed to
     * LoggingInvocationHandler.INSTANCE, so it can serve as the non-null default callback.
     */
    @NonNull
    CorrelationCallback NO_OP = (CorrelationCallback) Proxy.newProxyInstance(CorrelationCallback.class.getClassLoader(),
            new Class<?>[] {CorrelationCallback.class}, LoggingInvocationHandler.INSTANCE);

    public void onRawCube(int[][][] rawData);

    public void onRawBlock(int channel, int blockCounter, @NonNull int[] data);

    public void onIndexBlock(int channel, int blockCounter, @NonNull int[] data);

    void onFloatBlock(int channel, int blockCounter, float[] data);

    void onDecodedBlock(int channel, int blockCounter, @NonNull int[] data);

    void onCoefficients(int channel, int blockCounter, int blockIndex, @NonNull double[][] data);

    void onFilterRows(int channel, int blockCounter, int blockIndex, @NonNull double[][] data);

    /**
     * SignalBlockBuilder sends side "A" for the first window of a transformed pair and "B" for the
     * second.
     */
    void onWindow(int channel, int blockCounter, int blockIndex, @NonNull String side, @NonNull DataCurve window);

    void onSignalBlocks(@NonNull SignalBlock<?>[] signalBlocks1, @NonNull SignalBlock<?>[] signalBlocks2);

    public void onBlockPairs(@NonNull SignalBlock<?>[] signalBlocks1, @NonNull SignalBlock<?>[] signalBlocks2);

    public void onPair(DataCurve d1, DataCurve d2);

    void onLabel(@NonNull String label);

}
