/*
 * Reads and removes per-alpha setting rows, each keyed by an alpha id and a property name. Lookups
 * match on both columns, and the bulk delete removes only the listed properties of one alpha,
 * leaving its other settings in place. SQL errors are logged and rethrown as unchecked exceptions.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.AlphaSetting;
import eu.alvavan.common.android.model.db.dao.AlphaSettingDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class AlphaSettingDaoImpl extends RuntimeExceptionDaoEx<AlphaSetting, Integer> implements AlphaSettingDao {

	private final static Logger log = LoggerFactory.getLogger(AlphaSettingDaoImpl.class);
	
	public AlphaSettingDaoImpl(DatabaseHelper helper, Dao<AlphaSetting, Integer> dao) {
		super(helper, dao);
	}
	
	@Override
	public AlphaSetting findSetting(int alphaId, String name) {
		try {
			PreparedQuery<AlphaSetting> query = queryBuilder().where()
					.eq("property", name)
					.and().eq("alpha_id", alphaId)
					.prepare();
			log.debug("Executing query: {}", query.getStatement());
			// If several rows share the same property and alpha, only the first is returned, and
			// null means the setting is absent.
			return queryForFirst(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public List<AlphaSetting> findSettings(int alphaId) {
		try {
			// Unlike the other methods here, this one does not log its statement before running
			// it.
			return query(queryBuilder().where()
						.eq("alpha_id", alphaId)
						.prepare());
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void deleteSettings(int alphaId, Collection<String> settings) {
		try {
			DeleteBuilder<AlphaSetting, Integer> db = deleteBuilder();
			// Both conditions must hold, so settings with the same names on other alphas are kept.
			db.where().eq("alpha_id", alphaId).and().in("property", settings);
			PreparedDelete<AlphaSetting> deleteQuery = db.prepare();
			log.debug("Executing query: {}", deleteQuery.getStatement());
			delete(deleteQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
}
