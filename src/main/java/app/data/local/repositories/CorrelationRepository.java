/*
 * Stores and queries correlations and their parts: meta infos, filter bands, spectra, coherence
 * spectra and curves. Each part goes through its own DAO on the shared project database. Most
 * methods forward a single call. Write methods cast their interface-typed argument to the concrete
 * database class, so only those classes can be passed. The new factory methods build objects that
 * callers fill in and then hand to the matching add method. getAreaForCorrelation combines several
 * lookups to reach the area shared by a correlation's two logger deployments.
 */
package app.data.local.repositories;

import androidx.annotation.NonNull;

import app.core.ProjectState;
import app.deployment.logger.correlation.Correlation2;
import app.deployment.logger.correlation.CorrelatedSpectrum;
import app.deployment.logger.correlation.CorrelatedSpectrumRecord;
import app.deployment.logger.correlation.CorrelationRecord;
import app.deployment.logger.correlation.CurveCorrelation;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.measurement.filter.SpectrumFilter;
import app.schedule.source.GridSource;

import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.Correlation;
import eu.alvavan.common.android.model.db.CorrelationCoherenceSpectrum;
import eu.alvavan.common.android.model.db.CorrelationCurve;
import eu.alvavan.common.android.model.db.CorrelationMetaInfo;
import eu.alvavan.common.android.model.db.CorrelationSpectrum;
import eu.alvavan.common.android.model.db.FilterBand2;
import eu.alvavan.common.android.model.db.LoggerDeployment;

import java.util.Date;
import java.util.List;

/**
 * local storage for {@link SignalPairCorrelation} related models
 */
public class CorrelationRepository implements GridSource<Date, Date> {

	@NonNull
	@Override
	public List<CorrelationMetaInfo> findCorrelationMetaInfosForProject(int theProjectId) {
		return ProjectState.getDatabase().getDb()
				.getCorrelationMetaInfoDao().findCorrelationMetaInfosForProject(theProjectId);
	}

	@Override
	public Area getAreaForCorrelation(int theCorrId) {
		// Resolves the area through the correlation's two logger deployments. Deployments in areas
		// 4 and 4 yield area 4, while areas 4 and 7 yield null, as does an unknown correlation id.
		Correlation2 corr = getCorrelationById(theCorrId);
		if (corr == null) {
			return null;
		}
		LoggerDeployment ld1 = ProjectState.getDatabase().getDb().getLoggerDeploymentDao().queryForId(corr.getLoggerDeploymentId1());
		LoggerDeployment ld2 = ProjectState.getDatabase().getDb().getLoggerDeploymentDao().queryForId(corr.getLoggerDeploymentId2());
		// Precondition: both deployment ids stored on the correlation refer to existing
		// deployments that each carry an area, because these results are dereferenced directly.
		Area a1 = ld1.getArea();
		// The ids are compared through intValue so that boxed Integers are compared by value, not
		// by object identity.
		Area a2 = ld2.getArea();
		// only an area shared by both deployments is returned
		if (a1.getId().intValue() != a2.getId().intValue()) {
			return null;
		}
		// Reloads a1 through the area DAO before returning it, so the caller gets the area's
		// stored field values.
		ProjectState.getDatabase().getDb().getAreaDao().refresh(a1);
		return a1;
	}

	@Override
	public Correlation getCorrelationById(int theCorrId) {
        return ProjectState.getDatabase().getDb().getCorrelationDao().queryForId(theCorrId);
    }

	/**
	 * The choice of the highest-quality correlation for the area and date is made entirely by the
	 * DAO query.
	 */
	@Override
	public Correlation findBestCorrelation(int theAreaId,  Date theDate) {
		return ProjectState.getDatabase().getDb().getCorrelationDao().findCorrelationWithMaxQuality(theAreaId, theDate);
	}

	@NonNull
	@Override
	public List<Correlation> findCorrelationsForAreaAndDate(int theAreaId,
															Date theDateTime) {
		return ProjectState.getDatabase().getDb().getCorrelationDao().findCorrelationsForAreaAndDate(theAreaId, theDateTime);
	}

	@NonNull
	@Override
	public List<Correlation> findCorrelationsForAreaInTimeSlot(int theAreaId,
																			   Date theFirstDate,
																			   Date theLastDate) {
		return ProjectState.getDatabase().getDb().getCorrelationDao().findCorrelationsForAreaInTimeSlot(theAreaId, theFirstDate, theLastDate);
	}

	@NonNull
	@Override
	public List<Correlation> findCorrelationsForDeploymentsAndDate(int theDeploymentId1,
																				   int theDeploymentId2,
																				   Date theDateTime) {
		return ProjectState.getDatabase().getDb().getCorrelationDao().
				findCorrelationsForLoggerDeploymentsAndDate(theDeploymentId1, theDeploymentId2, theDateTime);
	}

	@NonNull
	@Override
	public List<Correlation> findCorrelationsForProjectInTimeSlot(int theProjectId,
																				  Date theFirstDate,
																				  Date theLastDate) {
		return ProjectState.getDatabase().getDb().getCorrelationDao().
				findCorrelationsForProjectInTimeSlot(theProjectId, theFirstDate, theLastDate);
	}

	/**
	 * Looks up the filter bands stored for one deployment pair at a single date. Callers see the
	 * DAO's band objects through the SpectrumFilter interface.
	 */
	@NonNull
	@Override
	public List<? extends SpectrumFilter<Date>> findFilterBandsForDeployments(int theDeploymentId1,
																		int theDeploymentId2,
																		Date theBestDate) {
		return ProjectState.getDatabase().getDb().getFilterBand2Dao().findFilterBandsForLoggerDeploymentsAndDate(theDeploymentId1, theDeploymentId2, theBestDate);
	}

	/**
	 * The factory methods below only construct objects. Nothing reaches storage until the matching
	 * add method is called with them.
	 */
	@NonNull
	@Override
	public Correlation newCorrelation() {
		return new Correlation();
	}

	@NonNull
	@Override
	public CorrelationCoherenceSpectrum newCoherenceSpectrum() {
		return new CorrelationCoherenceSpectrum();
	}

	@NonNull
	@Override
	public CorrelationCurve newCorrelationCurve() {
		return new CorrelationCurve();
	}

	@NonNull
	@Override
	public CorrelationMetaInfo newMetaInfo() {
		return new CorrelationMetaInfo();
	}

	@NonNull
	@Override
	public CorrelationSpectrum newSpectrum() {
		return new CorrelationSpectrum();
	}

	/**
	 * The cast means only FilterBand2 objects, such as those returned by newFilterBand, can be
	 * stored. The DAO's int result is passed back unchanged.
	 */
	@Override
	public int addFilterBand(@NonNull SpectrumFilter theBand) {
		return ProjectState.getDatabase().getDb().getFilterBand2Dao().create((FilterBand2) theBand);
	}

	@Override
	public int deleteFilterBand(@NonNull SpectrumFilter theBand) {
		return ProjectState.getDatabase().getDb().getFilterBand2Dao().delete((FilterBand2) theBand);
	}

	@Override
	public int addCorrelation(@NonNull SignalPairCorrelation theObject) {
		// Only Correlation instances, such as those from newCorrelation, can be added; other
		// SignalPairCorrelation types fail the cast.
		return ProjectState.getDatabase().getDb().getCorrelationDao().create((Correlation) theObject);
	}

	@NonNull
	@Override
	public SpectrumFilter<Date> newFilterBand() {
		return new FilterBand2();
	}

	/**
	 * Removes the correlations and filter bands between the two deployments in one DAO call and
	 * returns the DAO's two-dimensional int array unchanged.
	 */
	@Override
	public int[][] deleteCorrelationsAndFilterBands(int theDeploymentId1,
													int theDeploymentId2) {
		return ProjectState.getDatabase().getDb().getCorrelationDao().
				deleteCorrelationsAndFilterBandsBetweenDeployments(theDeploymentId1, theDeploymentId2);
	}

	@Override
	public void deleteCorrelation(@NonNull SignalPairCorrelation theCorrelation) {
		// The band ids are collected from the correlation first, so that the filter band DAO can
		// then remove them all in a single call by id.
		List<Integer> ids = ProjectState.getDatabase().getDb().getCorrelationDao().fetchFilterBandIds(theCorrelation);
		ProjectState.getDatabase().getDb().getFilterBand2Dao().deleteIds(ids);
	}

	@Override
	public int updateCorrelation(@NonNull SignalPairCorrelation theCorrelation) {
		return ProjectState.getDatabase().getDb().getCorrelationDao().update((Correlation) theCorrelation);
	}

	@Override
	public int updateFilterBand(@NonNull SpectrumFilter<Date> theFilterBand) {
    	return ProjectState.getDatabase().getDb().getFilterBand2Dao().update((FilterBand2) theFilterBand);
	}

	@Override
	public int addSpectrum(@NonNull CorrelatedSpectrumRecord theSpectrum) {
	    return ProjectState.getDatabase().getDb().getCorrelationSpectrumDao().create((CorrelationSpectrum) theSpectrum);
	}

	@NonNull
	@Override
	public List<Correlation> findCorrelationsForDeployments(int theDeploymentId1,
																			int theDeploymentId2) {
		return ProjectState.getDatabase().getDb().getCorrelationDao().
				findCorrelationsForLoggerDeployments(theDeploymentId1, theDeploymentId2);
	}

	@Override
	public int addMetaInfo(CorrelationRecord theInfo) {
		return ProjectState.getDatabase().getDb().getCorrelationMetaInfoDao().create((CorrelationMetaInfo) theInfo);
	}

	@Override
	public int addCoherenceSpectrum(@NonNull CorrelatedSpectrum theSpectrum) {
		return ProjectState.getDatabase().getDb().getCorrelationCoherenceSpectrumDao().create((CorrelationCoherenceSpectrum) theSpectrum);
	}

	@Override
	public int addCurve(@NonNull CurveCorrelation theCurve) {
		return ProjectState.getDatabase().getDb().getCorrelationCurveDao().create((CorrelationCurve) theCurve);
	}

	/**
	 * Reloads the correlation's fields from storage in place and returns the DAO's int result.
	 */
	@Override
	public int refreshCorrelation(@NonNull SignalPairCorrelation theCorr) {
		return ProjectState.getDatabase().getDb().getCorrelationDao().refresh((Correlation) theCorr);
	}
}
