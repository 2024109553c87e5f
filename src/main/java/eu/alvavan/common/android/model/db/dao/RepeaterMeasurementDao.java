package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.RepeaterMeasurement;

import java.util.Date;
import java.util.List;

/**
 * Data Access Object for {@link RepeaterMeasurement}s.
 * 
 */
public interface RepeaterMeasurementDao extends Dao<RepeaterMeasurement, Integer> {

	/**
	 * Find all measurements for a repeater deployment taken between the given
	 * dates.
	 * 
	 * @param repeaterDeploymentId
	 *            Limit the result to measurements of this repeater deployment.
	 * @param startDate
	 *            The start date of the date range.
	 * @param endDate
	 *            The end date of the date range.
	 * @return A {@link List} of {@link RepeaterMeasurement}s.
	 */
	List<RepeaterMeasurement> findMeasurementsForRepeaterDeploymentBetweenDates(
			int repeaterDeploymentId, Date startDate, Date endDate);

	/**
	 * Find the measurement for a particular repeater deployment and measurement
	 * date.
	 * 
	 * @param repeaterDeploymentId
	 *            Limit the result to measurements of this repeater deployment.
	 * @param date
	 *            The measurement date.
	 * @return The measurement of the repeater deployment at the given time.
	 */
	RepeaterMeasurement findMeasurementForRepeaterDeploymentAndDate(
			int repeaterDeploymentId, Date date);

	/**
	 * Find the measurement for a particular repeater deployment with a
	 * measurement time in a given time slot.
	 * 
	 * @param repeaterDeploymentId
	 *            Limit the result to measurements of this repeater deployment.
	 * @param dateFrom
	 *            The start date of the time slot.
	 * @param dateTo
	 *            The end date of the time slot.
	 * @return The measurement of the repeater deployment in the given time
	 *         slot.
	 */
	RepeaterMeasurement findMeasurementForRepeaterDeploymentInTimeSlot(
			int repeaterDeploymentId, Date dateFrom, Date dateTo);

	/**
	 * Find the measurements for a given area with a measurement time in a given
	 * time slot.
	 * 
	 * @param areaId
	 *            Limit the result to measurements of this area.
	 * @param dateFrom
	 *            The start date of the time slot.
	 * @param dateTo
	 *            The end date of the time slot.
	 * @return A {@link List} of measurements with a measurement time in the
	 *         given time slot.
	 */
	List<RepeaterMeasurement> findMeasurementsForAreaInTimeSlot(int areaId,
			Date dateFrom, Date dateTo);

	/**
	 * Find the measurements for repeater deployments of the given area for
	 * the given date.
	 * 
	 * @param areaId
	 *            The ID of the area to find the measurements for.
	 * @param date
	 *            The measurement date.
	 * @return A {@link List} of {@link RepeaterMeasurement}s.
	 */
	List<RepeaterMeasurement> findMeasurementsForAreaAndDate(int areaId,
			Date date);

	/**
	 * Find the measurements for repeater deployments of the given project for
	 * the given date.
	 * 
	 * @param projectId
	 *            The ID of the project to find the measurements for.
	 * @param date
	 *            The measurement date.
	 * @return A {@link List} of {@link RepeaterMeasurement}s.
	 */
	List<RepeaterMeasurement> findMeasurementsForProjectAndDate(int projectId,
			Date date);

	/**
	 * Find the latest measurement date for a given repeater deployment.
	 * 
	 * @param repeaterDeploymentId
	 *            The ID of the repeater deployment to find the last measurement
	 *            date for.
	 * @return The date of the last measurement.
	 */
	Date findMaxMeasurementDateForRepeaterDeployment(int repeaterDeploymentId);
}
