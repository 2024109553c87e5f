/*
 * Declares the query contract for AlphaMeasurement rows on top of ORMLite's generic Dao, whose
 * Integer type argument is the id type. Most lookups filter by project, area or alpha deployment,
 * either on one date or within a from/to range.
 */
package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.AlphaMeasurement;

import java.util.Date;
import java.util.List;

public interface AlphaMeasurementDao extends Dao<AlphaMeasurement, Integer> {

    List<AlphaMeasurement> findMeasurementsForProjectAndDate(int projectId, Date date);

    List<AlphaMeasurement> findMeasurementsForAreaAndDate(int areaId, Date date);

    /**
     * Returns a single measurement rather than a list, unlike the project and area lookups.
     */
    AlphaMeasurement findMeasurementForAlphaDeploymentAndDate(int alphaDeploymentId, Date date);

    AlphaMeasurement findMeasurementForAlphaDeploymentInTimeSlot(int alphaDeploymentId, Date from, Date to);

    List<AlphaMeasurement> findMeasurementsForAreaInTimeSlot(int areaId, Date from, Date to);

    java.util.Date findMaxMeasurementDateForAlphaDeployment(int alphaDeploymentId);

    List<AlphaMeasurement> findMeasurementsForAlphaDeploymentBetweenDates(int alphaDeploymentId, Date fromDate, Date toDate);
}
