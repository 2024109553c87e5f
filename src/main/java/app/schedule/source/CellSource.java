/*
 * Declares loading curves by an int, saving curves and spectra with a band width, and querying a
 * dated series with two DA dates.
 */
package app.schedule.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chart.DataCurve;
import app.util.collect.DatedPairs;

public interface CellSource<DA> {
    /**
     * Unlike most getters here, loadHistogram is nullable like loadFingerprint; check both results.
     */
    @Nullable
    DataCurve loadHistogram(int position);

    @Nullable
    DataCurve loadFingerprint(int position);

    void saveCurve(@NonNull DataCurve dataCurve, int bandWidth);

    void saveSpectrum(@NonNull DataCurve dataCurve, int bandWidth);

    void saveCoherenceSpectrum(@NonNull DataCurve dataCurve, int bandWidth);

    /**
     * Has no nullability annotation, so a caller cannot rely on a non-null result.
     */
    DatedPairs<Double> findDbMinSeries(int position, DA date, DA startDate);
}
