/*
 * Five callbacks, each taking an optional run number and a nullable curve, some also with a count,
 * index or separation.
 */
package app.roi.spectral;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chart.DataCurve;

import java.lang.reflect.Proxy;

/**
 * Receives intermediate data from the ROI detection algorithm.
 *
 * @see RoiAnalyzer
 */
public interface RoiListener {
    /**
     * A java.lang.reflect.Proxy that routes each call to NullInvocationHandler.INSTANCE, so code
     * can hold a non-null listener instead of null.
     */
    @NonNull
    RoiListener NONE = (RoiListener) Proxy
            .newProxyInstance(RoiListener.class.getClassLoader(),
                    new Class[] { RoiListener.class },
                    NullInvocationHandler.INSTANCE);


    void onSpectrum(@Nullable Integer run, int numRegions, @Nullable DataCurve spectrum);
    void onScaledSpectrum(@Nullable Integer run, int numRegions, double separation, @Nullable DataCurve result);
    void onFiltered(@Nullable Integer run, int index, @Nullable DataCurve result);
    void onPeak(@Nullable Integer run, @Nullable DataCurve result);
    void onResult(@Nullable Integer run, @Nullable DataCurve result);

}
