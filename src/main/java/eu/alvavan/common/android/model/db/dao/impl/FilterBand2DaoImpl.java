/*
 * Reads and bulk-deletes filter-band rows keyed by a pair of logger deployments and a correlation
 * start time. Query failures are logged and rethrown as RuntimeException.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.FilterBand2;
import eu.alvavan.common.android.model.db.dao.FilterBand2Dao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class FilterBand2DaoImpl extends RuntimeExceptionDaoEx<FilterBand2, Integer> implements
		FilterBand2Dao {
	
	private final static Logger log = LoggerFactory.getLogger(FilterBand2DaoImpl.class);

	public FilterBand2DaoImpl(DatabaseHelper helper, Dao<FilterBand2, Integer> dao) {
		super(helper, dao);
	}

	@Override
	public List<FilterBand2> findFilterBandsForLoggerDeploymentsAndDate(int loggerDeployment1Id, int loggerDeployment2Id, Date corrTime) {
		try {
			// All three conditions must hold, and the pair is ordered: a band stored with the
			// deployments swapped does not match. corrStartTime is compared for equality, so the
			// given Date must equal the stored time exactly.
			PreparedQuery<FilterBand2> query = this.queryBuilder().where()
					.eq("loggerDeployment1_id", loggerDeployment1Id)
					.and()
					.eq("loggerDeployment2_id", loggerDeployment2Id)
					.and()
					.eq("corrStartTime", corrTime)
					.prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public int deleteAllFilterBandsExcludingList(List<Integer> idsToSkip) {
		try {
			// Removes every row whose id is not in idsToSkip and returns the row count the delete
			// reports; no statement is logged here.
			DeleteBuilder<FilterBand2, Integer> qb = this.deleteBuilder();
			qb.where().notIn("id", idsToSkip);
			return qb.delete();
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
}
