/*
 * Declares storage for spectrum filter bands, signal-pair correlations, correlation records,
 * spectra and correlation curves. Each of the six kinds has a newX method that returns a non-null
 * object and an addX method that stores one and answers with an int. The finders take project,
 * area or deployment ints together with DA-typed arguments. Only deleteCorrelationsAndFilterBands
 * covers two kinds in one call.
 */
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

public interface GridSource<DA, DT> {
    @NonNull
    SpectrumFilter<DT> newFilterBand();

    @NonNull
    SignalPairCorrelation<DT> newCorrelation();

    /**
     * The third argument, named bandwidth, is typed DA and must be non-null.
     */
    @NonNull
    List<? extends SpectrumFilter<DT>> findFilterBandsForDeployments(int position, int index, @NonNull DA bandwidth);

    /**
     * Each single-item add, update, refresh and delete here returns an int rather than the stored
     * object.
     */
    int addFilterBand(@NonNull SpectrumFilter<DT> filter);

    int deleteFilterBand(@NonNull SpectrumFilter<DT> filter);

    @NonNull
    List<? extends SignalPairCorrelation<DT>> findCorrelationsForDeploymentsAndDate(int position, int index, DA bandwidth);

    @NonNull
    List<? extends SignalPairCorrelation<DT>> findCorrelationsForAreaAndDate(int position, DA bandwidth);

    @NonNull
    List<? extends SignalPairCorrelation<DT>> findCorrelationsForAreaInTimeSlot(int position, DA bandwidth, DA bandwidth2);

    @NonNull
    List<? extends SignalPairCorrelation<DT>> findCorrelationsForProjectInTimeSlot(int position, DA dt, DA dt2);

    @NonNull
    List<? extends CorrelationRecord> findCorrelationMetaInfosForProject(int position);

    @NonNull
    CorrelatedSpectrumRecord newSpectrum();

    int addSpectrum(@NonNull CorrelatedSpectrumRecord record);

    @NonNull
    CorrelationRecord newMetaInfo();

    /**
     * The only add method whose argument is not marked non-null.
     */
    int addMetaInfo(CorrelationRecord correlation);

    @NonNull
    CorrelatedSpectrum newCoherenceSpectrum();

    int addCoherenceSpectrum(@NonNull CorrelatedSpectrum spectrum);

    int addCorrelation(@NonNull SignalPairCorrelation<DT> correlation);

    int updateCorrelation(@NonNull SignalPairCorrelation<DT> pair);

    int refreshCorrelation(@NonNull SignalPairCorrelation<DT> correlation);

    @NonNull
    CurveCorrelation newCorrelationCurve();

    int addCurve(@NonNull CurveCorrelation correlation);

    int updateFilterBand(@NonNull SpectrumFilter<DT> filter);

    /**
     * Has no nullability mark, so a null check before use is the careful course.
     */
    Named getAreaForCorrelation(int position);

    /**
     * Overload taking an int bandwidth, unlike the DA bandwidth in findCorrelationsForDeploymentsAndDate.
     */
    @NonNull
    List<? extends SignalPairCorrelation<DT>> findCorrelationsForDeployments(int position, int bandwidth);

    @Nullable
    SignalPairCorrelation<DT> getCorrelationById(int position);

    /**
     * Carries no nullability mark, unlike getCorrelationById.
     */
    SignalPairCorrelation<DT> findBestCorrelation(int position, DA dt);

    /**
     * Takes two ints and returns a two-dimensional int array, whereas deleteFilterBand returns a
     * single int.
     */
    int[][] deleteCorrelationsAndFilterBands(int position, int dt);

    /**
     * Removes the filter bands stored for the correlation, so that new ones can replace them; the
     * correlation row, its curve and spectra stay.
     */
    void deleteCorrelation(@NonNull SignalPairCorrelation<DT> correlation);
}
