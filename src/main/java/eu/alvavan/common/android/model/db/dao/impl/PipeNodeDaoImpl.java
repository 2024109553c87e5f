/*
 * Reads and deletes PipeNode rows by project or by layer, and finds the nodes of a project that
 * lie inside a latitude/longitude rectangle. The rectangle query loads only id and position. It
 * also handles a rectangle that crosses the ±180° meridian by splitting the longitude test into
 * two ranges joined by OR. Every method logs a SQLException and rethrows it as a RuntimeException
 * with the cause attached.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import geo.model.GeoBounds;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.PipeNode;
import eu.alvavan.common.android.model.db.dao.PipeNodeDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO class for accessing/modifying the persistent {@link PipeNode} entities.
 *
 */
public class PipeNodeDaoImpl extends RuntimeExceptionDaoEx<PipeNode, Integer> implements PipeNodeDao {

    private final static Logger log = LoggerFactory.getLogger(PipeNodeDaoImpl.class);

    public PipeNodeDaoImpl(DatabaseHelper helper, Dao<PipeNode, Integer> dao) {
        super(helper, dao);
    }

    @Override
    public int deletePipeNodesForProject(int projectId) {
        try {
            DeleteBuilder<PipeNode, Integer> deleteBuilder = deleteBuilder();
            Where<PipeNode, Integer> where = deleteBuilder.where();
            where.eq("project_id", projectId);
            // Runs the delete at once and returns the number of rows removed, which is 0 when the
            // project has no nodes.
            return deleteBuilder.delete();
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<PipeNode> findPipeNodeIdsForProjectInGeoRect(int projectId, GeoBounds bounds, Integer pipeLayerIdFilter) {
        try {
            QueryBuilder<PipeNode, Integer> builder = queryBuilder();
            // Only these three columns are selected. The returned PipeNode objects therefore carry
            // id, latitude and longitude but no project, layer or other column values, and callers
            // that need full entities have to load them again.
            builder.selectColumns("id");
            builder.selectColumns("latitude");
            builder.selectColumns("longitude");
            // The branch depends on the rectangle's longitudes. In a normal rectangle, such as 5°
            // to 15°, the south-west longitude is not above the north-east one, and four ANDed
            // bounds are enough. A rectangle from 170° to -170° has west > east, so the else
            // branch instead accepts longitudes in [170, 180] or in [-180, -170]. Latitude bounds
            // are inclusive in both branches.
            Where<PipeNode, Integer> where = builder.where();
            // Special case: if rectangle crosses East-West boundary (from +180 deg to -180 deg) we need
            // to use an "or" condition instead of the "and" conditions.
            if (bounds.getSouthWest().getLon() <= bounds.getNorthEast().getLon()) {
                where.eq("project_id", projectId)
                    .and().ge("latitude", bounds.getSouthWest().getLat())
                    .and().le("latitude", bounds.getNorthEast().getLat())
                    .and().ge("longitude", bounds.getSouthWest().getLon())
                    .and().le("longitude", bounds.getNorthEast().getLon());
                // The layer filter is optional. Null keeps the nodes of all layers of the project.
                if (pipeLayerIdFilter != null) {
                    where.and().eq("pipeLayer_id", pipeLayerIdFilter);
                }
            } else {
                where.and(
                        where.eq("project_id", projectId),
                        where.ge("latitude", bounds.getSouthWest().getLat()),
                        where.le("latitude", bounds.getNorthEast().getLat()),
                        where.or(
                                where.and(
                                        where.le("longitude", 180),
                                        where.ge("longitude", bounds.getSouthWest().getLon())
                                ),
                                where.and(
                                        where.ge("longitude", -180),
                                        where.le("longitude", bounds.getNorthEast().getLon())
                                )
                        )
                );
                // The same optional layer filter for the meridian-crossing branch, added with the
                // clause-argument form of and() that this branch uses for its conditions.
                if (pipeLayerIdFilter != null) {
                    where.and(where, where.eq("pipeLayer_id", pipeLayerIdFilter));
                }
            }
            PreparedQuery<PipeNode> query = builder.prepare();
            // Logs the final SQL so the chosen branch and bounds can be checked in debug output.
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<PipeNode> findPipeNodesForLayer(int pipeLayerId) {
        try {
            // Returns every node of the layer, whatever its project, with all columns loaded.
            Where<PipeNode, Integer> where = queryBuilder().where();
            PreparedQuery<PipeNode> query = where
                    .eq("pipeLayer_id", pipeLayerId)
                    .prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<PipeNode> findPipeNodesForProject(int projectId) {
        try {
            // Returns all nodes of the project across all layers, with every column loaded, unlike
            // the rectangle query.
            Where<PipeNode, Integer> where = queryBuilder().where();
            PreparedQuery<PipeNode> query = where.eq("project_id", projectId)
                    .prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }
}
