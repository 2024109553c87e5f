/*
 * Tracks the measurement dates on which correlation calculations exist for a project, through an
 * existence check, a delete over an inclusive date range, and raw min and max queries. The min and
 * max queries read measDate back as text and parse it with one of two patterns, chosen by the
 * caller's forAlphas flag. SQL failures are logged and rethrown as unchecked exceptions, while
 * parse failures are rethrown without logging.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import android.annotation.SuppressLint;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.CorrelationCalculationDate;
import eu.alvavan.common.android.model.db.dao.CorrelationCalculationDateDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The lint suppression covers the SimpleDateFormat instances below, which are built without an
 * explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class CorrelationCalculationDateDaoImpl extends RuntimeExceptionDaoEx<CorrelationCalculationDate, Integer> implements CorrelationCalculationDateDao {

	private final static Logger log = LoggerFactory.getLogger(CorrelationCalculationDateDaoImpl.class);
	
	public CorrelationCalculationDateDaoImpl(DatabaseHelper helper, Dao<CorrelationCalculationDate, Integer> dao) {
		super(helper, dao);
	}
	
	@Override
	public Boolean containsCalculationDateForProject(int projectId, Date date) {
		try {
			PreparedQuery<CorrelationCalculationDate> query = queryBuilder().where()
					.eq("project_id", projectId)
					.and()
					.eq("measDate", date)
					.prepare();
			log.debug("Executing query: {}", query.getStatement());
			List<CorrelationCalculationDate> result = query(query);
			// Any matching row makes the answer true, and the boxed Boolean returned is never
			// null.
			if (result==null || result.isEmpty()) {
				return false;
			} else {
				return true;
			}
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void deleteCorrelationCalculationDatesForProject(int projectId, Date lowerDate, Date upperDate) {
		try {
			DeleteBuilder<CorrelationCalculationDate, Integer> builder = deleteBuilder();
			// Both bounds are inclusive, so rows dated exactly lowerDate or upperDate are also
			// removed.
			builder.where()
					.eq("project_id", projectId)
					.and()
					.ge("measDate", lowerDate)
					.and()
					.le("measDate", upperDate);
			PreparedDelete<CorrelationCalculationDate> query = builder.prepare();
			log.debug("Executing query: {}", query.getStatement());
			delete(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}


	@Override
	public Date findMaxCorrelationCalculationDateForProject(int projectId, boolean forAlphas) {
		try {
			// The project id is passed as a bound ? argument, converted to a string because
			// queryRaw takes string arguments.
			String query = "select max(measDate) from correlationcalculationdate c where c.project_id = ?";
			GenericRawResults<String[]> rawResults = queryRaw(query, Integer.toString(projectId));
			String[] results = rawResults.getFirstResult();
			String maxMeasDate = results[0];
			// With no rows for the project, max() yields NULL and the method returns null.
			if (maxMeasDate==null) {
				return null;
			}
			SimpleDateFormat dateFormatter;
			// The alpha pattern expects a full timestamp with six fractional digits. The plain
			// pattern reads only the leading year-month-day, because DateFormat.parse(String) does
			// not have to consume the whole text, so any trailing time part is ignored.
			if (forAlphas) {
				dateFormatter  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS");
			} else {
				dateFormatter  = new SimpleDateFormat("yyyy-MM-dd");
			}
			return dateFormatter.parse(maxMeasDate);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public Date findMinCorrelationCalculationDateForProject(int projectId, boolean forAlphas) {
		try {
			String query = "select min(measDate) from correlationcalculationdate c where c.project_id = ?";
			GenericRawResults<String[]> rawResults = queryRaw(query, Integer.toString(projectId));
			String[] results = rawResults.getFirstResult();
			String minMeasDate = results[0];
			// This mirrors the maximum lookup: it returns null when the project has no rows and
			// picks the pattern below the same way.
			if (minMeasDate==null) {
				return null;
			}
			SimpleDateFormat dateFormatter;
			if (forAlphas) {
				dateFormatter  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS");
			} else {
				dateFormatter  = new SimpleDateFormat("yyyy-MM-dd");
			}
			return dateFormatter.parse(minMeasDate);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
}
