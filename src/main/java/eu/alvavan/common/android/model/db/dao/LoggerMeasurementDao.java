package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.Measurement;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Dao interface definition for {@link Measurement}
 */
public interface LoggerMeasurementDao extends Dao<Measurement, Integer> {

	/**
	 * find measurements belonging to a logger deployment between two dates
	 * 
	 * @param loggerDeploymentId
	 *            : - ID of the LoggerDeployment to search for
	 * @param from
	 *            : Start of the date range
	 * @param to
	 *            : End of the date range
	 * @return list of {@link Measurement}s mapped for
	 *         provided logger deployment ID
	 */
	List<Measurement> findMeasurementsForLoggerDeploymentBetweenDates(int loggerDeploymentId, Date from, Date to);

	/**
	 * Finds the first measurement recorded by a logger deployment in a time slot
	 * 
	 * @param loggerDeploymentId
	 *            : The database ID of the logger deployment
	 * @param start
	 *            : Start of time slot
	 * @param end
	 *            : End of time slot
	 * @return First measurement recorded by the logger deployment in the given
	 *         time slot
	 */
	Measurement findMeasurementForLoggerDeploymentInTimeSlot(int loggerDeploymentId, Date start, Date end);

	/**
	 * Find measurement associated with a logger deployment, whose time
	 * property matches the given <code>time</code> passed.
	 * 
	 * @param loggerDeploymentId
	 *            : ID of the LoggerDeployment
	 * @param time
	 *            : The time value the associated measurement time is checked
	 * @return {@link Measurement} instance matching the given time
	 */
	Measurement findMeasurementForLoggerDeploymentAndDate(int loggerDeploymentId, Date time);

	/**
	 * find measurements belonging to an area
	 * 
	 * @param areadId
	 *            : - ID the area
	 * @return list of {@link Measurement}s mapped for
	 *         provided area ID
	 */
	List<Measurement> findMeasurementsForArea(int areadId);

	/**
	 * find measurements belonging to an area up to a certain date
	 * 
	 * @param areadId
	 *            : - ID the area
	 * @param date
	 *            : The date up to which measurements are searched
	 * @return list of {@link Measurement}s mapped for
	 *         provided area ID
	 */
	List<Measurement> findMeasurementsForAreaAndDate(int areadId, Date date);

	/**
	 * find measurements belonging to an area between a time slot
	 * 
	 * @param areadId
	 *            : - ID the area
	 * @return list of {@link Measurement}s mapped for
	 *         provided area ID that are between time1 and time2
	 */
	List<Measurement> findMeasurementsForAreaInTimeSlot(int areadId, Date time1, Date time2);

	/**
	 * find measurements by measurement ID. Find all measurements matching
	 * provided measurement IDs (e.g for a bulk fetch)
	 * 
	 * @param measurementIds
	 *            : - list of IDs (as int) to search for
	 * @return list of {@link Measurement}s mapped for
	 *         provided measurement IDs
	 */
	List<Measurement> findMeasurementsForIds(Collection<Integer> measurementIds);

	/**
	 * Finds the last measurement date for a given area
	 * 
	 * @param areaId
	 *            The ID of the area
	 * @return The maximum measurement date for the given area
	 */
	Date findMaxMeasurementDateForArea(int areaId);

	/**
	 * Finds the first measurement date for a given area
	 * 
	 * @param areaId
	 *            The ID of the area
	 * @return The minimum measurement date for the given area
	 */
	Date findMinMeasurementDateForArea(int areaId);

	/**
	 * Get all measurements of the project for the given
	 * <code>projectId</code>.
	 * 
	 * @param projectId
	 *            : ID of the project
	 * @return List of all the {@link Measurement}s
	 */
	List<Measurement> findMeasurementsForProject(int projectId);

	/**
	 * Find the measurements belonging to a project up to a specific date
	 * 
	 * @param projectId
	 *            : ID of the project
	 * @param endDate
	 *            : The date up to which measurements are searched
	 * @return List of {@link Measurement}s
	 */
	List<Measurement> findMeasurementsForProjectAndDate(int projectId, Date endDate);

	/**
	 * Finds the last measurement date for a given project
	 * 
	 * @param projectId
	 *            The ID of the project
	 * @return The maximum measurement date for the given project
	 */
	Date findMaxMeasurementDateForProject(int projectId);

	/**
	 * Finds the last measurement date for a given project among the
	 * measurements with a null leak score
	 * 
	 * @param projectId
	 *            The ID of the project
	 * @return The maximum measurement date for the given project among the
	 *         measurements with a null leak score
	 */

	Date findMaxMeasurementDateForProjectWithNullLeakScore(int projectId);

	/**
	 * Finds the first measurement date for a given project
	 * 
	 * @param projectId
	 *            The ID of the project
	 * @return The minimum measurement date for the given project
	 */
	Date findMinMeasurementDateForProject(int projectId);

	/**
	 * Finds the first measurement date for a given project among the
	 * measurements with a null leak score
	 * 
	 * @param projectId
	 *            The ID of the project
	 * @return The minimum measurement date for the given project among the
	 *         measurements with a null leak score
	 */

	Date findMinMeasurementDateForProjectWithNullLeakScore(int projectId);

	/**
	 * Finds the last measurement date for a given logger deployment
	 * 
	 * @param loggerDeploymentId
	 *            The ID of the logger deployment
	 * @return The maximum measurement date for the given logger deployment
	 */

	Date findMaxMeasurementDateForLoggerDeployment(int loggerDeploymentId);

	/**
	 * Finds the first measurement date of a logger deployment
	 * 
	 * @param loggerDeploymentId
	 *            The ID of the logger deployment
	 * @return The minimum measurement date for the given logger deployment
	 */

	Date findMinMeasurementDateForLoggerDeployment(int loggerDeploymentId);

	/**
	 * Counts the measurements of the project for the given
	 * <code>projectId</code>.
	 * 
	 * @param projectId
	 *            : ID of the project
	 * @return The number of {@link Measurement}s
	 */
	long findMeasurementsCountForProject(int projectId);

	/**
	 * Finds a list of all {@link Measurement}s that are
	 * "listening period valued" and which are NOT associated with an event.
	 * 
	 * @return A list of {@link Measurement}s
	 */
	List<Measurement> findListeningMeasurementsWithOutEvents();

	/**
	 * Deletes all measurements except the given ones
	 * @param measurementsToLeave list of measurement IDs to leave in the workspace
	 * @return the number of deleted measurements
	 */
	int deleteAllMeasurementsExcludingList(List<Integer> measurementsToLeave);

}
