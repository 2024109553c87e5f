/*
 * Looks up correlation meta info rows: the row for one correlation id, or all rows under a project
 * reached by joins from meta info through correlation and logger deployment to area. SQLExceptions
 * are logged and rethrown wrapped in RuntimeException.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.Correlation;
import eu.alvavan.common.android.model.db.CorrelationMetaInfo;
import eu.alvavan.common.android.model.db.LoggerDeployment;
import eu.alvavan.common.android.model.db.dao.CorrelationMetaInfoDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class CorrelationMetaInfoDaoImpl extends RuntimeExceptionDaoEx<CorrelationMetaInfo, Integer> implements CorrelationMetaInfoDao {

    private static final Logger log = LoggerFactory.getLogger(CorrelationMetaInfoDaoImpl.class);

    public CorrelationMetaInfoDaoImpl(DatabaseHelper helper, Dao<CorrelationMetaInfo, Integer> dao) {
        super(helper, dao);
    }

    @Override
    public CorrelationMetaInfo findCorrelationMetaInfoForCorrelationId(int correlationId) {
        try {
            PreparedQuery<CorrelationMetaInfo> query = queryBuilder().where().eq("correlation_id", correlationId).prepare();
            log.debug("Executing query: {}", query.getStatement());
            List<CorrelationMetaInfo> result = query(query);
            if (result == null || result.size() == 0) {
                return null;
            } else {
                return result.get(0);
            }
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }

    }

    @Override
    public List<CorrelationMetaInfo> findCorrelationMetaInfosForProject(int projectId) {
        try {
            QueryBuilder<Area, Integer> areaInnerBuilder = getHelper().getAreaDao().queryBuilder();
            areaInnerBuilder.where().eq("project_id", projectId);

            QueryBuilder<LoggerDeployment, Integer> loggerDeploymentInnerBuilder = getHelper().getLoggerDeploymentDao().queryBuilder();
            loggerDeploymentInnerBuilder.join(areaInnerBuilder);

            QueryBuilder<Correlation, Integer> correlationInnerBuilder = getHelper().getCorrelationDao().queryBuilder();
            correlationInnerBuilder.join(loggerDeploymentInnerBuilder);

            PreparedQuery<CorrelationMetaInfo> query = queryBuilder().join(correlationInnerBuilder).prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }
}
