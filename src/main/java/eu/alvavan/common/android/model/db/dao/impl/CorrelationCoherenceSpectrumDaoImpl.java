/*
 * Finds the coherence spectrum stored for one correlation, logging the statement and turning SQL
 * errors into unchecked exceptions. Only the first row for that correlation is ever returned, so a
 * caller sees at most one spectrum even if more rows exist.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.CorrelationCoherenceSpectrum;
import eu.alvavan.common.android.model.db.dao.CorrelationCoherenceSpectrumDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;

public class CorrelationCoherenceSpectrumDaoImpl extends RuntimeExceptionDaoEx<CorrelationCoherenceSpectrum, Integer> implements CorrelationCoherenceSpectrumDao {

	private final static Logger log = LoggerFactory.getLogger(CorrelationCoherenceSpectrumDaoImpl.class);
	
	public CorrelationCoherenceSpectrumDaoImpl(DatabaseHelper helper, Dao<CorrelationCoherenceSpectrum, Integer> dao) {
		super(helper, dao);
	}

	@Override
	public CorrelationCoherenceSpectrum findCorrelationCoherenceSpectrumForCorrelation(int correlationId) {
		try {
			PreparedQuery<CorrelationCoherenceSpectrum> query = queryBuilder().where().eq("correlation_id", correlationId).prepare();
			log.debug("Executing query: {}", query.getStatement());
			// Only the first row for the correlation id is returned, or null when the correlation
			// has no stored spectrum.
			return queryForFirst(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

}
