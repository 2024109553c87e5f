/*
 * Fetches the correlation spectrum stored for a correlation id through ORMLite, logging the SQL
 * and rethrowing SQLException wrapped in RuntimeException.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.CorrelationSpectrum;
import eu.alvavan.common.android.model.db.dao.CorrelationSpectrumDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;

public class CorrelationSpectrumDaoImpl extends RuntimeExceptionDaoEx<CorrelationSpectrum, Integer> implements CorrelationSpectrumDao {

    private static final Logger log = LoggerFactory.getLogger(CorrelationSpectrumDaoImpl.class);

    public CorrelationSpectrumDaoImpl(DatabaseHelper helper, Dao<CorrelationSpectrum, Integer> dao) {
        super(helper, dao);
    }

    @Override
    public CorrelationSpectrum findCorrelationSpectrumForCorrelation(int correlationId) {
        try {
            PreparedQuery<CorrelationSpectrum> query = queryBuilder().where().eq("correlation_id", correlationId).prepare();
            log.debug("Executing query: {}", query.getStatement());
            return queryForFirst(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }
}
