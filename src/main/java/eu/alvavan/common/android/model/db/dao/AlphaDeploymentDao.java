/*
 * Declares queries on AlphaDeployment records keyed by Integer ids, on top of the ORMLite Dao. The
 * finders are scoped by project, area, serial number or alpha id, and some narrow the result by
 * one date or by a from/to pair. Each finder returns a single AlphaDeployment, a list of
 * deployments, a list of ids or a count.
 */
package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.AlphaDeployment;

import java.util.Date;
import java.util.List;

public interface AlphaDeploymentDao extends Dao<AlphaDeployment, Integer>
{
    /**
     * Takes a project, a serial number and a deploy Date together, and returns a single
     * AlphaDeployment rather than a list.
     */
    AlphaDeployment findAlphaDeploymentForProjectAndSerialNoAtExactDeployTime(int projectId, int alphaSerialNo, Date deployTime);
    List<AlphaDeployment> findAlphaDeploymentsForArea(int areaId);
    List<AlphaDeployment> findAlphaDeploymentsForAreaAndDate(int areaId, Date date);
    List<AlphaDeployment> findAlphaDeploymentsForAreaInDateRange(int areaId, Date fromDate, Date toDate);
    List<AlphaDeployment> findAlphaDeploymentsForProject(int projectId);
    List<AlphaDeployment> findAlphaDeploymentsForProjectAndDate(int projectId, Date date);
    List<AlphaDeployment> findAlphaDeploymentsForProjectInDateRange(int projectId, Date fromDate, Date toDate);
    List<AlphaDeployment> findAlphaDeploymentsForSerialNoOverlappingWithDateRange(int alphaSerialNo, Date fromDate, Date toDate);
    /**
     * Returns deployment ids rather than entities, using the same area and Date arguments as the
     * matching count finder below.
     */
    List<Integer> findCollectedAlphaDeploymentIdsForAreaSince(int areaId, Date maxTransmitTime);
    List<Integer> findCollectedAlphaDeploymentIdsForProjectSince(int projectId, Date maxTransmitTime);
    AlphaDeployment findCurrentAlphaDeploymentForAlpha(int alphaId);
    AlphaDeployment findCurrentAlphaDeploymentForAreaAndSerialNo(int areaId, int alphaSerialNo);
    AlphaDeployment findCurrentAlphaDeploymentForProjectAndSerialNo(int projectId, int alphaSerialNo);
    List<AlphaDeployment> findCurrentAlphaDeploymentsForArea(int areaId);
    List<AlphaDeployment> findCurrentAlphaDeploymentsForProject(int projectId);
    AlphaDeployment findLatestAlphaDeploymentForAreaAndSerialNo(int areaId, int alphaSerialNo);
    AlphaDeployment findLatestAlphaDeploymentForProjectAndSerialNo(int projectId, int alphaSerialNo);
    /**
     * The two current-count finders return long, while the collected and deployed counts below
     * return int.
     */
    long findCurrentAlphaDeploymentsCountForProject(int projectId);
    long findCurrentAlphaDeploymentsCountForArea(int areaId);
    int findNumCollectedAlphasForAreaSince(int areaId, Date maxTransmitTime);
    int findNumCollectedAlphasForProjectSince(int projectId, Date maxTransmitTime);
    int findNumDeployedAlphasForProject(int projectId);
}
