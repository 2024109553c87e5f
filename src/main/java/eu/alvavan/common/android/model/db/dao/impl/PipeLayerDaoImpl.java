/*
 * Looks up PipeLayer rows of a project, either all of them or the one with a given name. Each
 * lookup logs its SQL at debug level and turns a SQLException into a RuntimeException after
 * logging it.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.Where;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.PipeLayer;
import eu.alvavan.common.android.model.db.dao.PipeLayerDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO class for accessing/modifying the persistent {@link PipeLayer} entities.
 *
 */
public class PipeLayerDaoImpl extends RuntimeExceptionDaoEx<PipeLayer, Integer> implements PipeLayerDao {

    private final static Logger log = LoggerFactory.getLogger(PipeLayerDaoImpl.class);

    public PipeLayerDaoImpl(DatabaseHelper helper, Dao<PipeLayer, Integer> dao) {
        super(helper, dao);
    }

    @Override
    public PipeLayer findPipeLayerForProjectAndName(int projectId, String pipeLayerName) {
        try {
            Where<PipeLayer, Integer> where = queryBuilder().where();
            // Name and project are both required to match, so layers with the same name in other
            // projects are ignored. Only the first matching row is returned, and no ordering
            // decides which row that is.
            PreparedQuery<PipeLayer> query = where
                    .eq("name", pipeLayerName)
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
    public List<PipeLayer> findPipeLayersForProject(int projectId) {
        try {
            Where<PipeLayer, Integer> where = queryBuilder().where();
            // Returns every layer of the project in the order the database yields. A project with
            // no layers gives an empty list rather than an error.
            PreparedQuery<PipeLayer> query = where.eq("project_id", projectId)
            .prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }
}
