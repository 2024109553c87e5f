/*
 * Looks up the picture attached to a logger deployment through ORMLite, logging any SQLException
 * and rethrowing it unchecked.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.LoggerPicture;
import eu.alvavan.common.android.model.db.dao.LoggerPictureDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;

public class LoggerPictureDaoImpl extends RuntimeExceptionDaoEx<LoggerPicture, Integer> implements
		LoggerPictureDao {

	private static final Logger log = LoggerFactory.getLogger(LoggerPictureDaoImpl.class);

	public LoggerPictureDaoImpl(DatabaseHelper helper, Dao<LoggerPicture, Integer> dao) {
		super(helper, dao);
	}

	@Override
	public LoggerPicture findLoggerPictureForDeployment(int loggerDeploymentId) {
		try {
			PreparedQuery<LoggerPicture> query =
					queryBuilder().where().eq("loggerDeployment_id", loggerDeploymentId)
							.prepare();
			log.debug("Executing query: {}", query.getStatement());
			// queryForFirst returns one matching row, or null when the deployment has no picture.
			// If several pictures exist, the one chosen depends on database order, because no
			// ordering is set.
			return queryForFirst(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
}
