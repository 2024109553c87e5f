/*
 * Stores application-wide settings as rows named by a property column. It offers lookups by exact
 * name, by dotted prefix or by a set of names, plus deletes of all rows or of named ones. Each
 * builder-based method logs its statement and converts SQLException into RuntimeException, while
 * the no-argument findSettings hands off to queryForAll.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.AppSetting;
import eu.alvavan.common.android.model.db.dao.AppSettingDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class AppSettingDaoImpl extends RuntimeExceptionDaoEx<AppSetting, Integer> implements AppSettingDao {

	private final static Logger log = LoggerFactory.getLogger(AppSettingDaoImpl.class);
	
	public AppSettingDaoImpl(DatabaseHelper helper, Dao<AppSetting, Integer> dao) {
		super(helper, dao);
	}
	
	@Override
	public AppSetting findSetting(String name) {
		try {
			PreparedQuery<AppSetting> query = queryBuilder().where().eq("property", name).prepare();
			log.debug("Executing query: {}", query.getStatement());
			// Returns the first row with exactly that property name, or null when there is none.
			return queryForFirst(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public List<AppSetting> findSettings() {
		return queryForAll();
	}
	
	@Override
	public List<AppSetting> findSettingsFor(String prefix) {
		try {
			// The pattern needs a dot after the prefix: for "map" it matches "map.zoom" but not
			// "map" alone or "mapzoom". Any % or _ inside the prefix also acts as a LIKE wildcard.
			PreparedQuery<AppSetting> query = queryBuilder().where().like("property", prefix + ".%").prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public List<AppSetting> findSettings(Collection<String> settings) {
		try {
			PreparedQuery<AppSetting> query = queryBuilder().where().in("property", settings).prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void deleteSettings() {
		try {
			DeleteBuilder<AppSetting, Integer> db = deleteBuilder();
			// No where clause is added, so the prepared delete removes every application setting.
			PreparedDelete<AppSetting> deleteQuery = db.prepare();
			log.debug("Executing query: {}", deleteQuery.getStatement());
			delete(deleteQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void deleteSettings(Collection<String> settings) {
		try {
			DeleteBuilder<AppSetting, Integer> db = deleteBuilder();
			// Only rows whose property appears in the collection are deleted, and names with no
			// matching row have no effect.
			db.where().in("property", settings);
			PreparedDelete<AppSetting> deleteQuery = db.prepare();
			log.debug("Executing query: {}", deleteQuery.getStatement());
			delete(deleteQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
}
