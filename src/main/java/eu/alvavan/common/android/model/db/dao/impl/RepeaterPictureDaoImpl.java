/*
 * Looks up the picture of a repeater deployment through ORMLite, logging the prepared statement at
 * debug level and turning an SQLException into a logged, unchecked RuntimeException.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.RepeaterPicture;
import eu.alvavan.common.android.model.db.dao.RepeaterPictureDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;

/**
 * Dao implementation of repeater pictures.
 *
 */
public class RepeaterPictureDaoImpl extends RuntimeExceptionDaoEx<RepeaterPicture, Integer>
		implements RepeaterPictureDao {

	private final static Logger log = LoggerFactory.getLogger(RepeaterPictureDaoImpl.class);

	public RepeaterPictureDaoImpl(DatabaseHelper helper, Dao<RepeaterPicture, Integer> innerDao) {
		super(helper, innerDao);
	}

	@Override
	public RepeaterPicture findRepeaterPictureForDeployment(int repeaterDeploymentId) {
		try {
			PreparedQuery<RepeaterPicture> prepare = queryBuilder().where()
					.eq("repeaterDeployment_id", repeaterDeploymentId).prepare();
			log.debug("Executing query: {}", prepare.getStatement());

			// queryForFirst returns only the first matching row, so if a deployment has several
			// pictures the rest are ignored, and with no match the result is null.
			return queryForFirst(prepare);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

}
