/*
 * Finds one Project by name or by zsNetId. The value is bound through a SelectArg, so it is sent
 * as a statement parameter and not written into the SQL text. Both lookups return only the first
 * matching row and log a SQLException before rethrowing it as a RuntimeException.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Project;
import eu.alvavan.common.android.model.db.dao.ProjectDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;

/**
 * DAO class for accessing/modifying the persistent {@link Project} entities.
 *
 */
public class ProjectDaoImpl extends RuntimeExceptionDaoEx<Project, Integer> implements ProjectDao {

    private final static Logger log = LoggerFactory.getLogger(ProjectDaoImpl.class);

    public ProjectDaoImpl(DatabaseHelper helper, Dao<Project, Integer> dao) {
        super(helper, dao);
    }

    @Override
    public Project findProjectForName(String projectName) {
        try {
            // With a SelectArg, a name that contains an apostrophe or other SQL characters is
            // passed as data and cannot change the statement's meaning.
            SelectArg argPlaceholder = new SelectArg();
            argPlaceholder.setValue(projectName);
            Where<Project, Integer> where = queryBuilder().where();
            PreparedQuery<Project> query = where.eq("name", argPlaceholder)
                    .prepare();
            log.debug("Executing query: {}", query.getStatement());
            // If several projects share the name, the first row the database returns is used; no
            // ordering is applied.
            return queryForFirst(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public Project findProjectForZSNetId(int zsNetId) {
        try {
            SelectArg argPlaceholder = new SelectArg();
            // The int is boxed into the SelectArg. Because the SQL text holds a placeholder, the
            // debug log shows a ? in place of the id.
            argPlaceholder.setValue(zsNetId);
            Where<Project, Integer> where = queryBuilder().where();
            PreparedQuery<Project> query = where.eq("zsNetId", argPlaceholder)
                    .prepare();
            log.debug("Executing query: {}", query.getStatement());
            // Like the name lookup, this returns only the first match when several projects carry
            // the same zsNetId.
            return queryForFirst(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }
}
