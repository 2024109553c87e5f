package app.schedule.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deployment.Named;
import app.deployment.logger.correlation.CorrelatedSpectrum;
import app.deployment.logger.correlation.CorrelatedSpectrumRecord;
import app.deployment.logger.correlation.CorrelationRecord;
import app.deployment.logger.correlation.CurveCorrelation;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.measurement.filter.SpectrumFilter;

import java.util.List;

/**
 * Filter and correlation lookups by position; list results are annotated non-null, so callers need
 * no null check on them.
 */
public interface GridSource<DA, DT> {
    @NonNull
    SpectrumFilter<DT> getFilter();

    @NonNull
    SignalPairCorrelation<DT> getPairCorrelation();

    @NonNull
    List<? extends SpectrumFilter<DT>> getFilters(int position, int index, @NonNull DA bandwidth);

    int indexOfFilter(@NonNull SpectrumFilter<DT> filter);

    int lastIndexOfFilter(@NonNull SpectrumFilter<DT> filter);

    @NonNull
    List<? extends SignalPairCorrelation<DT>> getPairCorrelations(int position, int index, DA bandwidth);

    @NonNull
    List<? extends SignalPairCorrelation<DT>> getPairCorrelationsFor(int position, DA bandwidth);

    @NonNull
    List<? extends SignalPairCorrelation<DT>> getPairCorrelationsBetween(int position, DA bandwidth, DA bandwidth2);

    @NonNull
    List<? extends SignalPairCorrelation<DT>> getPairCorrelationsInRange(int position, DA dt, DA dt2);

    @NonNull
    List<? extends CorrelationRecord> getCorrelations(int position);

    @NonNull
    CorrelatedSpectrumRecord getSpectrumRecord();

    int indexOfSpectrumRecord(@NonNull CorrelatedSpectrumRecord record);

    @NonNull
    CorrelationRecord getCorrelationRecord();

    /**
     * The only indexOf method whose argument is not marked non-null.
     */
    int indexOfCorrelationRecord(CorrelationRecord correlation);

    @NonNull
    CorrelatedSpectrum getCorrelatedSpectrum();

    int indexOfCorrelatedSpectrum(@NonNull CorrelatedSpectrum spectrum);

    int indexOfCorrelation(@NonNull SignalPairCorrelation<DT> correlation);

    int countCorrelation(@NonNull SignalPairCorrelation<DT> pair);

    int lastIndexOfCorrelation(@NonNull SignalPairCorrelation<DT> correlation);

    @NonNull
    CurveCorrelation getCurveCorrelation();

    int indexOfCurveCorrelation(@NonNull CurveCorrelation correlation);

    int countFilter(@NonNull SpectrumFilter<DT> filter);

    /**
     * No nullability annotation, so callers cannot assume either way.
     */
    Named getNamedAt(int position);

    /**
     * Overload taking an int bandwidth, unlike the DA bandwidth in the other getPairCorrelations.
     */
    @NonNull
    List<? extends SignalPairCorrelation<DT>> getPairCorrelations(int position, int bandwidth);

    @Nullable
    SignalPairCorrelation<DT> getPairCorrelationAt(int position);

    /**
     * Carries no nullability mark, unlike getPairCorrelationAt.
     */
    SignalPairCorrelation<DT> findPairCorrelation(int position, DA dt);

    /**
     * Raw int matrix with no nullability mark.
     */
    int[][] getMatrix(int position, int dt);
}
