/*
 * Answers queries and deletions on LoggerDeployment rows, selecting by area, project, logger,
 * serial number, pipe node or time window, on top of ORMLite. It reaches the area, logger,
 * pipe-node and measurement tables through the DAOs that the DatabaseHelper supplies. A deployment
 * counts as current while its collectTime is null. Most range queries keep rows that start before
 * the window's end and are either still open or collected at or after its start. Builder queries
 * join a filtered builder of a related table so that its condition is ANDed with the deployment
 * conditions, while several lookups run raw SQL that selects only ids and then reload each full
 * row with queryForId. Each SQLException caught in a try block is logged and rethrown as a
 * RuntimeException, so callers handle no checked errors.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import geo.model.GeoBounds;
import app.axis.DateUtil;
import c.a.a.g.timing.StopWatch;
import app.deployment.device.Measurement2;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.Logger;
import eu.alvavan.common.android.model.db.LoggerDeployment;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.PipeNode;
import eu.alvavan.common.android.model.db.dao.LoggerDeploymentDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Keeps no instance state of its own; every method works through the inherited query helpers and
 * the sibling DAOs reached by getHelper().
 */
public class LoggerDeploymentDaoImpl extends RuntimeExceptionDaoEx<LoggerDeployment,Integer> implements LoggerDeploymentDao {
	
	private final static org.slf4j.Logger log = LoggerFactory.getLogger(LoggerDeploymentDaoImpl.class);

	/**
	 * The helper goes to the superclass and is read back through getHelper() whenever a query
	 * needs the area, logger, pipe node or measurement DAO.
	 */
	public LoggerDeploymentDaoImpl(DatabaseHelper helper, Dao<LoggerDeployment, Integer> dao){
		super(helper, dao);
	}

	@Override
	public int deleteAllDeploymentsAssociatedToMeasList(List<Integer> pMeasurementIdList) {
		// Find the LoggerDeployments associated to a measurement id
		List<Integer> deploymentIds = new ArrayList<>(pMeasurementIdList.size());
		// Each measurement id must resolve to a stored row, whose object is cast to Measurement2
		// only to read its deployment id. Ids are collected in input order, and two measurements
		// from one deployment add that deployment id twice.
		for (Integer id : pMeasurementIdList) {
			deploymentIds.add(((Measurement2<?>) getHelper().getMeasurementDao().queryForId(id)).getDeploymentId());
		}
		// Now delete the previously collected deployment ids
		return deleteIds(deploymentIds);
	}
	
	@Override
	public int deleteAllDeploymentsExcludingList(List<Integer> pLoggerDeploymentIdsList){
		try {
			DeleteBuilder<LoggerDeployment, Integer> query = deleteBuilder();
			// The list names the rows to keep: with ids 1 to 8 stored and [3, 7] passed, the six
			// other rows are deleted, and the returned int is the count the delete reports.
			query.where().notIn("id", pLoggerDeploymentIdsList);
			return query.delete();
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public List<Integer> findCollectedLoggerDeploymentIdsForAreaSince(int areaNum, Date since) {
		// Find the most recent LoggerDeployment for each unique logger that is assigned to the area (y) AND was collected on or after date (x)
		// pull out the ids of these deployments.
		String sql = "select ld.id from loggerdeployment ld"
                // Only for the specific area
				+ " where ld.area_id = ?"
                // Only deployments with a collect time greater or equal to x
				+ " and date(ld.collectTime) >= ?"
                // Only the most recent deployment of that logger
				+ " and ld.deployTime = ("
					+ " select max(ld2.deployTime) from loggerdeployment ld2 where ld2.logger_id = ld.logger_id"
                // Close the query's boundaries
				+ " )";

		// date() in the SQL cuts collectTime down to its day, so the bound is formatted to the
		// same yyyy-MM-dd form and the test is on whole days. For example, since = day D 23:59
		// still keeps a deployment collected at D 00:10.
		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
		// The two string arguments bind to the ? markers in order. The inner max(deployTime) runs
		// over the logger's deployments in every area, so a logger whose newest deployment lies in
		// another area gives no id here. A null collectTime fails the date test.
		GenericRawResults<String[]> deploymentResults = queryRaw(sql, Integer.toString(areaNum), dateFormat.format(since));
		List<Integer> deploymentIDs = new ArrayList<Integer>();
		for (String[] resultArray : deploymentResults) {
			// Raw results come back as strings with one column per row, so the id in column 0 is
			// parsed back to an int.
			deploymentIDs.add(Integer.parseInt(resultArray[0]));
		}
		return deploymentIDs;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public List<Integer> findCollectedLoggerDeploymentIdsForProjectSince(int projectNum, Date since) {
		// Find the most recent LoggerDeployment for each unique logger that is assigned to the project (y) AND was collected on or after date (x)
		
		// pull out the ids of these deployments.
		String sql = "select ld.id from loggerdeployment ld join area area on area.id = ld.area_id"
                // Only for the specific project
				+ " where area.project_id = ?"
                // Only deployments with a collect time greater or equal to x
				+ " and date(ld.collectTime) >= ?"
                // Only the most recent deployment of that logger
				+ " and ld.deployTime = ("
					+ " select max(ld2.deployTime) from loggerdeployment ld2 where ld2.logger_id = ld.logger_id"
                // Close the query's boundaries
				+ " )";
		
		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
		// Selects the same rows as the area variant, but the area join widens it to every area of
		// the project. The subquery still ranks a logger's deployments across the whole table, so
		// only each logger's overall newest deployment can match.
		GenericRawResults<String[]> deploymentResults = queryRaw(sql, Integer.toString(projectNum), dateFormat.format(since));
		List<Integer> deploymentIDs = new ArrayList<Integer>();
		for (String[] resultArray : deploymentResults) {
			deploymentIDs.add(Integer.parseInt(resultArray[0]));
		}
		return deploymentIDs;
	}

	@Override
	public LoggerDeployment findCurrentLoggerDeploymentForAreaAndSerialNo(int areaID, int loggerSerialNo){
		try{
			// SELECT * FROM loggerdeployment ld
			//	JOIN logger log ON ld.logger_id = log.id
			//	WHERE log.serialno = 0 AND ld.area_id = 1 AND ld.collectTime IS NULL;

			QueryBuilder<Logger, Integer> loggerQB = getHelper().getLoggerDao().queryBuilder();
			// The logger builder carries the serial-number filter. Joining it below makes ORMLite
			// AND that filter with the area and open-deployment conditions.
			loggerQB.where().eq("serialNo", loggerSerialNo);

			QueryBuilder<LoggerDeployment, Integer> qb = queryBuilder();
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = qb
					.join(loggerQB)
					.where().eq("area_id", areaID)
							.and().isNull("collectTime").prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			// queryForFirst yields null when nothing matches. The query has no ORDER BY, so when
			// several open deployments match, the database's row order decides which one is
			// returned.
			return queryForFirst(loggerDeploymentsQuery);
		}catch(SQLException e){
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public LoggerDeployment findCurrentLoggerDeploymentForLogger(int loggerID){
		try{
			// SELECT * FROM loggerdeployment
			//	WHERE logger_id = ?
			//	AND collectTime IS NULL;

			QueryBuilder<LoggerDeployment, Integer> qb = queryBuilder();
			// logger_id is the logger's row id, not its serial number. Only deployments still open
			// (collectTime null) qualify, and the first one found is returned, or null.
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = qb.where()
							.eq("logger_id", loggerID)
							.and().isNull("collectTime").prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return queryForFirst(loggerDeploymentsQuery);
		}catch(SQLException e){
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public LoggerDeployment findCurrentLoggerDeploymentForLoggerAndProject(int loggerNum, int projectNum) {
		try{
			QueryBuilder<Area, Integer> areaQB = getHelper().getAreaDao().queryBuilder();
			areaQB.where().eq("project_id", projectNum);

			QueryBuilder<LoggerDeployment, Integer> qb = queryBuilder();
			// The area join confines logger_id matches to areas of the given project. The result
			// is the first open deployment found, or null.
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = qb.join(areaQB).where().eq("logger_id", loggerNum)
							.and().isNull("collectTime").prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return queryForFirst(loggerDeploymentsQuery);
		}catch(SQLException e){
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public LoggerDeployment findCurrentLoggerDeploymentForProjectAndSerialNo(int projectNum, int loggerSerialNo) {
		try{
			QueryBuilder<Area, Integer> areaQB = getHelper().getAreaDao().queryBuilder();
			areaQB.where().eq("project_id", projectNum);
			QueryBuilder<Logger, Integer> loggerQB = getHelper().getLoggerDao().queryBuilder();
			loggerQB.where().eq("serialNo", loggerSerialNo);

			QueryBuilder<LoggerDeployment, Integer> qb = queryBuilder();
			// Two joins apply the project filter on area and the serial filter on logger. The only
			// condition on the deployment itself is that it is still open.
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = qb
					.join(areaQB)
					.join(loggerQB)
					.where()
					.isNull("collectTime").prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return queryForFirst(loggerDeploymentsQuery);
		}catch(SQLException e){
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public long findCurrentLoggerDeploymentsCountForArea(int areaId){
		try {
			// setCountOf turns the statement into a COUNT(*), so countOf returns the number of
			// open deployments in the area without loading any rows.
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = queryBuilder()
					.setCountOf(true)
					.where().eq("area_id", areaId)
							.and().isNull("collectTime").prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return countOf(loggerDeploymentsQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public long findCurrentLoggerDeploymentsCountForProject(int projectNum) {
		try {
			QueryBuilder<Area, Integer> areaQB = getHelper().getAreaDao().queryBuilder();
			areaQB.where().eq("project_id", projectNum);

			// Counts open deployments in all areas of the project. The project condition lives on
			// the joined area builder.
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = queryBuilder()
					.setCountOf(true)
					.join(areaQB)
					.where().isNull("collectTime").prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return countOf(loggerDeploymentsQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<LoggerDeployment> findCurrentLoggerDeploymentsForArea(int areaId){
		try {
			// Returns every open deployment in the area, or an empty list when there are none.
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = queryBuilder().where()
					.eq("area_id", areaId).and().isNull("collectTime").prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return query(loggerDeploymentsQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<LoggerDeployment> findCurrentLoggerDeploymentsForLogger(int loggerNum) {
		try {
			// SELECT * FROM loggerdeployment ld
			//	WHERE ld.logger_id = ?
			//	AND ld.collectTime IS NULL;
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = queryBuilder().where()
					.eq("logger_id", loggerNum).and().isNull("collectTime").prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return query(loggerDeploymentsQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<LoggerDeployment> findCurrentLoggerDeploymentsForProject(int projectNum) {
		try{
			QueryBuilder<Area, Integer> areaQB = getHelper().getAreaDao().queryBuilder();
			areaQB.where().eq("project_id", projectNum);

			QueryBuilder<LoggerDeployment, Integer> qb = queryBuilder();
			// Returns the open deployments of all the project's areas. The only deployment-side
			// condition is the null collectTime.
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = qb
					.join(areaQB)
					.where()
					.isNull("collectTime").prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return query(loggerDeploymentsQuery);
		}catch(SQLException e){
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public LoggerDeployment findLatestLoggerDeploymentForAreaAndSerialNo(int areaId, int loggerSerialNo) {
		try{
			QueryBuilder<Logger, Integer> loggerQB = getHelper().getLoggerDao().queryBuilder();
			loggerQB.where().eq("serialNo", loggerSerialNo);

			QueryBuilder<LoggerDeployment, Integer> qb = queryBuilder();
			// Sorting by deployTime descending and taking the first row gives the newest
			// deployment for that serial in the area, whether collected or not. For example,
			// deployments started on days 1, 5 and 9 give the day-9 one.
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = qb.join(loggerQB).orderBy("deployTime", false).
					where().eq("area_id", areaId).prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return queryForFirst(loggerDeploymentsQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public LoggerDeployment findLatestLoggerDeploymentForProjectAndSerialNo(int projectId, int loggerSerialNo) {
		try {
			// projectId and loggerSerialNo are concatenated into the SQL text rather than bound.
			// Only the id column is selected, so the row mapper yields a partial object that is
			// used just for its id. The descending order puts the newest deployment first.
			String sql = "SELECT `loggerdeployment`.`id` FROM `loggerdeployment` INNER JOIN `area` ON `loggerdeployment`.`area_id` = `area`.`id` INNER JOIN `logger` ON `loggerdeployment`.`logger_id` = `logger`.`id` WHERE (`area`.`project_id` = " +
					projectId + " ) AND (`logger`.`serialNo`= " +
					loggerSerialNo + ") ORDER BY `loggerdeployment`.`deployTime` DESC";
			log.debug("Executing query: {}", sql);

			LoggerDeployment deployment = queryRaw(sql, getRawRowMapper()).getFirstResult();
			// queryForId reloads the complete row. The method returns null when the raw query
			// found no match.
			return deployment == null ? null : queryForId(deployment.getId());
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * No date filter is applied in SQL. Every deployment for this project and serial number is
	 * fetched, and the dates are compared in Java. DateUtil.datePart of the stored deployTime
	 * must be Date.equals to pDeployTime, which is millisecond equality. Callers must therefore
	 * pass a value in the same form that datePart produces.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public LoggerDeployment findLoggerDeploymentForProjectAndSerialNoAtExactDeployTime(int pProjectNum, int pLoggerSerialNo, Date pDeployTime) {
		try {
			// deployTime is selected next to the id because the loop below compares it in Java. No
			// date condition reaches the SQL.
			String sql = "SELECT `loggerdeployment`.`id`, `loggerdeployment`.`deployTime` FROM `loggerdeployment` INNER JOIN `area` ON `loggerdeployment`.`area_id` = `area`.`id` INNER JOIN `logger` ON `loggerdeployment`.`logger_id` = `logger`.`id` WHERE (`area`.`project_id` = " +
					pProjectNum + " ) AND (`logger`.`serialNo`= " +
					pLoggerSerialNo + ")";
			log.debug("Executing query: {}", sql);

			GenericRawResults<LoggerDeployment> rawResult = queryRaw(sql, getRawRowMapper());
			// For example, a stored deployTime of day D 10:15 becomes D 00:00 through startOfDay,
			// so it matches only when pDeployTime is exactly D 00:00. Passing D 10:15 matches no
			// row and the method returns null.
			LoggerDeployment resultDeployment = null;
			// getResults loads every match into memory. The SQL has no ORDER BY, so when several
			// deployments fall on the same day, the database's row order decides which one is
			// kept.
			for (LoggerDeployment deployment : rawResult.getResults()) {
				// Keep the last deployment whose converted deploy time equals the given one
				if (DateUtil.startOfDay(deployment.getDeployTime()).equals(pDeployTime)) {
					resultDeployment = deployment;
				}
			}
			// Retrieve the complete object from database
			return resultDeployment == null ? null : queryForId(resultDeployment.getId());
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public LoggerDeployment findLoggerDeploymentForProjectAndSerialNoAtTime(int projectNum, int loggerSerialNo, Date date) {
		try {
			// The instant is turned into text and placed inside quotes in the SQL, so both time
			// columns are compared against this literal.
			String queryDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS").format(date);

			// A deployment matches when it started at or before the instant and is still open or
			// was collected at or after it. Both ends are inclusive, so one collected exactly at
			// the instant still matches.
			String sql = "SELECT `loggerdeployment`.`id` FROM `loggerdeployment` INNER JOIN `area` ON `loggerdeployment`.`area_id` = `area`.`id`"
					// Now the "normal" join with logger
					+ " INNER JOIN `logger` ON `loggerdeployment`.`logger_id` = `logger`.`id`"
					// Here comes the other difference
					+ " WHERE (`loggerdeployment`.`deployTime` <= '" + queryDate
					+ "' AND (`loggerdeployment`.`collectTime` IS NULL OR `loggerdeployment`.`collectTime` >= '" + queryDate + "') ) "
					// Now the diff to other queries again: The projectnum is inclosed in braces
					+ "AND (`area`.`project_id` = " + projectNum + " ) "
					// Again the normal part
					+ "AND (`logger`.`serialNo`= " + loggerSerialNo + ")";

			log.debug("Executing query: {}", sql);

			// Only the first matching id is used, and with no ORDER BY the database decides which
			// of several overlapping rows that is. The full row is then reloaded by id.
			LoggerDeployment deployment = queryRaw(sql, getRawRowMapper()).getFirstResult();
			return deployment == null ? null : queryForId(deployment.getId());
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<LoggerDeployment> findLoggerDeploymentsForAlpha(int alphaDepId) {
		try{
			// Returns every deployment linked to the given alphadeployment_id, whether open or
			// collected.
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = queryBuilder().where().eq("alphadeployment_id", alphaDepId).prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return query(loggerDeploymentsQuery);
		}catch(SQLException e){
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<LoggerDeployment> findLoggerDeploymentsForArea(int areaId){
		try {
			QueryBuilder<LoggerDeployment, Integer> loggerDeploymentQB = queryBuilder();
			// Returns all deployments of the area, open or collected, in no set order.
			loggerDeploymentQB.where().eq("area_id", areaId);

			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = loggerDeploymentQB.prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return query(loggerDeploymentsQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<LoggerDeployment> findLoggerDeploymentsForAreaAndDate(int areaNum, Date date){
		try {
			// The window is the whole calendar day of date, from its start to the start of the
			// next day, with the end excluded. For example, day D 14:30 gives the window from D
			// 00:00 up to D+1 00:00.
			Date cal_begin = DateUtil.startOfDay(date);
			Date cal_end = DateUtil.startOfDay(DateUtil.addDays(date, 1));
			QueryBuilder<LoggerDeployment, Integer> loggerDeploymentQB = queryBuilder();
			Where<LoggerDeployment, Integer> deployWhere = loggerDeploymentQB.where();
			// Each Where call inside and(...) adds a clause, and and(...) joins the three with
			// AND. A deployment with a null collectTime counts as still running, so it overlaps
			// any window it started before. One deployed at D-3 and collected at D 08:00 matches,
			// but one deployed at D+1 00:00 does not.
			deployWhere.and(deployWhere.eq("area_id", areaNum),
					deployWhere.lt("deployTime", cal_end),
					deployWhere.or(deployWhere.isNull("collectTime"), deployWhere.ge("collectTime", cal_begin)));
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = loggerDeploymentQB.prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return query(loggerDeploymentsQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<LoggerDeployment> findLoggerDeploymentsForAreaAndTime(int areaNum, Date date){
		try {
			QueryBuilder<LoggerDeployment, Integer> loggerDeploymentQB = queryBuilder();
			Where<LoggerDeployment, Integer> deployWhere = loggerDeploymentQB.where();
			// Tests a single point in time, inclusive at both ends: a deployment must start at or
			// before date and be still open or collected at or after it.
			deployWhere.and(deployWhere.eq("area_id", areaNum),
					deployWhere.le("deployTime", date),
					deployWhere.or(deployWhere.isNull("collectTime"), deployWhere.ge("collectTime", date)));
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = loggerDeploymentQB.prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return query(loggerDeploymentsQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<LoggerDeployment> findLoggerDeploymentsForAreaInDateRange(int areaId, Date dateFrom, Date dateTo){
		try {
			Date cal_start = DateUtil.startOfDay(dateFrom);
			// Only the lower bound is rounded to a day start; the upper bound is dateTo plus one
			// day at dateTo's own time. For example, dateTo = day D 15:00 gives an excluded end of
			// D+1 15:00, so a deployment starting at D+1 09:00 still overlaps.
			Date cal_end = DateUtil.addDays(dateTo, 1);
			QueryBuilder<LoggerDeployment, Integer> loggerDeploymentQB = queryBuilder();
			Where<LoggerDeployment, Integer> deployWhere = loggerDeploymentQB.where();
			deployWhere.and(deployWhere.eq("area_id", areaId),
					deployWhere.lt("deployTime", cal_end),
					deployWhere.or(deployWhere.isNull("collectTime"), deployWhere.ge("collectTime", cal_start)));
			// Results are sorted newest deployTime first.
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = loggerDeploymentQB.orderBy("deployTime", false).prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return query(loggerDeploymentsQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	public Map<Integer, LoggerDeployment> findLoggerDeploymentsForIds(Collection<Integer> ids) {
        try {
            // in(...) on the primary key loads all requested rows in one query. Ids with no stored
            // row are absent from the returned map, and an id repeated in the input still yields
            // one entry.
            PreparedQuery<LoggerDeployment> preparedQuery = queryBuilder().where().in("id", ids).prepare();
            // The stopwatch only times the query for the debug line, which logs its lap value as
            // milliseconds.
            StopWatch stopwatch = new StopWatch();

            stopwatch.start();
            List<LoggerDeployment> deployments = query(preparedQuery);
            log.debug("{} ms for {} results from executing query: {}",
                    stopwatch.lap(),
                    deployments.size(),
                    preparedQuery.getStatement());

            Map<Integer, LoggerDeployment> results = new HashMap<>();
            for (LoggerDeployment deployment : deployments) {
                results.put(deployment.getId(), deployment);
            }

            return results;
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

	@Override
	public List<LoggerDeployment> findLoggerDeploymentsForMeasurementIds(Collection<Integer> pMeasurementIds) {
		try{
			QueryBuilder<Measurement, Integer> measurementQueryBuilder = getHelper().getMeasurementDao().queryBuilder();
			measurementQueryBuilder.where().in("id", pMeasurementIds);

			// The measurement builder restricts the join to the given measurement ids, so only
			// deployments linked to those measurements are returned.
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = queryBuilder().join(measurementQueryBuilder).prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return query(loggerDeploymentsQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<LoggerDeployment> findLoggerDeploymentsForPipeNode(int nodeId){
		try{
			
			// Returns all deployments placed at the node, open or collected.
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = queryBuilder().
						where().eq("pipenode_id", Integer.valueOf(nodeId)).
						prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return query(loggerDeploymentsQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<LoggerDeployment> findLoggerDeploymentsForProject(int projectNum) {
		try{
			QueryBuilder<Area, Integer> areaQB = getHelper().getAreaDao().queryBuilder();
			areaQB.where().eq("project_id", projectNum);

			// There is no deployment-side condition, so the area join alone limits rows to the
			// project, and open and collected deployments are both returned.
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = queryBuilder().join(areaQB).prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return query(loggerDeploymentsQuery);
		}catch(SQLException e){
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<LoggerDeployment> findLoggerDeploymentsForProjectAndDate(int projectId, Date date) {
		try {
			// Uses the same whole-day window as findLoggerDeploymentsForAreaAndDate, applied
			// across all areas of the project.
			Date cal_start = DateUtil.startOfDay(date);
			Date cal_end = DateUtil.startOfDay(DateUtil.addDays(date, 1));
			QueryBuilder<Area, Integer> areaQB = getHelper().getAreaDao().queryBuilder();
			areaQB.where().eq("project_id", projectId);
			QueryBuilder<LoggerDeployment, Integer> loggerDeploymentQB = queryBuilder();
			loggerDeploymentQB.join(areaQB);
			// Only deployments within the date range
			Where<LoggerDeployment, Integer> deployWhere = loggerDeploymentQB.where();
			deployWhere.and(deployWhere.lt("deployTime", cal_end),
					deployWhere.or(deployWhere.isNull("collectTime"), deployWhere.ge("collectTime", cal_start)));
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = loggerDeploymentQB.prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return query(loggerDeploymentsQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<LoggerDeployment> findLoggerDeploymentsForProjectAndTime(int projectId, Date timestamp) {
		try {
			QueryBuilder<Area, Integer> areaQB = getHelper().getAreaDao().queryBuilder();
			areaQB.where().eq("project_id", projectId);
			QueryBuilder<LoggerDeployment, Integer> loggerDeploymentQB = queryBuilder();
			// Only deployments active at the given time
			Where<LoggerDeployment, Integer> deployWhere = loggerDeploymentQB.join(areaQB).where();
			deployWhere.and(deployWhere.le("deployTime", timestamp),
					deployWhere.or(deployWhere.isNull("collectTime"), deployWhere.ge("collectTime", timestamp)));
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = loggerDeploymentQB.prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return query(loggerDeploymentsQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<LoggerDeployment> findLoggerDeploymentsForProjectInDateRange(int projectId, Date dateFrom, Date dateTo) {
		try {
			Date cal_start = DateUtil.startOfDay(dateFrom);
			// Both bounds are day starts here. For example, dateFrom = D1 10:00 and dateTo = D2
			// 18:00 give the window from D1 00:00 up to D2+1 00:00, so both end days are covered
			// in full.
			Date cal_end = DateUtil.startOfDay(DateUtil.addDays(dateTo, 1));

			QueryBuilder<Area, Integer> areaQB = getHelper().getAreaDao().queryBuilder();
			areaQB.where().eq("project_id", projectId);
			QueryBuilder<LoggerDeployment, Integer> loggerDeploymentQB = queryBuilder();
			loggerDeploymentQB.join(areaQB);
			// Only deployments within the date range
			Where<LoggerDeployment, Integer> deployWhere = loggerDeploymentQB.where();
			deployWhere.and(deployWhere.lt("deployTime", cal_end),
					deployWhere.or(deployWhere.isNull("collectTime"), deployWhere.ge("collectTime", cal_start)));

			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = loggerDeploymentQB.orderBy("deployTime", false).prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return query(loggerDeploymentsQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<LoggerDeployment> findLoggerDeploymentsForProjectOverlappingWithDateRange(int projectId, Date dateFrom, Date dateTo, GeoBounds pMapBounds) {
		try {
            QueryBuilder<LoggerDeployment, Integer> qbDeployments = queryBuilder();
			Date cal_start = DateUtil.startOfDay(dateFrom);
			Date cal_end = DateUtil.startOfDay(DateUtil.addDays(dateTo, 1));

            QueryBuilder<PipeNode, Integer> qbPipeNodes;

            QueryBuilder<Area, Integer> qbAreas = getHelper().getAreaDao().queryBuilder();
			qbAreas.where().eq("project_id", projectId);

            qbDeployments.join(qbAreas);

			// Map bounds are optional. When they are given, a pipe-node join adds a latitude and
			// longitude box, so only deployments placed at a node inside it remain.
			if(pMapBounds != null) {

				qbPipeNodes = getHelper().getPipeNodeDao().queryBuilder();
				// South and west are inclusive while north and east are exclusive, so a node lying
				// exactly on the northern edge is left out. A box whose west exceeds its east
				// matches no node.
				qbPipeNodes.where().ge("latitude", pMapBounds.getSouth())
						.and().ge("longitude", pMapBounds.getWest())
						.and().lt("latitude", pMapBounds.getNorth())
						.and().lt("longitude", pMapBounds.getEast());

                // ORMLite's join is an inner join, so once bounds are set, a deployment without a
                // pipe node drops out.
                qbDeployments.join(qbPipeNodes);
            }

			Where<LoggerDeployment, Integer> deployWhere = qbDeployments.where();
			// The overlap test runs on the deployment table after both joins. Rows come newest
			// first through the orderBy below.
			deployWhere.and(deployWhere.lt("deployTime", cal_end),
					deployWhere.or(deployWhere.isNull("collectTime"), deployWhere.ge("collectTime", cal_start)));

			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = qbDeployments.orderBy("deployTime", false).prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return query(loggerDeploymentsQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<LoggerDeployment> findLoggerDeploymentsForRepeater(int repeaterDepId) {
		try{
			// Returns every deployment linked to the given repeaterdeployment_id, whether open or
			// collected.
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = queryBuilder().where().eq("repeaterdeployment_id", repeaterDepId).prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return query(loggerDeploymentsQuery);
		}catch(SQLException e){
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<LoggerDeployment> findLoggerDeploymentsForSerialNoOverlappingWithDateRange(int loggerSerialNo, Date dateFrom, Date dateTo) {
		try{
			Date cal_start = DateUtil.startOfDay(dateFrom);
            // dateFrom is always rounded to its start of day. A null dateTo leaves the range open
            // at the top, so only the start bound applies.
            Date cal_end = null;
            if (dateTo != null) {
                // The end is dateTo plus one day at dateTo's own time, not a day start.
                cal_end = DateUtil.addDays(dateTo, 1);
            }

            QueryBuilder<Logger, Integer> loggerQB = getHelper().getLoggerDao().queryBuilder();
			loggerQB.where().eq("serialNo", loggerSerialNo);

            QueryBuilder<LoggerDeployment, Integer> qb = queryBuilder();
			qb.join(loggerQB);
            // Only deployments within the date range
            Where<LoggerDeployment, Integer> deployWhere = qb.where();
            if (cal_end != null) {
                deployWhere.and(
                        deployWhere.lt("deployTime", cal_end),
                        deployWhere.or(
                            deployWhere.isNull("collectTime"),
                            deployWhere.ge("collectTime", cal_start)
                        )
                );
            } else {
                // With no end bound, a deployment matches when it is still open or was collected
                // on or after the start day, however late it began.
                deployWhere.or(
                    deployWhere.isNull("collectTime"), //make sure the current logger deployment is taken into account
                    deployWhere.ge("collectTime", cal_start)
                );
            }

			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = qb.prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return query(loggerDeploymentsQuery);
		}catch(SQLException e){
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@NonNull
	@Override
	public Map<Integer, Collection<Integer>> findLoggerDeploymentsPerPipeNode(int projectNum) {
		Map<Integer, Collection<Integer>> results = new HashMap<>();
		try{
			QueryBuilder<PipeNode,Integer> qbPipeNode = getHelper().getPipeNodeDao().queryBuilder();
			qbPipeNode.where().eq("project_id", projectNum);

			QueryBuilder<LoggerDeployment, Integer> qb = queryBuilder();
			// The pipe-node join limits rows to nodes of the project, and isNotNull on pipenode_id
			// keeps only deployments tied to a node.
			qb.join(qbPipeNode).where().isNotNull("pipenode_id");

			PreparedQuery<LoggerDeployment> query = qb.prepare();
			log.debug("Executing query: {}", query.getStatement());
			
			// Groups deployment ids by pipe node id, creating each node's set the first time the
			// node appears. The HashSet stores a repeated id only once. For example, deployments 4
			// and 9 at node 2 give {2=[4, 9]}.
			for (LoggerDeployment deployment : query(query)) {
				Collection<Integer> depIds = results.get(deployment.getPipeNode().getId());
				if(depIds==null){
					depIds = new HashSet<>();
					results.put(deployment.getPipeNode().getId(), depIds);
				}
				depIds.add(deployment.getId());
			}
		}catch(SQLException e){
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
		// Without matches the map is empty rather than null, in line with the NonNull annotation.
		return results;
	}

	@Override
	public Date findMaxDeploymentDateForProject(int projectId) {
		try {
			QueryBuilder<Area, Integer> qbArea = getHelper().getAreaDao().queryBuilder();
			qbArea.where().eq("project_id", projectId);

			QueryBuilder<LoggerDeployment, Integer> qb = queryBuilder();
			// selectRaw replaces the column list with date(max(deployTime)), so the latest
			// deployTime over the project's areas comes back as a yyyy-MM-dd string.
			String query = qb.selectRaw("date(max(deployTime))").join(qbArea).prepareStatementString();
			log.debug("Executing query: {}", query);

			// An aggregate without GROUP BY always yields exactly one row, so getFirstResult has a
			// row. Its single column is null when the project has no deployments, and the method
			// then returns null.
			String maxDateString = queryRaw(query).getFirstResult()[0];
			if(maxDateString == null){
				return null;
			}
			// The string is parsed as midnight of that day in the default time zone, so the time
			// of day of the latest deployment is dropped.
			return new SimpleDateFormat( "yyyy-MM-dd" ).parse(maxDateString);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		} catch (ParseException e) {
			// Should not ever happen
			throw new RuntimeException(e);
		}
	}

	@Override
	public Date findMinDeploymentDateForProject(int projectId) {
		try {
			QueryBuilder<Area, Integer> qbArea = getHelper().getAreaDao().queryBuilder();
			qbArea.where().eq("project_id", projectId);

			QueryBuilder<LoggerDeployment, Integer> qb = queryBuilder();
			// Mirrors the max query with min(deployTime): the method returns null when the project
			// has no deployments, and otherwise midnight of the earliest deploy day.
			String query = qb.selectRaw("date(min(deployTime))").join(qbArea).prepareStatementString();
			log.debug("Executing query: {}", query);

			String minDateString = queryRaw(query).getFirstResult()[0];
			if(minDateString == null){
				return null;
			}
			return new SimpleDateFormat( "yyyy-MM-dd" ).parse(minDateString);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		} catch (ParseException e) {
			// Should not ever happen
			throw new RuntimeException(e);
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public int findNumCollectedLoggersForAreaSince(int areaNum, Date date) {
		// Find the most recent LoggerDeployment for each unique logger that is assigned to the area (y) AND was collected on or after date (x)
		
		// count the matching deployments.
		String sql = "select count(*) from loggerdeployment ld"
                // Only for the specific area
                + " where ld.area_id = ?"
                // Only deployments with a collect time greater or equal to x
                + " and date(ld.collectTime) >= ?"
                // Only the most recent deployment of that logger
                + " and ld.deployTime = ("
                        + " select max(ld2.deployTime) from loggerdeployment ld2 where ld2.logger_id = ld.logger_id"
                        // Close the query's boundaries
                + " )";
		
		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
		// Counts the same rows that findCollectedLoggerDeploymentIdsForAreaSince returns.
		// queryRawValue yields a long, which is narrowed to int.
		return (int) queryRawValue(sql, Integer.toString(areaNum), dateFormat.format(date));
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public int findNumCollectedLoggersForProjectSince(int projectNum, Date date) {
		// Find the most recent LoggerDeployment for each unique logger that is assigned to the project (y) AND was collected on or after date (x)

		// count the matching deployments.
		String sql = "select count(*) from loggerdeployment ld join area area on area.id = ld.area_id"
				// Only for the specific project
				+ " where area.project_id = ?"
				// Only deployments with a collect time greater or equal to x
				+ " and date(ld.collectTime) >= ?"
				// Only the most recent deployment of that logger
				+ " and ld.deployTime = ("
					+ " select max(ld2.deployTime) from loggerdeployment ld2 where ld2.logger_id = ld.logger_id"
				// Close the query's boundaries
				+ " )";

		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
		// Counts the same rows that findCollectedLoggerDeploymentIdsForProjectSince returns,
		// narrowing the long result to int.
		return (int) queryRawValue(sql, Integer.toString(projectNum), dateFormat.format(date));
	}

	@Override
	public int findNumDeployedLoggersForProject(int projectId) {
		try {
			QueryBuilder<Area, Integer> areaQB = getHelper().getAreaDao().queryBuilder();
			areaQB.where().eq("project_id", projectId);
			
			// Counts open deployment rows across the project's areas rather than distinct loggers,
			// so a logger with two open deployments is counted twice.
			PreparedQuery<LoggerDeployment> loggerDeploymentsQuery = queryBuilder()
					.setCountOf(true)
					.join(areaQB).where()
					.isNull("collectTime").prepare();

			log.debug("Executing query: {}", loggerDeploymentsQuery.getStatement());

			return (int) countOf(loggerDeploymentsQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
}
