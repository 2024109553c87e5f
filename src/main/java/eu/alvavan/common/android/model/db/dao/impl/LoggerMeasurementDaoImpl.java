/*
 * Runs measurement queries through ORMLite. Each method builds one query on this DAO's own
 * builder, often joined to logger-deployment and area builders taken from the shared
 * DatabaseHelper, so a filter on an area or project reaches measurements through the chain
 * measurement, logger deployment, area. The date lookups run a min or max aggregate as raw SQL and
 * parse the single text cell back into a Date with a yyyy-MM-dd format, returning null when no row
 * matches. Every SQLException is logged and rethrown as a RuntimeException, so callers handle no
 * checked exceptions. No state is kept between calls beyond the helper and the wrapped DAO held by
 * the base class.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import android.annotation.SuppressLint;

import melbetix.soundsignal.SoundSignalPurpose;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.LoggerDeployment;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.MeasurementEventEntry;
import eu.alvavan.common.android.model.db.dao.LoggerMeasurementDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each date method creates its own SimpleDateFormat, using the default locale and time zone, so no
 * formatter is shared between calls or threads. The annotation silences the Android lint warning
 * about relying on that default locale.
 */
@SuppressLint("SimpleDateFormat")
public class LoggerMeasurementDaoImpl extends RuntimeExceptionDaoEx<Measurement, Integer> implements
		LoggerMeasurementDao {

	private static final Logger log = LoggerFactory.getLogger(LoggerMeasurementDaoImpl.class);

	/**
	 * The base class keeps the helper, and getHelper() later uses it to fetch the area,
	 * logger-deployment and event-entry DAOs whose builders are joined into measurement queries.
	 */
	public LoggerMeasurementDaoImpl(DatabaseHelper helper, Dao<Measurement, Integer> dao) {
		super(helper, dao);
	}

	@Override
	public int deleteAllMeasurementsExcludingList(List<Integer> idToKeep) {
		try {
			DeleteBuilder<Measurement, Integer> builder = deleteBuilder();
			// Every measurement whose id is not in idToKeep is deleted. The count returned by
			// delete() is the number of rows removed and is passed back unchanged.
			builder.where().notIn("id", idToKeep);

			return builder.delete();
		} catch (SQLException e) {
			log.error("Error executing query", e);
			// Wrapping keeps the SQLException as the cause, so the original database error stays
			// visible in the stack trace.
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Measurement> findListeningMeasurementsWithOutEvents() {
		try {
			List<Measurement> measurements = new ArrayList<Measurement>();
			QueryBuilder<MeasurementEventEntry, Integer> builder =
					getHelper().getMeasurementEventEntryDao().queryBuilder();
			// The null condition sits on the left-joined event-entry builder. A measurement with
			// no event entry gets null in that column, so only measurements without events are
			// returned.
			builder.where().isNull("measurement_id");
			PreparedQuery<Measurement> query = queryBuilder().leftJoin(builder).prepare();

			log.debug("Executing query: {}", query.getStatement());
			List<Measurement> queryResults = query(query);
			// The purpose filter runs in Java after the query. Every event-less measurement is
			// loaded, and those whose sound signal purpose is not MICROPHONE are dropped.
			// getSoundSignal() is dereferenced for each row.
			for (Measurement m : queryResults) {
				if (m.getSoundSignal().getSoundSignalPurpose() == SoundSignalPurpose.MICROPHONE) {
					measurements.add(m);
				}
			}

			return measurements;
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public Date findMaxMeasurementDateForArea(int id) {
		try {
			QueryBuilder<LoggerDeployment, Integer> builder = getHelper().getLoggerDeploymentDao()
					.queryBuilder();
			// The area filter is placed on the joined logger-deployment builder, so only
			// measurements from deployments in that area feed the aggregate.
			builder.where().eq("area_id", id);
			// Wrapping the aggregate in SQLite's date() returns the maximum as yyyy-MM-dd text,
			// which matches the parse pattern below. prepareStatementString turns the builder into
			// the SQL text run by queryRaw.
			String sql =
					queryBuilder().selectRaw("date(max(measDate))")
							.join(builder).prepareStatementString();
			log.debug("Executing query: {}", sql);
			GenericRawResults<String[]> rawResult = queryRaw(sql);

			// An aggregate over zero matching rows still returns one row with a null cell. That is
			// why index 0 of the first result is read without a size check, and why null signals
			// that there is no data.
			String dateStr = rawResult.getFirstResult()[0];

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			if (dateStr == null) {
				return null;
			}
			else {
				// Parsing uses the default time zone, so the result is local midnight of that day.
				// A ParseException is wrapped without being logged.
				return sdf.parse(dateStr);
			}
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Date findMaxMeasurementDateForLoggerDeployment(int loggerDeploymentId) {
		try {
			QueryBuilder<Measurement, Integer> builder = queryBuilder();
			// This follows the same max-date pattern as the area variant but without a join. It
			// filters directly on the measurement's own loggerDeployment_id column.
			builder.selectRaw("date(max(measDate))");
			builder.where().eq("loggerDeployment_id", loggerDeploymentId);
			String sql = builder.prepareStatementString();
			log.debug("Executing query: {}", sql);
			GenericRawResults<String[]> rawResult = queryRaw(sql);

			String dateStr = rawResult.getFirstResult()[0];

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			if (dateStr == null) {
				return null;
			}
			else {
				return sdf.parse(dateStr);
			}
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Date findMaxMeasurementDateForProject(int id) {
		try {
			QueryBuilder<Area, Integer> areaBuilder = getHelper().getAreaDao().queryBuilder();
			areaBuilder.where().eq("project_id", id);
			QueryBuilder<LoggerDeployment, Integer> builder =
					getHelper().getLoggerDeploymentDao().queryBuilder();
			// The project filter passes through two joins: areas with that project_id restrict
			// logger deployments, and those deployments restrict measurements.
			builder.join(areaBuilder);
			String sql =
					queryBuilder().selectRaw("date(max(measDate))")
							.join(builder).prepareStatementString();
			log.debug("Executing query: {}", sql);
			GenericRawResults<String[]> rawResult = queryRaw(sql);

			String dateStr = rawResult.getFirstResult()[0];

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			if (dateStr == null) {
				return null;
			}
			else {
				return sdf.parse(dateStr);
			}
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Date findMaxMeasurementDateForProjectWithNullLeakScore(int projectId) {
		try {
			// @formatter:off
			StringBuilder sb = new StringBuilder();
			// Unlike the builder-based variants, this selects max(measDate) without date(), so the
			// stored text is parsed as it is. DateFormat.parse reads only a leading yyyy-MM-dd and
			// ignores anything after it, such as a time part.
			sb.append("select max(measDate) from measurement m ");
			sb.append("join loggerdeployment on m.loggerDeployment_id= loggerdeployment.id ");
			sb.append("join area on loggerdeployment.area_id = area.id ");
			sb.append("where m.leakScore is null ");
			// The project id is bound to the single ? placeholder by passing it as a string
			// argument to queryRaw.
			sb.append("and (area.project_id = ? ) ");
			// @formatter:on

			String sql = sb.toString();
			String dateStr = queryRaw(sql, Integer.toString(projectId)).getFirstResult()[0];

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			if (dateStr == null) {
				return null;
			}
			else {
				return sdf.parse(dateStr);
			}
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Measurement findMeasurementForLoggerDeploymentAndDate(int loggerDeploymentId, Date date) {
		try {
			PreparedQuery<Measurement> query =
					queryBuilder().where().eq("loggerDeployment_id", loggerDeploymentId)
							.and().eq("measDate", date).prepare();

			log.debug("Executing query: {}", query.getStatement());
			List<Measurement> m = query(query);

			Measurement result = null;
			// No ordering is set. When several rows share the deployment and measDate, the last
			// one in the order the database returns them is chosen, and null is returned when none
			// match.
			if (m != null && m.size() != 0) {
				result = m.get(m.size() - 1);
			}

			return result;
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public Measurement findMeasurementForLoggerDeploymentInTimeSlot(int loggerDeploymentId,
			Date startTime, Date endTime) {
		try {
			// The slot is half-open: a measStartTime equal to startTime is included, while one
			// equal to endTime is not.
			PreparedQuery<Measurement> query =
					queryBuilder().where().eq("loggerDeployment_id", loggerDeploymentId)
							.and().ge("measStartTime", startTime).and()
							.lt("measStartTime", endTime).prepare();

			log.debug("Executing query: {}", query.getStatement());
			List<Measurement> measurements = query(query);
			// The list from query is sorted in place, ascending by measStartTime. The measurement
			// that started latest within the slot ends up last, and that is the one returned
			// below.
			Collections.sort(measurements, new Comparator<Measurement>() {
				@Override
				public int compare(Measurement object1, Measurement object2) {
					return object1.getMeasStartTime().compareTo(object2.getMeasStartTime());
				}
			});

			if (measurements.size() == 0) {
				return null;
			}
			else {
				return measurements.get(measurements.size() - 1);
			}
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	public Map<Integer, List<Date>> findMeasurementStartRangesForIdsGroupedByAreaId(
			Collection<Integer> measurementIds) {
		// A null or empty id collection returns null before any SQL is built, so an empty "in ()"
		// is never written.
		if (measurementIds == null || measurementIds.isEmpty()) {
			return null;
		}

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select l.area_id, min(measStartTime), max(measStartTime)  from measurement m ");
			sb.append("join loggerdeployment l on l.id = m.loggerDeployment_id ");
			sb.append("where m.id in (");
			Iterator<Integer> it = measurementIds.iterator();
			int index = 0;
			// Ids are written straight into the SQL text with commas between them, and the comma
			// after the last id is skipped. For example, ids 3, 7 and 9 produce "in (3,7,9)".
			while (it.hasNext()) {
				sb.append(it.next());
				if (index < measurementIds.size() - 1) {
					sb.append(",");
				}
				index++;
			}
			sb.append(") group by l.area_id");

			String sql = sb.toString();
			log.debug("Executing query: {}", sql);
			GenericRawResults<String[]> result = queryRaw(sql);

			// Each row holds area_id, the minimum start time and the maximum start time as
			// strings, in that order. Here the rows are only written to the debug log.
			for (String[] list : result) {
				log.debug("area-id " + list[0] + " min " + list[1] + " max " + list[2]);
			}
		} catch (RuntimeException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}

		return null;
	}

	@Override
	public long findMeasurementsCountForProject(int id) {
		try {
			QueryBuilder<Area, Integer> areaBuilder = getHelper().getAreaDao().queryBuilder();
			areaBuilder.where().eq("project_id", id);
			QueryBuilder<LoggerDeployment, Integer> builder =
					getHelper().getLoggerDeploymentDao().queryBuilder();
			builder.join(areaBuilder);
			QueryBuilder<Measurement, Integer> query = queryBuilder();
			query.join(builder);

			// countOf counts measurements restricted by the deployment and area joins, so the
			// project filter applies without loading any rows.
			return query.countOf();
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Measurement> findMeasurementsForArea(int id) {
		try {
			QueryBuilder<LoggerDeployment, Integer> builder = getHelper().getLoggerDeploymentDao()
					.queryBuilder();
			builder.where().eq("area_id", id);
			QueryBuilder<Measurement, Integer> query = queryBuilder();
			query.join(builder);
			return query(query.prepare());
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Measurement> findMeasurementsForAreaAndDate(int id, Date date) {
		try {
			QueryBuilder<LoggerDeployment, Integer> builder = getHelper().getLoggerDeploymentDao()
					.queryBuilder();
			builder.where().eq("area_id", id);
			QueryBuilder<Measurement, Integer> query = queryBuilder();
			query.join(builder);
			// measDate must match exactly, in addition to the area restriction that comes from the
			// joined deployment builder.
			query.where().eq("measDate", date);

			return query(query.prepare());
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Measurement> findMeasurementsForAreaInTimeSlot(int areaId, Date startTime, Date endTime) {
		try {
			QueryBuilder<LoggerDeployment, Integer> builder = getHelper().getLoggerDeploymentDao()
					.queryBuilder();
			builder.where().eq("area_id", areaId);
			QueryBuilder<Measurement, Integer> query = getHelper().getMeasurementDao().queryBuilder();
			query.join(builder);

			query = queryBuilder();
			query.join(builder);
			// This uses the same half-open slot as findMeasurementForLoggerDeploymentInTimeSlot.
			// Here every matching measurement of the area is returned, in no set order.
			query.where().ge("measStartTime", startTime).and()
					.lt("measStartTime", endTime);
			PreparedQuery<Measurement> execQuery = query.prepare();

			log.debug("Executing query: {}", execQuery.getStatement());

			return query(execQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Measurement> findMeasurementsForIds(Collection<Integer> ids) {
		try {
			PreparedQuery<Measurement> execQuery =
					queryBuilder().where().in("id", ids).prepare();
			log.debug("Executing query: {}", execQuery.getStatement());
			return query(execQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Measurement> findMeasurementsForLoggerDeploymentBetweenDates(
			int loggerDeploymentId, Date start, Date end) {
		try {
			// Both bounds are inclusive here, unlike the half-open time-slot queries.
			PreparedQuery<Measurement> query =
					queryBuilder().where().eq("loggerDeployment_id", loggerDeploymentId)
							.and().ge("measDate", start).and()
							.le("measDate", end).prepare();

			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Measurement> findMeasurementsForProject(int id) {
		try {
			QueryBuilder<Area, Integer> areaBuilder = getHelper().getAreaDao().queryBuilder();
			areaBuilder.where().eq("project_id", id);
			QueryBuilder<LoggerDeployment, Integer> builder =
					getHelper().getLoggerDeploymentDao().queryBuilder();
			builder.join(areaBuilder);
			QueryBuilder<Measurement, Integer> query = queryBuilder();
			PreparedQuery<Measurement> preparedQuery = query.join(builder).prepare();

			log.debug("Executing query: {}", preparedQuery.getStatement());
			return query(preparedQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Measurement> findMeasurementsForProjectAndDate(int id, Date date) {
		try {
			QueryBuilder<Area, Integer> areaBuilder = getHelper().getAreaDao().queryBuilder();
			areaBuilder.where().eq("project_id", id);
			QueryBuilder<LoggerDeployment, Integer> builder =
					getHelper().getLoggerDeploymentDao().queryBuilder();
			builder.join(areaBuilder);
			QueryBuilder<Measurement, Integer> query = queryBuilder();
			query.join(builder);
			query.where().eq("measDate", date);

			return query(query.prepare());
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public Date findMinMeasurementDateForArea(int id) {
		try {
			QueryBuilder<LoggerDeployment, Integer> builder = getHelper().getLoggerDeploymentDao()
					.queryBuilder();
			builder.where().eq("area_id", id);
			// This mirrors findMaxMeasurementDateForArea with min in place of max. It returns null
			// when the area has no measurements.
			String sql =
					queryBuilder().selectRaw("date(min(measDate))")
							.join(builder).prepareStatementString();
			log.debug("Executing query: {}", sql);
			GenericRawResults<String[]> rawResult = queryRaw(sql);

			String dateStr = rawResult.getFirstResult()[0];

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			if (dateStr == null) {
				return null;
			}
			else {
				return sdf.parse(dateStr);
			}
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Date findMinMeasurementDateForLoggerDeployment(int loggerDeploymentId) {
		try {
			QueryBuilder<Measurement, Integer> builder = queryBuilder();
			// This mirrors findMaxMeasurementDateForLoggerDeployment with min in place of max,
			// reading the earliest day as yyyy-MM-dd text.
			builder.selectRaw("date(min(measDate))");
			builder.where().eq("loggerDeployment_id", loggerDeploymentId);
			String sql = builder.prepareStatementString();
			log.debug("Executing query: {}", sql);
			GenericRawResults<String[]> rawResult = queryRaw(sql);

			String dateStr = rawResult.getFirstResult()[0];

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			if (dateStr == null) {
				return null;
			}
			else {
				return sdf.parse(dateStr);
			}
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Date findMinMeasurementDateForProject(int id) {
		try {
			QueryBuilder<Area, Integer> areaBuilder = getHelper().getAreaDao().queryBuilder();
			areaBuilder.where().eq("project_id", id);
			QueryBuilder<LoggerDeployment, Integer> builder =
					getHelper().getLoggerDeploymentDao().queryBuilder();
			builder.join(areaBuilder);
			// Same two-join project path as the max variant, with the earliest day taken through
			// date(min(...)).
			String sql =
					queryBuilder().selectRaw("date(min(measDate))")
							.join(builder).prepareStatementString();
			log.debug("Executing query: {}", sql);
			GenericRawResults<String[]> rawResult = queryRaw(sql);

			String dateStr = rawResult.getFirstResult()[0];

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			if (dateStr == null) {
				return null;
			}
			else {
				return sdf.parse(dateStr);
			}
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Date findMinMeasurementDateForProjectWithNullLeakScore(int projectId) {
		try {
			// @formatter:off
			StringBuilder sb = new StringBuilder();
			// The raw min(measDate) text is parsed with the same leading-date rule as the max
			// variant, and null is returned when no measurement of the project has a null
			// leakScore.
			sb.append("select min(measDate) from measurement m ");
			sb.append("join loggerdeployment on m.loggerDeployment_id= loggerdeployment.id ");
			sb.append("join area on loggerdeployment.area_id = area.id ");
			sb.append("where m.leakScore is null ");
			sb.append("and (area.project_id = ? ) ");
			// @formatter:on

			String sql = sb.toString();
			String dateStr = queryRaw(sql, Integer.toString(projectId)).getFirstResult()[0];

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			if (dateStr == null) {
				return null;
			}
			else {
				return sdf.parse(dateStr);
			}
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
}
