package eu.alvavan.common.android.model.db.dao;

import geo.model.GeoBounds;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.LoggerDeployment;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Dao interface definition for {@link LoggerDeployment}s
 */

public interface LoggerDeploymentDao extends Dao<LoggerDeployment, Integer> {

    /**
     * Find the current logger deployment for a given logger performed in a given project
     * 
     * @param loggerId The id of the logger
     * @param projectId The id of the project
     * @return A {@link LoggerDeployment}
     */
    LoggerDeployment findCurrentLoggerDeploymentForLoggerAndProject(int loggerId, int projectId);

    /**
     * Find the current logger deployment for a given logger.
     *
     * @param loggerId The id of the logger
     * @return A {@link LoggerDeployment}
     */
    LoggerDeployment findCurrentLoggerDeploymentForLogger(int loggerId);

    /**
     * Find the current logger deployment for a given serial number performed in a given area
     * 
     * @param areaId: The id of the area
     * @param serialNumber: The serial no. of the logger
     * @return A {@link LoggerDeployment}
     */
    LoggerDeployment findCurrentLoggerDeploymentForAreaAndSerialNo(int areaId, int serialNumber);

    /**
     * Find the current logger deployment for a given serial number performed in a given project
     * 
     * @param projectId The id of the project
     * @param serialNo The serial no. of the logger
     * @return A {@link LoggerDeployment}
     */
    LoggerDeployment findCurrentLoggerDeploymentForProjectAndSerialNo(int projectId, int serialNo);
    
    /**
     * Finds the latest logger deployment for an area and a given serial number
     * @param areaId: The id of the area
     * @param normalizedSerialNos: The serial number of the logger
     * @return A {@link LoggerDeployment}
     */
    LoggerDeployment findLatestLoggerDeploymentForAreaAndSerialNo(int areaId, int normalizedSerialNos);

    /**
     * Finds the count of the current logger deployments for a given project 
     * @param projectId the id of the project to find the deployments
     * @return the number of logger deployments found in the provided project
     */
    long findCurrentLoggerDeploymentsCountForProject(int projectId);
    
    /**
     * Finds the count of the current logger deployments for a given area 
     * @param areaId: The id of the area
     * @return the number of logger deployments found in the provided area
     */
    long findCurrentLoggerDeploymentsCountForArea(int areaId);
    
    /**
     * Find the logger deployment for a given project serial number combination at the given time.
     * 
     * @param projectId The id of the project the deployment was conducted in
     * @param serialNo The serial no. of the deployed logger
     * @param deployed The deployment time 
     * @return A {@link LoggerDeployment}
     */
    LoggerDeployment findLoggerDeploymentForProjectAndSerialNoAtTime(int projectId, int serialNo, Date deployed);
    
    /**
     * Find the logger deployment for a given project serial number combination whose deployed time matches 
     * exactly the given time.
     * 
     * @param projectId The id of the project the deployment was conducted in
     * @param serialNo The serial no. of the deployed logger
     * @param deployed The deployment time 
     * @return A {@link LoggerDeployment}
     */
    LoggerDeployment findLoggerDeploymentForProjectAndSerialNoAtExactDeployTime(int projectId, int serialNo, Date deployed);

    /**
     * Find logger deployments for a given alpha
     * 
     * @param alphaId The id of the alpha
     * @return A list of {@link LoggerDeployment}
     */
    List<LoggerDeployment> findLoggerDeploymentsForAlpha(int alphaId);

    /**
     * Find logger deployments for a given pipe node
     * 
     * @param pipeNodeId: The id of the pipe node
     * @return A list of {@link LoggerDeployment}
     */
    List<LoggerDeployment> findLoggerDeploymentsForPipeNode(int pipeNodeId);

    /**
     * Find logger deployments for a given repeater
     * 
     * @param repeaterId The id of the repeater
     * @return A list of {@link LoggerDeployment}
     */
    List<LoggerDeployment> findLoggerDeploymentsForRepeater(int repeaterId);

    /**
     * Find the current logger deployments of an area.
     * 
     * @param areaId: The id of the area
     * @return A list of {@link LoggerDeployment}
     */
    List<LoggerDeployment> findCurrentLoggerDeploymentsForArea(int areaId);
    
    /** Get all LoggerDeployments of the area with the given <code>areaId</code>.
     * 
     * @param areaId: The id of the area
     * @return A list of {@link LoggerDeployment}  
     */
    List<LoggerDeployment> findLoggerDeploymentsForArea(int areaId);

    /**
     * Find latest logger deployments for a given area id at the given date.
     * 
     * @param areaId : The id of the area
     * @param date_create_check : The date at which deployment check is to be made
     * @return A list of {@link LoggerDeployment}
     */
    List<LoggerDeployment> findLoggerDeploymentsForAreaAndDate(int areaId, Date date_create_check);
    
    /**
     * Find the current logger deployments for a given project id.
     * 
     * @param projectId : The id of the project
     * @return A list of {@link LoggerDeployment}
     */
    List<LoggerDeployment> findCurrentLoggerDeploymentsForProject(int projectId);

    /**
     * Find the current logger deployments for a given logger.
     * 
     * @param loggerId The id of the logger
     * @return A list of {@link LoggerDeployment}
     */
    List<LoggerDeployment> findCurrentLoggerDeploymentsForLogger(int loggerId);
    
    /** Find LoggerDeployments of the area with the given <code>areaId</code> between the
     * given time range <code>date_start</code> and  <code>date_end</code>
     * 
     * @param areaId: The id of the area
     * @param date_start: Start time for finding LoggerDeployments
     * @param date_end : End time for finding LoggerDeployments
     * @return A list of {@link LoggerDeployment}  
     */
    List<LoggerDeployment> findLoggerDeploymentsForAreaInDateRange(int areaId, Date date_start, Date date_end);
    
    /**
     * Find all logger deployments belonging to a project
     * @param projectId The id of the project
     * @return A list of {@link LoggerDeployment}
     */
    List<LoggerDeployment> findLoggerDeploymentsForProject(int projectId);

    /**
     * Find latest logger deployments for a given project id at the given date.
     * 
     * @param projectId project the deployment was conducted in
     * @param date_create_check date at which deployment check is made
     * @return A list of {@link LoggerDeployment}
     */
    List<LoggerDeployment> findLoggerDeploymentsForProjectAndDate(int projectId, Date date_create_check);
    
    /**
     * Find latest logger deployments for a given project id at a given time.
     * 
     * @param projectId : The id of the project
     * @param time: The time at which the deployment should be found
     * @return A list of {@link LoggerDeployment}
     */
    List<LoggerDeployment> findLoggerDeploymentsForProjectAndTime(int projectId, Date time);

    /**
     * Find logger deployments for a given project id between a date range.
     * 
     * @param projectId project the deployment was conducted in
     * @param date_begin The start of the date range
     * @param date_end The end of the date range
     * @return A list of {@link LoggerDeployment}
     */
    List<LoggerDeployment> findLoggerDeploymentsForProjectInDateRange(int projectId, Date date_begin, Date date_end);

    /**
     * Find logger deployments of a project overlapping with a date range, restricted by the given bounds.
     * 
     * @param projectId The id of the project
     * @param dateRangeStart start of the date range
     * @param dateRangeEnd end of the date range
     * @param bounds The bounds to restrict the search to
     * @return A list of {@link LoggerDeployment}
     */
    List<LoggerDeployment> findLoggerDeploymentsForProjectOverlappingWithDateRange(int projectId, Date dateRangeStart, Date dateRangeEnd, GeoBounds bounds);

    /** Find LoggerDeployments of the area with the given <code>areaId</code> at the given <code>time</code>
     *
     * @param areaId: The id of the area
     * @param time: The time at which the deployments should be found
     * @return A list of {@link LoggerDeployment}
     */
    List<LoggerDeployment> findLoggerDeploymentsForAreaAndTime(int areaId, Date time);

    /**
     * Find the latest deployment for a certain logger
     * @param projectId The id of the project
     * @param serialNo The serial no. of the logger
     * @return A {@link LoggerDeployment}
     */
    LoggerDeployment findLatestLoggerDeploymentForProjectAndSerialNo(int projectId, int serialNo);

    /**
     * Find all logger deployments belonging to a set of measurements
     * @param measurements the list of measurements to search for deployments
     * @return A list of {@link LoggerDeployment}
     */
    List<LoggerDeployment> findLoggerDeploymentsForMeasurementIds(Collection<Integer> measurements);

    /**
     * Finds the logger deployments of the provided project grouped by pipe node
     * @param projectId the provided project
     * @return A map with the pipenode ID as key and a collection of IDs as value
     */
    Map<Integer, Collection<Integer>> findLoggerDeploymentsPerPipeNode(int projectId);

    /**
     * Finds the earliest deployment date for a project
     * @param projectId the id of the project
     * @return the earliest deployment date
     */
    Date findMinDeploymentDateForProject(int projectId);

    /**
     * Finds the latest deployment date for a project
     * @param projectId the id of the project
     * @return the latest deployment date
     */
    Date findMaxDeploymentDateForProject(int projectId);

    /**
     * Find logger deployments in an Area which were collected after the date
     * specified in <code>collectedSinceDate</code>
     * 
     * @param areaId id of the Area whose loggerdeployments are to be checked for collection
     * @param collectedSinceDate Date used for considering 'Collected'
     * @return list of the collected loggerdeployment IDs.
     */
    List<Integer> findCollectedLoggerDeploymentIdsForAreaSince(int areaId, Date collectedSinceDate);
    
    /**
     * Find logger deployments in a project which were collected after the date
     * specified in <code>collectedSinceDate</code>
     * 
     * @param projectId id of the project whose loggerdeployments are to be checked for collection
     * @param collectedSinceDate Date used for considering 'Collected'
     * @return list of the collected loggerdeployment IDs.
     */
    List<Integer> findCollectedLoggerDeploymentIdsForProjectSince(int projectId, Date collectedSinceDate);
    
    /**
     * Find the number of loggers of a given area which were collected 
     * after <code>collectedSinceDate</code>
     * 
     * @param areaId id of the area to retrieve the number of collected loggers
     * @param collectedSinceDate Date used for considering 'Collected'
     * @return Number of collected loggers
     */
    int findNumCollectedLoggersForAreaSince(int areaId, Date collectedSinceDate);
    
    /**
     * Find the number of loggers of a given project which were collected
     * after <code>collectedSinceDate</code>
     * 
     * @param projectId id of the project to retrieve the number of collected loggers
     * @param collectedSinceDate Date used for considering 'Collected'
     * @return Number of collected loggers
     */
    int findNumCollectedLoggersForProjectSince(int projectId, Date collectedSinceDate);
    
    /**
     * Find the number of deployed loggers for a given project.
     * 
     * @param projectId id of the project to retrieve the number of deployed loggers
     * @return Number of deployed loggers
     */
    int findNumDeployedLoggersForProject(int projectId);
    
    /**
     * Find all logger deployments of the specified logger serial number which overlap
     * with the provided time range
     * @param normalizedSerialNos the serial number of the logger
     * @param dateRangeStart start date point of the search interval
     * @param dateRangeEnd end date point of the search interval
     * @return list of logger deployments matching the search criteria
     */
    List<LoggerDeployment> findLoggerDeploymentsForSerialNoOverlappingWithDateRange(int normalizedSerialNos, Date dateRangeStart, Date dateRangeEnd);

    /**
     * Deletes all logger deployments whose ID is not in the provided ID list
     * @param deploymentIds list of loggerdeployment IDs to keep
     * @return the number of deleted deployments
     */
    int deleteAllDeploymentsExcludingList(List<Integer> deploymentIds);
    
    /**
     * Deletes logger deployments by their association with the given measurements.
     * @param measurementIds list of measurement IDs
     * @return the number of deleted deployments
     */
    int deleteAllDeploymentsAssociatedToMeasList(List<Integer> measurementIds);
}
