/*
 * Stores per-project settings as rows keyed by project_id and a property name. It offers lookups
 * by exact name, by dotted name prefix or by a set of names, plus deletes of all or selected
 * settings of a project. Only the delete by names wraps each name in a SelectArg; the lookups pass
 * the strings directly to the where clause. Every method logs a SQLException and rethrows it as a
 * RuntimeException.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.ProjectSetting;
import eu.alvavan.common.android.model.db.dao.ProjectSettingDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * DAO class for accessing/modifying the persistent {@link ProjectSetting} entities.
 *
 */
public class ProjectSettingDaoImpl extends RuntimeExceptionDaoEx<ProjectSetting, Integer> implements ProjectSettingDao {

    private final static Logger log = LoggerFactory.getLogger(ProjectSettingDaoImpl.class);

    public ProjectSettingDaoImpl(DatabaseHelper helper, Dao<ProjectSetting, Integer> dao) {
        super(helper, dao);
    }

    @Override
    public void deleteSettings(int projectId) {
        try {
            // Removes every setting of the project. The number of deleted rows is not reported,
            // and a project without settings is not an error.
            DeleteBuilder<ProjectSetting, Integer> deleteBuilder = deleteBuilder();
            Where<ProjectSetting, Integer> where = deleteBuilder.where();
            where.eq("project_id", projectId);
            PreparedDelete<ProjectSetting> query = deleteBuilder.prepare();
            log.debug("Executing query: {}", query.getStatement());
            delete(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public ProjectSetting findSetting(int projectId, String propertyName) {
        try {
            Where<ProjectSetting, Integer> where = queryBuilder().where();
            // Property name and project together identify a setting. The same property in another
            // project is ignored, and only the first match is returned.
            PreparedQuery<ProjectSetting> query = where
                    .eq("property", propertyName)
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
    public List<ProjectSetting> findSettings(int projectId) {
        try {
            Where<ProjectSetting, Integer> where = queryBuilder().where();
            PreparedQuery<ProjectSetting> query = where
                    .eq("project_id", projectId)
                    .prepare();
            // Returns all settings of the project in database order, with no debug logging of the
            // statement.
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<ProjectSetting> findSettingsFor(int projectId, String propertyPattern) {
        try {
            Where<ProjectSetting, Integer> where = queryBuilder().where();
            // Prefix search on dotted names. The pattern "map" becomes LIKE 'map.%', which matches
            // "map.zoom" and "map.layer.visible" but not "map" itself or "mapping". Any % or _
            // already in the pattern keeps its LIKE meaning, so "a_b" also matches "axb.c".
            PreparedQuery<ProjectSetting> query =
                    where
                            .like("property", propertyPattern + ".%")
                            .and().eq("project_id", projectId)
                            .prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<ProjectSetting> findSettings(int projectId, Collection<String> propertyNames) {
        try {
            Where<ProjectSetting, Integer> where = queryBuilder().where();
            // Returns the project's settings whose name is in the collection. Names with no stored
            // row are simply missing from the result, and the list follows database order, not the
            // collection's order.
            PreparedQuery<ProjectSetting> query =
                    where
                            .eq("project_id", projectId)
                            .and().in("property", propertyNames)
                            .prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void deleteSettings(int projectId, Collection<String> propertyNames) {
        try {
            // Each name gets its own SelectArg, so the IN list is made of bound parameters. A
            // duplicate name only repeats a value in the list and deletes nothing extra.
            List<SelectArg> args = new ArrayList<>();
            for(String propertyName : propertyNames) {
                SelectArg arg = new SelectArg();
                arg.setValue(propertyName);
                args.add(arg);
            }

            DeleteBuilder<ProjectSetting, Integer> deleteBuilder = deleteBuilder();
            // Limits the delete to the listed properties of this project. Settings with the same
            // names in other projects are left untouched.
            Where<ProjectSetting, Integer> where = deleteBuilder.where();
            where.eq("project_id", projectId)
                    .and().in("property", args);
            PreparedDelete<ProjectSetting> query = deleteBuilder.prepare();
            // Logs the statement with its placeholders. The bound property names do not appear in
            // this output.
            log.debug("Executing query: {}", query.getStatement());
            delete(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }
}
