package eu.alvavan.common.android.model.db.dao;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.MeasurementPeriod;

import java.util.Date;
import java.util.List;

/**
 * The Data Access Object for measurement periods.
 */
public interface MeasurementPeriodDao extends Dao<MeasurementPeriod, Integer> {
    /**
     * @param areaId       The pipe measuring area id.
     * @param measStartTime The measurement start time.
     * @return The {@link eu.alvavan.common.android.model.db.MeasurementPeriod}
     *         with the given pipe measuring area id and measStartTime.
     */
    MeasurementPeriod loadMeasurementPeriodForAreaAndMeasStartTime(
            int areaId, Date measStartTime);


    /**
     * Deletes the measurement periods of the given area.
     *
     * @param areaId The pipe measuring area id.
     */
    void deleteMeasurementPeriodsForArea(int areaId);

    /**
     * @param projectId The id of the project.
     * @return All measurement periods with the specified project id.
     */
    List<MeasurementPeriod> findMeasurementPeriodsForProject(int projectId);

    /**
     * Returns the measurement periods of the given pipe measuring area that overlap the span from
     * measStartTime to measEndTime. The result is marked non-null, so callers get an empty list,
     * not null, when none overlap.
     */
    @NonNull
    List<MeasurementPeriod> findOverlappingPeriodsForArea(Date measStartTime, Date measEndTime, int areaId);
}
