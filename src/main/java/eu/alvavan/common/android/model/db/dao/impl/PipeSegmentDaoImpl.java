/*
 * Provides the PipeSegment operations: counting, paging and listing segments by project, layer,
 * node set, viewport or logger connection; finding one segment by UUID; and bulk deletes that can
 * keep rows whose modified column is set. Queries that depend on another table build a filter on
 * that table's query builder, taken from the helper, and join it to the segment query, so the
 * other table's conditions and ordering shape the result. The lookups log their SQL at debug
 * level, and every method turns a SQLException into a RuntimeException.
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

import eu.alvavan.common.android.model.db.LoggerConnectionEntry;
import eu.alvavan.common.android.model.db.PipeNode;
import eu.alvavan.common.android.model.db.PipeSegment;
import eu.alvavan.common.android.model.db.dao.PipeSegmentDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

/**
 * DAO class for accessing/modifying the persistent {@link PipeSegment} entities.
 *
 */
public class PipeSegmentDaoImpl extends RuntimeExceptionDaoEx<PipeSegment, Integer> implements PipeSegmentDao {

    private final static Logger log = LoggerFactory.getLogger(PipeSegmentDaoImpl.class);

    public PipeSegmentDaoImpl(DatabaseHelper helper, Dao<PipeSegment, Integer> dao) {
        super(helper, dao);
    }

    public long countPipeSegmentsForProject(int projectId) {
        try {
            // setCountOf(true) turns the select into a COUNT query, so countOf gets the number of
            // the project's segments without loading any rows.
            Where<PipeSegment, Integer> where = queryBuilder().setCountOf(true).where();
            PreparedQuery<PipeSegment> query = where.eq("project_id", projectId)
                    .prepare();
            log.debug("Executing query: {}", query.getStatement());
            return countOf(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public int deletePipesForProjectAndPipeLayer(int projectId, int pipeLayerId) {
        try {
            DeleteBuilder<PipeSegment, Integer> deleteBuilder = deleteBuilder();
            Where<PipeSegment, Integer> where = deleteBuilder.where();
            where.eq("project_id", projectId)
                    .and().eq("pipeLayer_id", pipeLayerId);
            // Returns the number of rows deleted. Segments of the same layer id that belong to
            // another project are left alone.
            return deleteBuilder.delete();
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public int deleteUnmodifiedPipesForProjectAndInputSource(int projectId, String importSource) {
        try {
            DeleteBuilder<PipeSegment, Integer> deleteBuilder = deleteBuilder();
            // Deletes only the project's segments from this import source whose modified column is
            // NULL. Rows from the same source that have a modified value survive, as do rows from
            // other sources.
            Where<PipeSegment, Integer> where = deleteBuilder.where();
            where.eq("project_id", projectId)
                    .and().eq("importSource", importSource)
                    .and().isNull("modified");
            return deleteBuilder.delete();
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public int deleteUnmodifiedPipesForProjectAndPipeLayer(int projectId, int pipeLayerId) {
        try {
            DeleteBuilder<PipeSegment, Integer> deleteBuilder = deleteBuilder();
            // Same rule as the import-source delete, keyed by layer instead. Only rows with a NULL
            // modified column are removed, and the count of removed rows is returned.
            Where<PipeSegment, Integer> where = deleteBuilder.where();
            where.eq("project_id", projectId)
                    .and().eq("pipeLayer_id", pipeLayerId)
                    .and().isNull("modified");
            return deleteBuilder.delete();
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<PipeSegment> findManuallyDrawnPipeSegmentsForProject(int projectId) {
        try {
            Where<PipeSegment, Integer> where = queryBuilder().where();
            // Returns the project's segments that have no pipeLayer_id. Segments that belong to
            // any layer are excluded.
            PreparedQuery<PipeSegment> query = where
                    .eq("project_id", projectId)
                    .and().isNull("pipeLayer_id")
                    .prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public PipeSegment findOnePipeSegmentsForLayer(int pipeLayerId) {
        try {
            Where<PipeSegment, Integer> where = queryBuilder().where();
            PreparedQuery<PipeSegment> query = where
                    .eq("pipeLayer_id", pipeLayerId)
                    .prepare();
            log.debug("Executing query: {}", query.getStatement());
            // Returns at most one segment, the first that the database yields for the layer. No
            // ordering is applied, so repeated calls are not bound to return the same row.
            return queryForFirst(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<PipeSegment> findPipeSegmentsForLayer(int pipeLayerId) {
        try {
            Where<PipeSegment, Integer> where = queryBuilder().where();
            PreparedQuery<PipeSegment> query = where
                    .eq("pipeLayer_id", pipeLayerId)
                    .prepare();
            log.debug("Executing query: {}", query.getStatement());
            // Returns every segment of the layer, whatever its project.
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<PipeSegment> findPipeSegmentsForLoggerConnection(int loggerConnectionId) {
        try {
            // The connection-entry table is filtered first. The join below keeps only segments
            // referenced by entries of this logger connection.
            QueryBuilder<LoggerConnectionEntry, Integer> connectionQueryBuilder = this.getHelper().getLoggerConnectionEntryDao().queryBuilder();
            Where<LoggerConnectionEntry, Integer> connectionWhere = connectionQueryBuilder.where();
            connectionWhere.eq("loggerConnection_id", loggerConnectionId);

            // Also order by position of pipe segment in logger connection
            connectionQueryBuilder.orderBy("segmentNo", true);

            // The join carries the entry builder's ordering over to the segments. Example: entries
            // with segmentNo 2, 0 and 1 yield their segments in the order 0, 1, 2. A segment
            // referenced by two entries comes back twice.
            QueryBuilder<PipeSegment, Integer> segmentQueryBuilder = queryBuilder();
            PreparedQuery<PipeSegment> query = segmentQueryBuilder
                    .join(connectionQueryBuilder)
                    .prepare();

            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<PipeSegment> findPipeSegmentsForNodes(List<Integer> pipeNodeIds, Integer pipeLayerId) {
        try {
            QueryBuilder<PipeSegment, Integer> builder = queryBuilder();
            builder.distinct();
            // A segment qualifies when either end, node1 or node2, is among pipeNodeIds, so one
            // node id can pull in all segments that meet at that node.
            Where<PipeSegment, Integer> where = builder.where();
            where.or(
                    where.in("node1_id", pipeNodeIds),
                    where.in("node2_id", pipeNodeIds)
            );
            // With a layer id, the OR clause above is combined with the layer test. Null keeps
            // segments of every layer.
            if(pipeLayerId != null) {
                where.and(where, where.eq("pipeLayer_id", pipeLayerId));
            }
            PreparedQuery<PipeSegment> query = builder.prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<PipeSegment> findPipeSegmentsForProject(int projectId, Long offset, Long limit) {
        try {
            QueryBuilder<PipeSegment, Integer> sectionQueryBuilder = queryBuilder();
            // Paging is applied after the project filter. A null limit or offset leaves that bound
            // off, so both null returns all of the project's segments. Example: offset 100 with
            // limit 50 yields rows 101 to 150 in database order, since no ORDER BY is set.
            PreparedQuery<PipeSegment> query =
                    sectionQueryBuilder
                            .limit(limit)
                            .offset(offset)
                            .where()
                            .eq("project_id", projectId)
                            .prepare()
                    ;

            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    public List<PipeSegment> findPipeSegmentsForProjectAndRect(int projectId, GeoBounds viewport) {
        try {
            // The node rectangle is half-open. South and west are inclusive and north and east are
            // exclusive, so a node on the edge shared by two adjacent viewports falls into only
            // one of them. A viewport with west greater than east matches no nodes here.
            QueryBuilder<PipeNode, Integer> nodeQueryBuilder = this.getHelper().getPipeNodeDao().queryBuilder();
            Where<PipeNode, Integer> nodeWhere = nodeQueryBuilder.where();
            nodeWhere.ge("latitude", viewport.getSouth())
                    .and().ge("longitude", viewport.getWest())
                    .and().lt("latitude", viewport.getNorth())
                    .and().lt("longitude", viewport.getEast());

            QueryBuilder<PipeSegment, Integer> sectionQueryBuilder = queryBuilder();
            // The join keeps segments whose linked node row passes the rectangle filter, and the
            // project filter is applied to the segment table.
            PreparedQuery<PipeSegment> query =
                    sectionQueryBuilder
                            .join(nodeQueryBuilder)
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

    @Override
    public PipeSegment findPipeSegmentForUuid(int projectId, String uuidString) {
        // The UUID is parsed outside the try block, so a malformed string throws
        // IllegalArgumentException straight to the caller without the error log.
        final UUID uuid = UUID.fromString(uuidString);
        try {
            Where<PipeSegment, Integer> where = queryBuilder().where();
            // The UUID is stored as two long columns, so both halves and the project must all
            // match. Only the first matching row is returned.
            PreparedQuery<PipeSegment> query = where
                    .eq("project_id", projectId)
                    .and().eq("uuidLsb", uuid.getLeastSignificantBits())
                    .and().eq("uuidMsb", uuid.getMostSignificantBits())
                    .prepare();
            log.debug("Executing query: {}", query.getStatement());
            return queryForFirst(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }
}
