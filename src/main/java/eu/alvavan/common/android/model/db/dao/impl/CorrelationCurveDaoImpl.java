/*
 * Finds the correlation curve row stored for one correlation, logging the statement and converting
 * SQL errors to RuntimeException. Only the first matching row is read, so a caller sees at most
 * one curve per correlation.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.CorrelationCurve;
import eu.alvavan.common.android.model.db.dao.CorrelationCurveDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;

public class CorrelationCurveDaoImpl extends RuntimeExceptionDaoEx<CorrelationCurve, Integer> implements CorrelationCurveDao {

	private final static Logger log = LoggerFactory.getLogger(CorrelationCurveDaoImpl.class);
	
	public CorrelationCurveDaoImpl(DatabaseHelper helper, Dao<CorrelationCurve, Integer> dao) {
		super(helper, dao);
	}

	@Override
	public CorrelationCurve findCorrelationCurveForCorrelation(int correlationId) {
		try {
			PreparedQuery<CorrelationCurve> query = queryBuilder().where().eq("correlation_id", correlationId).prepare();
			log.debug("Executing query: {}", query.getStatement());
			// The result is the first matching row, or null when the correlation has no curve.
			CorrelationCurve queryResult = queryForFirst(query);
			return queryResult;
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

}
