package eu.alvavan.common.android.model.db.dao;

import melbetix.pipe.PipeSegment2;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.PipeSegment;

import java.util.List;

/**
 * Specific Database-Access for PipeSegment
 */
public interface PipeSegmentDao extends Dao<PipeSegment, Integer> {

    /**
     * Find the PipeSegments for the specified LoggerConnection.
     *
     * @param connId The id of the LoggerConnection
     * @return The list of {@link PipeSegment} for this LoggerConnection
     */
    List<PipeSegment> findPipeSegmentsForLoggerConnection(int connId);

    /**
     * Retrieve a list of PipeSegments that represent Pipes that were
     * manually drawn for a specified Project.
     *
     * @param projectId The id of the Project whose Pipes should be retrieved.
     * @return The list of PipeSegments
     */
    List<PipeSegment> findManuallyDrawnPipeSegmentsForProject(int projectId);

    /**
     * Retrieve a list of PipeSegments that represent Pipes that are part of
     * the specified Project.
     *
     * @param projectId    The id of the Project whose Pipes should be retrieved.
     * @param minTimestamp min dateTime (optional)
     * @param maxTimestamp max dateTime (optional)
     * @return The list of PipeSegments
     */
    List<PipeSegment> findPipeSegmentsForProject(int projectId, Long minTimestamp, Long maxTimestamp);

    /**
     * Retrieve a list of PipeSegments that represent Pipes of the specified PipeLayer.
     *
     * @param pipeLayerId id of the PipeLayer
     * @return list of PipeSegments
     */
    List<PipeSegment> findPipeSegmentsForLayer(int pipeLayerId);

    /**
     * Retrieve a single PipeSegment that represents a Pipe of the specified PipeLayer.
     *
     * @param pipeLayerId id of the PipeLayer
     * @return PipeSegment
     */
    PipeSegment findOnePipeSegmentsForLayer(int pipeLayerId);

    /**
     * Retrieves a list of PipeSegments that connect the specified nodes.
     *
     * @param nodeIds       list of interconnected node-ids
     * @param inputSourceId id of the input source
     * @return the corresponding PipeSegments
     */
    List<PipeSegment> findPipeSegmentsForNodes(List<Integer> nodeIds, Integer inputSourceId);

    /**
     * Retrieve a single PipeSegment of the specified Project identified by the specified pipeId.
     *
     * @param projectId id of the Project
     * @param pipeId    id of the pipe
     * @return the matching PipeSegment
     */
    PipeSegment2 findPipeSegmentForUuid(int projectId, String pipeId);

    /**
     * Delete the PipeSegments of the specified Project originating from the specified input source that
     * have not been modified.
     *
     * @param projectId   id of the Project whose unmodified PipeSegments should be deleted.
     * @param inputSource input source whose unmodified PipeSegments should be deleted
     * @return the number of deleted PipeSegments
     */
    int deleteUnmodifiedPipesForProjectAndInputSource(int projectId, String inputSource);

    @Override
    void notifyChanges();

    /**
     * Delete the PipeSegments of the specified Project originating from the specified PipeLayer that
     * have not been modified.
     *
     * @param projectId id of the Project whose unmodified PipeSegments of the specified PipeLayer should be
     *                  deleted.
     * @param inputSrc  id of the PipeLayer whose unmodified PipeSegments should be deleted
     * @return the number of deleted PipeSegments
     */
    int deleteUnmodifiedPipesForProjectAndPipeLayer(int projectId, int inputSrc);

    /**
     * Delete the PipeSegments of the specified Project originating from the specified PipeLayer.
     *
     * @param projectId id of the Project whose PipeSegments of the specified PipeLayer should be deleted.
     * @param inputSrc  id of the PipeLayer whose PipeSegments should be deleted
     * @return the number of deleted PipeSegments
     */
    public int deletePipesForProjectAndPipeLayer(int projectId, int inputSrc);

}
