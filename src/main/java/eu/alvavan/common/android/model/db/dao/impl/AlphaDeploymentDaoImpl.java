/*
 * Queries deployment rows of alphas by area, by project, by alpha serial number, by id, by
 * measurement ids and by day-based time windows. Project filtering goes through a join on the area
 * table and serial-number filtering through a join on the alpha table, with builders for those
 * tables taken from the DatabaseHelper. A row whose collectTime is null is treated as current, and
 * a row counts for a day when it was deployed before the day ends and is uncollected or was
 * collected after the day starts. Builder-based methods log the prepared SQL and rethrow any
 * SQLException as a RuntimeException. The raw-SQL "collected since" methods instead bind their
 * arguments as strings and compare collection dates by calendar day.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import android.annotation.SuppressLint;

import c.a.a.g.timing.StopWatch;

import app.axis.DateUtil;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Alpha;
import eu.alvavan.common.android.model.db.AlphaDeployment;
import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlphaDeploymentDaoImpl extends RuntimeExceptionDaoEx<AlphaDeployment, Integer> implements
		AlphaDeploymentDao {

	private static final Logger log = LoggerFactory.getLogger(AlphaDeploymentDaoImpl.class);

	public AlphaDeploymentDaoImpl(DatabaseHelper helper, Dao<AlphaDeployment, Integer> dao) {
		super(helper, dao);
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#
	 * findAlphaDeploymentForProjectAndSerialNoAtExactDeployTime(int, int, java.util.Date)
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public AlphaDeployment findAlphaDeploymentForProjectAndSerialNoAtExactDeployTime(int projectId, int serialNo,
			Date deployTime) {
		try {
			StringBuilder query = new StringBuilder();
			// The raw SQL selects only the id and deployTime of every deployment for this project
			// and serial number; the day comparison is then done in Java, not in SQL.
			query.append("SELECT ")
					.append("`alphadeployment`.`id`, ")
					.append("`alphadeployment`.`deployTime` ")
					.append("FROM `alphadeployment` ")
					.append("INNER JOIN `area` ON `alphadeployment`.`area_id` = `area`.`id` ")
					.append("INNER JOIN `alpha` ON `alphadeployment`.`alpha_id` = `alpha`.`id` ")
					.append("WHERE (`area`.`project_id` = ").append(projectId).append(" ) ")
					.append("AND (`alpha`.`serialNo`= ").append(serialNo).append(")");

			log.debug("Executing query: {}", query.toString());
			GenericRawResults<AlphaDeployment> raw = queryRaw(query.toString(), getRawRowMapper());
			Iterator<AlphaDeployment> result = raw.getResults().iterator();

			AlphaDeployment deployment = null;
			// Every row is scanned and a later match overwrites an earlier one, so when two
			// deployments fall on the same day the last row returned by the database wins.
			while (result.hasNext()) {
				AlphaDeployment next = result.next();
				// A match needs deployTime to equal the start of the row's day exactly; for
				// example, a row deployed mid-morning matches only a deployTime argument holding
				// that day's start, not one holding a time of day.
				Date deployDate = DateUtil.startOfDay(next.getDeployTime());
				if (deployDate.equals(deployTime)) {
					deployment = next;
				}
			}

			if (deployment == null) {
				return null;
			}

			// The raw row mapper filled in only the selected columns, so the full row is reloaded
			// by id before it is returned.
			return queryForId(deployment.getId());
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#findAlphaDeploymentsForArea(int)
	 */
	@Override
	public List<AlphaDeployment> findAlphaDeploymentsForArea(int areaId) {
		try {
			QueryBuilder<AlphaDeployment, Integer> qb = queryBuilder();
			// area_id is the foreign key column on the deployment table, so this compares against
			// the area's id directly without a join.
			qb.where().eq("area_id", areaId);
			PreparedQuery<AlphaDeployment> query = qb.prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#findAlphaDeploymentsForAreaAndDate
	 * (int, java.util.Date)
	 */
	@Override
	public List<AlphaDeployment> findAlphaDeploymentsForAreaAndDate(int areaId, Date date) {
		try {
			// The day is the half-open window from dayStart up to but not including the start of
			// the next day.
			Date dayStart = DateUtil.startOfDay(date);
			Date dayEnd = DateUtil.startOfDay(DateUtil.addDays(date, 1));
			QueryBuilder<AlphaDeployment, Integer> qb = queryBuilder();
			Where<AlphaDeployment, Integer> where = qb.where();
			where.and(where.eq("area_id", areaId), where.lt("deployTime", dayEnd),
					where.or(where.isNull("collectTime"), where.ge("collectTime", dayStart)));
			PreparedQuery<AlphaDeployment> query = qb.prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#findAlphaDeploymentsForAreaInDateRange
	 * (int, java.util.Date, java.util.Date)
	 */
	@Override
	public List<AlphaDeployment> findAlphaDeploymentsForAreaInDateRange(int areaId, Date fromDate,
			Date toDate) {
		try {
			// Rows are kept when deployTime is at or after from and strictly before to, where to
			// is one day past toDate.
			Date from = DateUtil.startOfDay(fromDate);
			Date to = DateUtil.addDays(toDate, 1);
			QueryBuilder<AlphaDeployment, Integer> qb = queryBuilder();
			Where<AlphaDeployment, Integer> where = qb.where();
			where.and(where.lt("deployTime", to), where.ge("deployTime", from)).and()
					.eq("area_id", areaId);
			// Passing false to orderBy sorts descending, so the newest deployment comes first.
			PreparedQuery<AlphaDeployment> query = qb.orderBy("deployTime", false).prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	public Map<Integer, AlphaDeployment> findAlphaDeploymentsForIds(Collection<Integer> Ids) {
		try {
			// Ids with no matching row are simply absent from the returned map.
			PreparedQuery<AlphaDeployment> query = queryBuilder().where().in("id", Ids).prepare();
			StopWatch watch = new StopWatch();
			watch.start();
			// The watch is started after prepare, so the logged time covers only running the
			// query.
			List<AlphaDeployment> results = query(query);
			log.debug("{} ms for {} results from executing query: {}", watch.lap(), results.size(),
					query.getStatement());
			Map<Integer, AlphaDeployment> map = new HashMap<Integer, AlphaDeployment>();
			for (AlphaDeployment deployment : results) {
				// Each key is the row's own id, so the map gives direct lookup of the rows loaded
				// for the requested ids.
				map.put(deployment.getId(), deployment);
			}
			return map;
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	public List<AlphaDeployment> findAlphaDeploymentsForMeasurementIds(Collection<Integer> measurementIds) {
		try {
			QueryBuilder<Measurement, Integer> qb = getHelper().getMeasurementDao().queryBuilder();
			// The Measurement builder filtered on measurement_id is joined into the deployment
			// query, so only deployments linked to those measurements are returned.
			qb.where().in("measurement_id", measurementIds);
			PreparedQuery<AlphaDeployment> query = queryBuilder().join(qb).prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#findAlphaDeploymentsForProject(int)
	 */
	@Override
	public List<AlphaDeployment> findAlphaDeploymentsForProject(int projectId) {
		try {
			// There is no project column on the deployment table, so the project filter is applied
			// to area rows and reaches the deployments through the join.
			QueryBuilder<Area, Integer> qb = getHelper().getAreaDao().queryBuilder();
			qb.where().eq("project_id", projectId);
			PreparedQuery<AlphaDeployment> query = queryBuilder().join(qb).prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#findAlphaDeploymentsForProjectAndDate
	 * (int, java.util.Date)
	 */
	@Override
	public List<AlphaDeployment> findAlphaDeploymentsForProjectAndDate(int projectId, Date date) {
		try {
			Date dayStart = DateUtil.startOfDay(date);
			Date dayEnd = DateUtil.startOfDay(DateUtil.addDays(date, 1));
			// The filters are the same as in the area-and-date query, but the area restriction
			// here comes from the joined area builder for the whole project.
			QueryBuilder<Area, Integer> areaQb = getHelper().getAreaDao().queryBuilder();
			areaQb.where().eq("project_id", projectId);
			QueryBuilder<AlphaDeployment, Integer> qb = queryBuilder();
			qb.join(areaQb);
			Where<AlphaDeployment, Integer> where = qb.where();
			where.and(where.lt("deployTime", dayEnd),
					where.or(where.isNull("collectTime"), where.ge("collectTime", dayStart)));
			PreparedQuery<AlphaDeployment> query = qb.prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#
	 * findAlphaDeploymentsForProjectInDateRange(int, java.util.Date, java.util.Date)
	 */
	@Override
	public List<AlphaDeployment> findAlphaDeploymentsForProjectInDateRange(int projectId, Date fromDate,
			Date toDate) {
		try {
			Date from = DateUtil.startOfDay(fromDate);
			// Unlike the area range query, the upper bound is also moved to a day start, so all of
			// toDate is included and nothing of the following day is.
			Date to = DateUtil.startOfDay(DateUtil.addDays(toDate, 1));
			QueryBuilder<Area, Integer> areaQb = getHelper().getAreaDao().queryBuilder();
			areaQb.where().eq("project_id", projectId);
			QueryBuilder<AlphaDeployment, Integer> qb = queryBuilder();
			qb.join(areaQb);
			Where<AlphaDeployment, Integer> where = qb.where();
			where.and(where.lt("deployTime", to), where.ge("deployTime", from));
			PreparedQuery<AlphaDeployment> query = qb.orderBy("deployTime", false).prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<AlphaDeployment> findAlphaDeploymentsForSerialNoOverlappingWithDateRange(int serialNo,
			Date fromDate, Date toDate) {
		try {
			// Only the lower bound is moved to a day start; a null toDate leaves the range
			// open-ended.
			Date from = DateUtil.startOfDay(fromDate);
			Date to = null;
			if (toDate != null) {
				to = DateUtil.addDays(toDate, 1);
			}

			QueryBuilder<Alpha, Integer> alphaQb = getHelper().getAlphaDao().queryBuilder();
			alphaQb.where().eq("serialNo", serialNo);
			QueryBuilder<AlphaDeployment, Integer> qb = queryBuilder();
			qb.join(alphaQb);
			Where<AlphaDeployment, Integer> where = qb.where();
			// With an end bound, a deployment overlaps when it began before to and was still out
			// at from. Without one, only the collection condition is applied, so every deployment
			// not collected before from is kept, however late it began.
			if (to != null) {
				where.and(where.lt("deployTime", to),
						where.or(where.isNull("collectTime"), where.ge("collectTime", from)));
			} else {
				where.or(where.isNull("collectTime"), where.ge("collectTime", from));
			}

			PreparedQuery<AlphaDeployment> query = qb.prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#
	 * findCollectedAlphaDeploymentIdsForAreaSince(int, java.util.Date)
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public List<Integer> findCollectedAlphaDeploymentIdsForAreaSince(int areaId, Date minDateInclusive) {
		// Counts as collected only a row whose collection day is on or after minDateInclusive and
		// that is the alpha's latest deployment by deployTime. The max subquery runs over all
		// areas, so an alpha redeployed anywhere later is left out. A null collectTime makes
		// date() null, so uncollected rows never match.
		StringBuilder query = new StringBuilder();
		query.append("select ld.id ").append("from alphadeployment ld ").append("where ld.area_id = ? ")
				.append("and date(ld.collectTime) >= ? ").append("and ld.deployTime = ( ")
				.append("select max(ld2.deployTime) ").append("from alphadeployment ld2 ")
				.append("where ld2.alpha_id = ld.alpha_id ").append(")");
		// The date is formatted as yyyy-MM-dd so the comparison is between day strings; a row
		// collected late on the same calendar day as minDateInclusive still qualifies.
		GenericRawResults<String[]> raw = queryRaw(query.toString(), Integer.toString(areaId),
				new SimpleDateFormat("yyyy-MM-dd").format(minDateInclusive));
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (String[] res : raw) {
			// Raw rows come back as strings, so the single selected id column is parsed back into
			// an Integer.
			Integer id = Integer.parseInt(res[0]);
			ids.add(id);
		}
		return ids;
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#
	 * findCollectedAlphaDeploymentIdsForProjectSince(int, java.util.Date)
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public List<Integer> findCollectedAlphaDeploymentIdsForProjectSince(int projectId,
			Date minDateInclusive) {
		StringBuilder query = new StringBuilder();
		// This is the same query as the area version, with the area filter replaced by a join to
		// area on project_id.
		query.append("select ld.id ").append("from alphadeployment ld ")
				.append("join area area on area.id = ld.area_id ")
				.append("where area.project_id = ? ").append("and date(ld.collectTime) >= ? ")
				.append("and ld.deployTime = ( ").append("select max(ld2.deployTime) ")
				.append("from alphadeployment ld2 ").append("where ld2.alpha_id = ld.alpha_id ")
				.append(")");
		GenericRawResults<String[]> raw = queryRaw(query.toString(), Integer.toString(projectId),
				new SimpleDateFormat("yyyy-MM-dd").format(minDateInclusive));
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (String[] res : raw) {
			Integer id = Integer.parseInt(res[0]);
			ids.add(id);
		}
		return ids;
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#
	 * findCurrentAlphaDeploymentForAlpha(int)
	 */
	@Override
	public AlphaDeployment findCurrentAlphaDeploymentForAlpha(int alphaId) {
		try {
			// Without an orderBy, if an alpha has more than one uncollected deployment, which one
			// is returned is left to the database.
			PreparedQuery<AlphaDeployment> query = queryBuilder().where().eq("alpha_id", alphaId).and()
					.isNull("collectTime").prepare();
			log.debug("Executing query: {}", query.getStatement());
			return queryForFirst(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#
	 * findCurrentAlphaDeploymentForAreaAndSerialNo(int, int)
	 */
	@Override
	public AlphaDeployment findCurrentAlphaDeploymentForAreaAndSerialNo(int areaId, int serialNo) {
		try {
			QueryBuilder<Alpha, Integer> joinedQb = getHelper().getAlphaDao().queryBuilder();
			joinedQb.where().eq("serialNo", serialNo);
			// The serial number is matched on the joined alpha table, and the area and
			// open-collection filters apply to the deployment itself.
			PreparedQuery<AlphaDeployment> query = queryBuilder().join(joinedQb).where()
					.eq("area_id", areaId).and().isNull("collectTime").prepare();
			log.debug("Executing query: {}", query.getStatement());
			return queryForFirst(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#
	 * findCurrentAlphaDeploymentForProjectAndSerialNo(int, int)
	 */
	@Override
	public AlphaDeployment findCurrentAlphaDeploymentForProjectAndSerialNo(int projectId, int serialNo) {
		try {
			QueryBuilder<Area, Integer> areaQb = getHelper().getAreaDao().queryBuilder();
			areaQb.where().eq("project_id", projectId);
			QueryBuilder<Alpha, Integer> joinedQb = getHelper().getAlphaDao().queryBuilder();
			joinedQb.where().eq("serialNo", serialNo);
			// Both joins narrow the same deployment query: one to areas of the project, the other
			// to alphas with this serial number.
			PreparedQuery<AlphaDeployment> query = queryBuilder().join(areaQb).join(joinedQb).where()
					.isNull("collectTime").prepare();
			log.debug("Executing query: {}", query.getStatement());
			return queryForFirst(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#
	 * findCurrentAlphaDeploymentsCountForArea(int)
	 */
	@Override
	public long findCurrentAlphaDeploymentsCountForArea(int areaId) {
		try {
			// setCountOf makes the query return a row count instead of rows, which countOf then
			// reads.
			PreparedQuery<AlphaDeployment> query = queryBuilder().setCountOf(true).where()
					.eq("area_id", areaId).and().isNull("collectTime").prepare();
			log.debug("Executing query: {}", query.getStatement());
			return countOf(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#
	 * findCurrentAlphaDeploymentsCountForProject(int)
	 */
	@Override
	public long findCurrentAlphaDeploymentsCountForProject(int projectId) {
		try {
			QueryBuilder<Area, Integer> joinedQb = getHelper().getAreaDao().queryBuilder();
			joinedQb.where().eq("project_id", projectId);
			// This counts uncollected deployment rows across all areas of the project.
			PreparedQuery<AlphaDeployment> query = queryBuilder().setCountOf(true).join(joinedQb).where()
					.isNull("collectTime").prepare();
			log.debug("Executing query: {}", query.getStatement());
			return countOf(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#
	 * findCurrentAlphaDeploymentsForArea(int)
	 */
	@Override
	public List<AlphaDeployment> findCurrentAlphaDeploymentsForArea(int areaId) {
		try {
			PreparedQuery<AlphaDeployment> query = queryBuilder().where().eq("area_id", areaId).and()
					.isNull("collectTime").prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#
	 * findCurrentAlphaDeploymentsForProject(int)
	 */
	@Override
	public List<AlphaDeployment> findCurrentAlphaDeploymentsForProject(int projectId) {
		try {
			QueryBuilder<Area, Integer> joinedQb = getHelper().getAreaDao().queryBuilder();
			joinedQb.where().eq("project_id", projectId);
			// This is the same filter as the project count above, but it returns the rows
			// themselves.
			PreparedQuery<AlphaDeployment> query = queryBuilder().join(joinedQb).where()
					.isNull("collectTime").prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#
	 * findLatestAlphaDeploymentForAreaAndSerialNo(int, int)
	 */
	@Override
	public AlphaDeployment findLatestAlphaDeploymentForAreaAndSerialNo(int areaId, int serialNo) {
		try {
			QueryBuilder<Alpha, Integer> alphaQb = getHelper().getAlphaDao().queryBuilder();
			alphaQb.where().eq("serialNo", serialNo);
			// The rows are sorted by deployTime, newest first, so queryForFirst returns the most
			// recent deployment in the area for that serial number, whether or not it has been
			// collected.
			PreparedQuery<AlphaDeployment> query = queryBuilder().join(alphaQb)
					.orderBy("deployTime", false).where().eq("area_id", areaId).prepare();
			log.debug("Executing query: {}", query.getStatement());
			return queryForFirst(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#
	 * findLatestAlphaDeploymentForProjectAndSerialNo(int, int)
	 */
	@Override
	public AlphaDeployment findLatestAlphaDeploymentForProjectAndSerialNo(int projectId, int serialNo) {
		try {
			StringBuilder query = new StringBuilder();
			// Only the id is selected, with rows sorted by deployTime newest first; the raw result
			// gives the id, and the full row is loaded afterwards.
			query.append("SELECT `Alphadeployment`.`id` ")
					.append("FROM `Alphadeployment` ")
					.append("INNER JOIN `area` ON `Alphadeployment`.`area_id` = `area`.`id` ")
					.append("INNER JOIN `Alpha` ON `Alphadeployment`.`Alpha_id` = `Alpha`.`id` ")
					.append("WHERE (`area`.`project_id` = ").append(projectId).append(" ) ")
					.append("AND (`Alpha`.`serialNo`= ").append(serialNo).append(") ")
					.append("ORDER BY `Alphadeployment`.`deployTime` DESC");

			log.debug("Executing query: {}", query.toString());
			GenericRawResults<AlphaDeployment> raw = queryRaw(query.toString(), getRawRowMapper());
			// getFirstResult yields null when no row matches, which the check below turns into a
			// null return.
			AlphaDeployment deployment = raw.getFirstResult();

			if (deployment == null) {
				return null;
			}

			// The mapped object from the raw query holds only its id, so the complete row is
			// fetched by that id.
			return queryForId(deployment.getId());
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#
	 * findNumCollectedAlphasForAreaSince(int, java.util.Date)
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public int findNumCollectedAlphasForAreaSince(int areaId, Date minDateInclusive) {
		StringBuilder query = new StringBuilder();
		// This counts the same rows that the area "collected since" id query returns, using the
		// same latest-deployment rule.
		query.append("select count(*) ").append("from alphadeployment ld ").append("where ld.area_id = ? ")
				.append("and date(ld.collectTime) >= ? ").append("and ld.deployTime = ( ")
				.append("select max(ld2.deployTime) ").append("from alphadeployment ld2 ")
				.append("where ld2.alpha_id = ld.alpha_id ").append(")");
		// The raw count comes back as a long and is narrowed to int.
		return (int) queryRawValue(query.toString(), Integer.toString(areaId), new SimpleDateFormat(
				"yyyy-MM-dd").format(minDateInclusive));
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#
	 * findNumCollectedAlphasForProjectSince(int, java.util.Date)
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public int findNumCollectedAlphasForProjectSince(int projectId, Date minDateInclusive) {
		StringBuilder query = new StringBuilder();
		// This is the project-wide form of the count, joining area to filter on project_id.
		query.append("select count(*) ").append("from alphadeployment ld ")
				.append("join area area on area.id = ld.area_id ").append("where area.project_id = ? ")
				.append("and date(ld.collectTime) >= ? ").append("and ld.deployTime = ( ")
				.append("select max(ld2.deployTime) ").append("from alphadeployment ld2 ")
				.append("where ld2.alpha_id = ld.alpha_id ").append(")");
		return (int) queryRawValue(query.toString(), Integer.toString(projectId), new SimpleDateFormat(
				"yyyy-MM-dd").format(minDateInclusive));
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDeploymentDao#findNumDeployedAlphasForProject(int)
	 */
	@Override
	public int findNumDeployedAlphasForProject(int projectId) {
		try {
			QueryBuilder<Area, Integer> joinedQb = getHelper().getAreaDao().queryBuilder();
			joinedQb.where().eq("project_id", projectId);
			// This counts uncollected deployment rows, not distinct alphas, and runs the same
			// query as the current-deployments count for the project, narrowed to int.
			PreparedQuery<AlphaDeployment> query = queryBuilder().setCountOf(true).join(joinedQb).where()
					.isNull("collectTime").prepare();
			log.debug("Executing query: {}", query.getStatement());
			return (int) countOf(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
}
