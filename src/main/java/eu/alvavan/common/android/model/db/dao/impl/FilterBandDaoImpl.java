/*
 * Fetches the filter bands of one correlation by matching the correlation_id foreign-key column,
 * logging the prepared statement and rethrowing any SQLException as an unchecked RuntimeException.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.FilterBand;
import eu.alvavan.common.android.model.db.dao.FilterBandDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class FilterBandDaoImpl extends RuntimeExceptionDaoEx<FilterBand, Integer> implements
		FilterBandDao {
	
	private final static Logger log = LoggerFactory.getLogger(FilterBandDaoImpl.class);

	public FilterBandDaoImpl(DatabaseHelper helper, Dao<FilterBand, Integer> dao) {
		super(helper, dao);
	}

	@Override
	public List<FilterBand> findFilterBandsForCorrelation(int correlationId) {
		try {
			PreparedQuery<FilterBand> query = this.queryBuilder().where()
					.eq("correlation_id", correlationId)
					.prepare();
			log.debug("Executing query: {}", query.getStatement());
			// Every matching row is returned, in whatever order the database yields, since no
			// ordering is set.
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

}
