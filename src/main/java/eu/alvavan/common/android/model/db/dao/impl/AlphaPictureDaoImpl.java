/*
 * Finds the picture row attached to one alpha deployment, logging the prepared statement and
 * rethrowing any SQLException as a RuntimeException.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.AlphaPicture;
import eu.alvavan.common.android.model.db.dao.AlphaPictureDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;

public class AlphaPictureDaoImpl extends RuntimeExceptionDaoEx<AlphaPicture, Integer> implements AlphaPictureDao {

	private final static Logger log = LoggerFactory.getLogger(AlphaPictureDaoImpl.class);
	
	public AlphaPictureDaoImpl(DatabaseHelper helper, Dao<AlphaPicture, Integer> dao) {
		super(helper, dao);
	}

	@Override
	public AlphaPicture findAlphaPictureForDeployment(int alphaDeploymentId) {
		try {
			// Only the first matching row is returned, or null when none matches, so any further
			// pictures of the same deployment are not read here.
			PreparedQuery<AlphaPicture> query = queryBuilder().where().eq("alphaDeployment_id", alphaDeploymentId).prepare();
			log.debug("Executing query: {}", query.getStatement());
			return queryForFirst(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
}
