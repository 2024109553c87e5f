/*
 * Finds logger connections by their two deployments or by project, and deletes a project's
 * connections. The project lookup chains joins from connection to logger deployment to area; the
 * delete reuses that lookup. SQLExceptions are logged and rethrown unchecked.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.LoggerConnection;
import eu.alvavan.common.android.model.db.LoggerDeployment;
import eu.alvavan.common.android.model.db.dao.LoggerConnectionDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class LoggerConnectionDaoImpl extends RuntimeExceptionDaoEx<LoggerConnection, Integer>
		implements LoggerConnectionDao {

	private final static Logger log = LoggerFactory.getLogger(LoggerConnectionDaoImpl.class);

	public LoggerConnectionDaoImpl(DatabaseHelper helper, Dao<LoggerConnection, Integer> dao) {
		super(helper, dao);
	}

	@Override
	public List<LoggerConnection> findLoggerConnectionsForDeployments(int loggerDeployment1Id, int loggerDeployment2Id) {
		try {
			// The two ids are matched position by position, so a connection stored as (B, A) is
			// not found when asked for (A, B).
			PreparedQuery<LoggerConnection> query = this.queryBuilder().where()
					.eq("loggerDeployment1_id", loggerDeployment1Id).and().eq("loggerDeployment2_id", loggerDeployment2Id)
					.prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<LoggerConnection> findLoggerConnectionsForProject(int projectId) {
		try {
			QueryBuilder<Area, Integer> areaQB = getHelper().getAreaDao().queryBuilder();
			areaQB.where().eq("project_id", projectId);
			QueryBuilder<LoggerDeployment, Integer> loggerQB = getHelper().getLoggerDeploymentDao().queryBuilder();
			// The area builder is joined into the deployment builder first, and that combined
			// builder into the connection query, so the project condition reaches across all three
			// tables.
			loggerQB.join(areaQB);
			QueryBuilder<LoggerConnection, Integer> qb = queryBuilder();
			qb.join(loggerQB);
			PreparedQuery<LoggerConnection> query = qb.prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void deleteLoggerConnectionsForProject(int projectId) {
		// Loads the matching entities, then deletes them as a collection: a select followed by a
		// delete. A lookup failure surfaces as the RuntimeException thrown there.
		delete(findLoggerConnectionsForProject(projectId));
	}
}
