/*
 * Queries repeater measurements through ORMLite. Each lookup builds a query filtered by
 * deployment, area or project, reaching area and project by joining the RepeaterDeployment and
 * Area builders from the DatabaseHelper. It then filters on either measDate or a measStartTime
 * window. Statements are logged at debug level before they run, and an SQLException is logged and
 * rethrown unchecked.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.RepeaterDeployment;
import eu.alvavan.common.android.model.db.RepeaterMeasurement;
import eu.alvavan.common.android.model.db.dao.RepeaterMeasurementDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Dao implementation of repeater measurements.
 * 
 */
public class RepeaterMeasurementDaoImpl extends RuntimeExceptionDaoEx<RepeaterMeasurement, Integer>
		implements RepeaterMeasurementDao {

	private final static Logger log = LoggerFactory.getLogger(LoggerMeasurementDaoImpl.class);

	public RepeaterMeasurementDaoImpl(DatabaseHelper helper, Dao<RepeaterMeasurement, Integer> innerDao) {
		super(helper, innerDao);
	}
	
	/**
	 * Returns the deployment's latest measDate, parsed without a time part and so at midnight in
	 * the default time zone, or null when it has no measurements.
	 */
	@Override
	public Date findMaxMeasurementDateForRepeaterDeployment(int repeaterDeploymentId)  {
        try {
            StatementBuilder<RepeaterMeasurement, Integer> builder = queryBuilder()
                    .selectRaw("date(max(measDate))");
            builder.where().eq("RepeaterDeployment_id", repeaterDeploymentId);

            String preparedStmt = builder.prepareStatementString();
            log.debug("Executing query: {}", preparedStmt);

            // An aggregate without grouping yields one row, and with no matching rows max() is
            // NULL, so the single column is null and parsing is skipped.
            String maxDate = queryRaw(preparedStmt).getFirstResult()[0];
            return maxDate == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(maxDate);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        } catch (ParseException e) {
			// Unlike the SQL failure above, a parse failure is rethrown without being logged.
			throw new RuntimeException(e);
		}
    }

	/**
	 * Matches measDate exactly, and no ordering is requested, so when several rows match the last
	 * one in database order is returned.
	 */
	@Override
	public RepeaterMeasurement findMeasurementForRepeaterDeploymentAndDate(
			int repeaterDeploymentId, Date date) {
		try {
			PreparedQuery<RepeaterMeasurement> prepare = queryBuilder().where()
					.eq("RepeaterDeployment_id", repeaterDeploymentId).and()
					.eq("measDate", date).prepare();
			log.debug("Executing query: {}", prepare.getStatement());
			List<RepeaterMeasurement> results = query(prepare);
			return results == null || results.size() == 0 ? null : results
					.get(results.size() - 1);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Finds the measurement with the latest measStartTime in the half-open window [startTime,
	 * endTime).
	 */
	@Override
	public RepeaterMeasurement findMeasurementForRepeaterDeploymentInTimeSlot(
			int repeaterDeploymentId, Date startTime, Date endTime) {
		try {
			PreparedQuery<RepeaterMeasurement> prepare = queryBuilder().where()
					.eq("RepeaterDeployment_id", repeaterDeploymentId).and()
					.ge("measStartTime", startTime).and().lt("measStartTime", endTime).prepare();
			log.debug("Executing query: {}", prepare.getStatement());
			
			List<RepeaterMeasurement> list = query(prepare);
			// Sorting ascending by start time makes the last element the latest one, so starts at
			// 10:00 and 10:15 in a 10:00 to 10:30 window give the 10:15 row.
			Collections.sort(list, (left,right) -> left.getMeasStartTime().compareTo(right.getMeasStartTime()));
			return list.size() == 0 ? null : list.get(list.size() - 1);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<RepeaterMeasurement> findMeasurementsForAreaAndDate(int areaId, Date date) {
		try {
			QueryBuilder<RepeaterDeployment, Integer> qds = getHelper()
					.getRepeaterDeploymentDao().queryBuilder();
			qds.where().eq("area_id", areaId);

			// Joining the deployment builder carries its area_id filter into the measurement
			// query.
			return query(queryBuilder().join(qds).where()
					.eq("measDate", date).prepare());
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<RepeaterMeasurement> findMeasurementsForAreaInTimeSlot(int areaId, Date startTime,
			Date endTime) {
		try {
			QueryBuilder<RepeaterDeployment, Integer> qds = getHelper()
					.getRepeaterDeploymentDao().queryBuilder();
			qds.where().eq("area_id", areaId);
			getHelper().getRepeaterMeasurementDao().queryBuilder().join(qds);
			// The window is half-open, so a measurement starting exactly at endTime falls into the
			// next slot.
			PreparedQuery<RepeaterMeasurement> prepare =  queryBuilder().join(qds).where()
					.ge("measStartTime", startTime).and().lt("measStartTime", endTime).prepare();
			log.debug("Executing query: {}", prepare.getStatement());
			return query(prepare);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Two joins, area by project_id and then deployment by area, limit the result to the project's
	 * deployments on the given measDate.
	 */
	@Override
	public List<RepeaterMeasurement> findMeasurementsForProjectAndDate(int projectId,
			Date date) {
		try {
			QueryBuilder<Area, Integer> qa = getHelper().getAreaDao()
					.queryBuilder();
			qa.where().eq("project_id", projectId);

			QueryBuilder<RepeaterDeployment, Integer> qds = getHelper()
					.getRepeaterDeploymentDao().queryBuilder();
			qds.join(qa);

			return query(queryBuilder().join(qds).where()
					.eq("measDate", date).prepare());
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Both bounds on measDate are inclusive here, unlike the half-open measStartTime windows of
	 * the time-slot queries.
	 */
	@Override
	public List<RepeaterMeasurement> findMeasurementsForRepeaterDeploymentBetweenDates(
			int repeaterDeploymentId, Date startDate, Date endDate) {
		try {
			PreparedQuery<RepeaterMeasurement> prepare = queryBuilder().where()
					.eq("RepeaterDeployment_id", repeaterDeploymentId).and().ge("measDate", startDate).and()
					.le("measDate", endDate).prepare();
			log.debug("Executing query: {}", prepare.getStatement());
			return query(prepare);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

}
