/*
 * Finds alpha measurement rows for one deployment, one area or one project using ORMLite builders,
 * and logs each SQLException before rethrowing it as an unchecked RuntimeException. Single-row
 * lookups return null when nothing matches, and list lookups return the query result as is. Area
 * and project lookups reach measurements through joins: measurement to deployment, and for
 * projects also deployment to area, with each filter placed on the joined builder. The latest
 * measurement date comes from a raw aggregate query whose text result is parsed back into a Date.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.AlphaDeployment;
import eu.alvavan.common.android.model.db.AlphaMeasurement;
import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.dao.AlphaMeasurementDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AlphaMeasurementDaoImpl extends RuntimeExceptionDaoEx<AlphaMeasurement, Integer> implements AlphaMeasurementDao {

	private final static Logger log = LoggerFactory.getLogger(LoggerMeasurementDaoImpl.class);
	
	/**
	 * The helper is what the join queries below use to reach the deployment and area DAOs.
	 */
	public AlphaMeasurementDaoImpl(DatabaseHelper helper, Dao<AlphaMeasurement, Integer> dao) {
		super(helper, dao);
	}
	
	@Override
	public Date findMaxMeasurementDateForAlphaDeployment(int alphaDeploymentId) {
		try {
			// date() cuts the maximum measDate down to its year-month-day text, which is what the
			// yyyy-MM-dd formatter below expects, and the raw select returns it as a single string
			// column.
			StatementBuilder<?, ?> builder = queryBuilder().selectRaw("date(max(measDate))");
			builder.where().eq("alphaDeployment_id", alphaDeploymentId);
			String query = builder.prepareStatementString();
			log.debug("Executing query: {}", query);
			// The statement text already holds the deployment id, so no arguments are passed, and
			// the aggregate yields one row.
			GenericRawResults<String[]> rawResults = queryRaw(query);
			String[] results = rawResults.getFirstResult();
			String maxMeasDate = results[0];
			// max() over no rows gives SQL NULL, so a deployment without measurements returns null
			// and never reaches the parser.
			if (maxMeasDate==null) {
				return null;
			}
			// The parsed Date is midnight of that day in the default time zone. A new formatter on
			// each call means no SimpleDateFormat instance is shared between threads, since it is
			// not thread-safe.
			SimpleDateFormat dateFormatter  = new SimpleDateFormat("yyyy-MM-dd");
			return dateFormatter.parse(maxMeasDate);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		} catch (ParseException e) {
			// A stored value that does not start with year-month-day surfaces as an unchecked
			// exception and is not logged.
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public AlphaMeasurement findMeasurementForAlphaDeploymentAndDate(int alphaDeploymentId, Date date) {
		try {
			PreparedQuery<AlphaMeasurement> query = queryBuilder().where()
					.eq("alphaDeployment_id", alphaDeploymentId)
					.and()
					.eq("measDate", date)
					.prepare();
			log.debug("Executing query: {}", query.getStatement());
			List<AlphaMeasurement> queryResult = query(query);
			// The query sets no ORDER BY, so when several rows match, the one returned is the last
			// in whatever order the database delivered them.
			if (queryResult!=null && queryResult.size()!=0) {
				return queryResult.get(queryResult.size()-1);
			} else {
				return null;
			}
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public AlphaMeasurement findMeasurementForAlphaDeploymentInTimeSlot(int alphaDeploymentId, Date startTime, Date endTime) {
		try {
			// The slot is half-open: a row starting at startTime is included and one starting at
			// endTime is not. For a 10:00 to 10:20 slot with rows at 10:05 and 10:15, the 10:15
			// row is returned, and a row at exactly 10:20 belongs to the next slot.
			PreparedQuery<AlphaMeasurement> query = queryBuilder().where()
					.eq("alphaDeployment_id", alphaDeploymentId)
					.and()
					.ge("measStartTime", startTime)
					.and()
					.lt("measStartTime", endTime)
					.prepare();
			log.debug("Executing query: {}", query.getStatement());
			List<AlphaMeasurement> results = query(query);
			// Sorting ascending by start time puts the latest measurement in the slot at the end
			// of the list, which is the element returned below.
			Collections.sort(results, (object1, object2) -> object1.getMeasStartTime().compareTo(object2.getMeasStartTime()));
			if (results.size()==0) {
				return null;
			} else {
				return results.get(results.size()-1);
			}
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public List<AlphaMeasurement> findMeasurementsForAlphaDeploymentBetweenDates(int alphaDeploymentId, Date startDate, Date endDate) {
		try {
			// Both date bounds are inclusive, and the returned list is not ordered.
			PreparedQuery<AlphaMeasurement> query = queryBuilder().where()
					.eq("alphaDeployment_id", alphaDeploymentId)
					.and()
					.ge("measDate", startDate)
					.and()
					.le("measDate", endDate)
					.prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public List<AlphaMeasurement> findMeasurementsForAreaAndDate(int areaId, Date date) {
		try {
			// The deployment builder carries the area filter, so joining it below keeps only
			// measurements of deployments in that area, and measDate is the only condition left on
			// this table.
			QueryBuilder<AlphaDeployment, Integer> alphaDeploymentQueryBuilder = getHelper().getAlphaDeploymentDao().queryBuilder();
			alphaDeploymentQueryBuilder.where().eq("area_id", areaId);
			PreparedQuery<AlphaMeasurement>  query = queryBuilder().join(alphaDeploymentQueryBuilder)
					.where()
					.eq("measDate", date)
					.prepare();
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public List<AlphaMeasurement> findMeasurementsForAreaInTimeSlot(int areaId, Date startTime, Date endTime) {
		try {
			QueryBuilder<AlphaDeployment, Integer> alphaDeploymentQueryBuilder = getHelper().getAlphaDeploymentDao().queryBuilder();
			alphaDeploymentQueryBuilder.where().eq("area_id", areaId);
			getHelper().getAlphaMeasurementDao().queryBuilder().join(alphaDeploymentQueryBuilder);
			// This uses the same half-open start-time window as the single-deployment slot lookup,
			// applied to every deployment in the area.
			PreparedQuery<AlphaMeasurement>  query = queryBuilder().join(alphaDeploymentQueryBuilder)
					.where()
					.ge("measStartTime", startTime)
					.and()
					.lt("measStartTime", endTime)
					.prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public List<AlphaMeasurement> findMeasurementsForProjectAndDate(int projectId, Date date) {
		try {
			QueryBuilder<Area, Integer> areaQueryBuilder = getHelper().getAreaDao().queryBuilder();
			areaQueryBuilder.where().eq("project_id", projectId);
			// Two-level join: areas are filtered by project, deployments are joined to those
			// areas, and measurements are joined to those deployments, which leaves only the date
			// condition on this table.
			QueryBuilder<AlphaDeployment, Integer> alphaDeploymentQueryBuilder = getHelper().getAlphaDeploymentDao().queryBuilder();
			alphaDeploymentQueryBuilder.join(areaQueryBuilder);
			PreparedQuery<AlphaMeasurement>  query = queryBuilder().join(alphaDeploymentQueryBuilder)
					.where()
					.eq("measDate", date)
					.prepare();
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

}
