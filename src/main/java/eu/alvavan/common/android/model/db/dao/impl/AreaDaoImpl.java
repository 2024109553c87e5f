/*
 * Finds areas that belong to a project by id, by name, or all at once, and every lookup is scoped
 * by project_id. Single-area lookups return the first match or null, and SQL errors are logged and
 * rethrown as unchecked exceptions.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.dao.AreaDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class AreaDaoImpl extends RuntimeExceptionDaoEx<Area, Integer> implements AreaDao {

	private final static Logger log = LoggerFactory.getLogger(AreaDaoImpl.class);
	
	public AreaDaoImpl(DatabaseHelper helper, Dao<Area, Integer> dao) {
		super(helper, dao);
	}

	@Override
	public Area findAreaForProjectAndID(int projectId, int id) {
		try {
			// Because the project must match too, an area id that exists under a different project
			// yields null.
			PreparedQuery<Area> query = queryBuilder()
					.where().eq("id", id)
					.and().eq("project_id", projectId)
					.prepare();
			log.debug("Executing query: {}", query.getStatement());
			return queryForFirst(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public Area findAreaForProjectAndName(int projectId, String name) {
		try {
			// Binding the name through a SelectArg sends it as a statement argument instead of
			// literal SQL text, so quotes or other special characters in the name do not change
			// the query. The integer ids elsewhere are placed in the SQL directly.
			SelectArg sel = new SelectArg();
			sel.setValue(name);
			PreparedQuery<Area> query = queryBuilder()
					.where().eq("name", sel)
					.and().eq("project_id", projectId)
					.prepare();
			log.debug("Executing query: {}", query.getStatement());
			return queryForFirst(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public List<Area> findAreasForProject(int projectId) {
		try {
			PreparedQuery<Area> query = queryBuilder()
					.where()
					.eq("project_id", projectId)
					.prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

}
