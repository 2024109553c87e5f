package app.schedule.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chart.DataCurve;
import app.util.collect.DatedPairs;

public interface CellSource<DA> {
    /**
     * Unlike most getters here, getCurve is nullable like findCurve; check both results.
     */
    @Nullable
    DataCurve getCurve(int position);

    @Nullable
    DataCurve findCurve(int position);

    void addCurve(@NonNull DataCurve dataCurve, int bandWidth);

    void updateCurve(@NonNull DataCurve dataCurve, int bandWidth);

    void removeCurve(@NonNull DataCurve dataCurve, int bandWidth);

    DatedPairs<Double> getPairs(int position, DA date, DA startDate);
}
