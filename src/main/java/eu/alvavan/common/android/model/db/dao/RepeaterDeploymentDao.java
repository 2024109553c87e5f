package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.RepeaterDeployment;

import java.util.Date;
import java.util.List;

/**
 * Data access object for RepeaterDeployments. It extends the raw ORMLite Dao type, so the
 * inherited generic methods carry no RepeaterDeployment or ID type, and their results must be cast
 * by the caller. Most lookups come as a project and an area variant with the same shape, so a
 * change to the filter of one usually belongs in its counterpart too. The "current", "latest" and
 * "exact deploy time" finders are separate methods, each returning at most one deployment for a
 * serial number. Counts are int for the deployed and collected totals but long for the current
 * deployment counts. Parameters typed Integer rather than int can be passed null, which the int
 * ones cannot.
 */
public interface RepeaterDeploymentDao extends Dao<RepeaterDeployment, Integer> {

	/**
	 * Load all repeater deployments assigned to a project.
	 * 
	 * @param projectId
	 *            The ID of the project to load the deployments
	 *            assigned to.
	 * @return A {@link List} of {@link RepeaterDeployment}s assigned to a
	 *         particular project.
	 */
	List<RepeaterDeployment> loadRepeaterDeploymentsForProject(int projectId);

	/**
	 * Load all repeater deployments assigned to an area.
	 * 
	 * @param areaId
	 *            The ID of the area to load the deployments
	 *            assigned to.
	 * @return A {@link List} of {@link RepeaterDeployment}s assigned to a
	 *         particular area.
	 */
	List<RepeaterDeployment> loadRepeaterDeploymentsForArea(int areaId);

	/**
	 * Find the current repeater deployment of a project for a given serial
	 * number.
	 * 
	 * @param projectId
	 *            The ID of the project.
	 * @param serialNo
	 *            The serial number to find the current repeater deployment for.
	 * @return The current repeater deployment for the given serial number.
	 */
	RepeaterDeployment findCurrentRepeaterDeploymentForProjectAndSerialNo(
			int projectId, int serialNo);

	/**
	 * Find the repeater deployment for a specific repeater serial number of a
	 * project at the given deploy time.
	 * 
	 * @see #findCurrentRepeaterDeploymentForProjectAndSerialNo(int, int)
	 * 
	 * @param projectId
	 *            The ID of the project.
	 * @param serialNo
	 *            The serial number to find the repeater deployment for.
	 * @param date
	 *            The deploy time of the repeater.
	 * 
	 * @return The repeater deployment for the given serial number and deploy
	 *         time.
	 */
	RepeaterDeployment findRepeaterDeploymentForProjectAndSerialNoAtExactDeployTime(
			int projectId, int serialNo, Date date);

	/**
	 * Find the latest repeater deployment for a specific repeater serial number
	 * of a project.
	 * 
	 * @param projectId
	 *            The ID of the project.
	 * @param serialNo
	 *            The serial number to find the latest repeater deployment for.
	 * @return The latest repeater deployment for the given serial number.
	 */
	RepeaterDeployment findLatestRepeaterDeploymentForProjectAndSerialNo(
			int projectId, int serialNo);

	/**
	 * Find the current repeater deployment of an area for a given serial
	 * number.
	 * 
	 * @param areaId
	 *            The ID of the area.
	 * @param serialNo
	 *            The serial number to find the current repeater deployment for.
	 * @return The current repeater deployment for the given serial number.
	 */
	RepeaterDeployment findCurrentRepeaterDeploymentForRepeater(int repeaterId);

	RepeaterDeployment findCurrentRepeaterDeploymentForAreaAndSerialNo(
			int areaId, int serialNo);

	/**
	 * Get the latest repeater deployment for an area and a specific repeater
	 * serial number.
	 * 
	 * @param areaId
	 *            The ID of the area the repeater was deployed on.
	 * @param repeaterSerialNo
	 *            The serial number of the repeater that is deployed.
	 * @return A {@link RepeaterDeployment} for the given repeater serial
	 *         number.
	 */
	RepeaterDeployment findLatestRepeaterDeploymentForAreaAndSerialNo(
			int areaId, int repeaterSerialNo);

	/**
	 * Find all deployments for a given serial number overlapping in time with
	 * the given Date range.
	 * 
	 * @param serialNo
	 *            The serial number to find the repeater deployments for.
	 * @param start
	 *            The start date of the range.
	 * @param end
	 *            The end date of the range.
	 * @return A {@link List} with {@link RepeaterDeployment}s for the given
	 *         repeater serial number.
	 */
	List<RepeaterDeployment> findRepeaterDeploymentsForSerialNoOverlappingWithDateRange(
			int serialNo, Date start, Date end);

	/**
	 * @return The number of currently deployed repeaters to the given project.
	 */
	int findNumDeployedRepeatersForProject(int projectId);

	/**
	 * Find the number of collected repeaters for the given project since the
	 * given date.
	 * 
	 * @param projectId
	 *            Limit to the repeaters of the given project.
	 * @param since
	 *            Limit to the repeaters that have been collected since the
	 *            given date.
	 * @return The number of collected repeaters.
	 */
	int findNumCollectedRepeatersForProjectSince(int projectId, Date since);

	/**
	 * Find the number of collected repeaters for the given area since the given
	 * date.
	 * 
	 * @param areaId
	 *            Limit to the repeaters that were deployed to the given area.
	 * @param since
	 *            Limit to the repeaters that have been collected since the
	 *            given date.
	 * @return The number of collected repeaters.
	 */
	int findNumCollectedRepeatersForAreaSince(int areaId, Date since);

	/**
	 * Find the IDs of all repeater deployments for which there are collected
	 * measurements for the given project.
	 * 
	 * @param projectId
	 *            The ID of the project.
	 * @param since
	 *            The date since when to find measurements.
	 * @return A {@link List} of repeater deployment IDs.
	 */
	List<Integer> findCollectedRepeaterDeploymentIdsForProjectSince(
			int projectId, Date since);

	/**
	 * Find the IDs of all repeater deployments for which there are collected
	 * measurements for the given area.
	 * 
	 * @param areaId
	 *            The ID of the area.
	 * @param since
	 *            The date since when to find measurements.
	 * @return A {@link List} of repeater deployment IDs.
	 */
	List<Integer> findCollectedRepeaterDeploymentIdsForAreaSince(int areaId,
			Date since);

	/**
	 * Find the current connected repeater deployments of an area.
	 * 
	 * @param areaId
	 *            The area the repeaters where deployed to.
	 * @return A {@link List} of {@link RepeaterDeployment}s.
	 */
	List<RepeaterDeployment> findCurrentConnectedRepeaterDeploymentsForArea(
			Integer areaId);

	/**
	 * Get the current repeater deployments for an area.
	 * 
	 * @see #findCurrentConnectedRepeaterDeploymentsForArea(Integer)
	 * 
	 * @param areaId
	 *            The area the repeaters where deployed to.
	 */
	List<RepeaterDeployment> findCurrentRepeaterDeploymentsForArea(int areaId);

	/**
	 * @return The number of repeaters deployed to an area currently.
	 * 
	 * @see #findCurrentRepeaterDeploymentsForArea(int)
	 * @see #findCurrentRepeaterDeploymentsCountForProject(int)
	 */
	long findCurrentRepeaterDeploymentsCountForArea(int areaId);

	/**
	 * Find all current deployments for a project.
	 * 
	 * @return The current repeater deployments for a project.
	 */
	List<RepeaterDeployment> findCurrentRepeaterDeploymentsForProject(
			int projectId);

	/**
	 * @return The number of current repeater deployments for a project.
	 * 
	 * @see #findCurrentRepeaterDeploymentsForProject(int)
	 */
	long findCurrentRepeaterDeploymentsCountForProject(int projectId);

	/**
	 * Find all repeater deployments of a given repeater serial no.
	 */
	public List<RepeaterDeployment> findRepeaterDeploymentsForAlpha(
			int repeaterSerialNo);

	/**
	 * Find all repeater deployments related to an area.
	 * 
	 * @param areaId
	 *            The related area of the deployment.
	 * @return All repeater deployments for this area.
	 */
	public List<RepeaterDeployment> findRepeaterDeploymentsForArea(Integer areaId);

	/**
	 * Find all repeater deployments related to a project.
	 * 
	 * @param projectId
	 *            The related project of the deployment.
	 * @return All repeater deployments for this project.
	 */
	public List<RepeaterDeployment> findRepeaterDeploymentsForProject(
			Integer projectId);

	/**
	 * Find the {@link RepeaterDeployment}s of an area that were active during
	 * the given date.
	 * 
	 * @param areaId
	 *            The ID of the area
	 * @param date
	 *            The date during which the repeaters where deployed.
	 * @return A {@link List} of {@link RepeaterDeployment}s that were active
	 *         during a given date.
	 */
	public List<RepeaterDeployment> findRepeaterDeploymentsForAreaAndDate(
			int areaId, Date date);

	/**
	 * Find the {@link RepeaterDeployment}s of a project that were active during
	 * the given date.
	 * 
	 * @param projectId
	 *            The ID of the project.
	 * @param date
	 *            The date during which the repeaters where deployed.
	 * @return A {@link List} of {@link RepeaterDeployment}s that were active
	 *         during a given date.
	 */
	public List<RepeaterDeployment> findRepeaterDeploymentsForProjectAndDate(
			int projectId, Date date);

	/**
	 * Find the {@link RepeaterDeployment}s of an area that were active during
	 * a given Date range.
	 * 
	 * @param areaId
	 *            The ID of the area
	 * @param dateFrom
	 *            The start date of the range.
	 * @param dateTo
	 *            The end date of the range.
	 * @return A {@link List} of {@link RepeaterDeployment}s that were active
	 *         during a given Date range.
	 */
	public List<RepeaterDeployment> findRepeaterDeploymentsForAreaInDateRange(
			int areaId, Date dateFrom, Date dateTo);

	/**
	 * Find the {@link RepeaterDeployment}s of a project that were active during
	 * a given Date range.
	 * 
	 * @param projectId
	 *            The ID of the project
	 * @param dateFrom
	 *            The start date of the range.
	 * @param dateTo
	 *            The end date of the range.
	 * @return A {@link List} of {@link RepeaterDeployment}s that were active
	 *         during a given Date range.
	 */
	public List<RepeaterDeployment> findRepeaterDeploymentsForProjectInDateRange(
			int projectId, Date dateFrom, Date dateTo);


}
