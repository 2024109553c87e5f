package eu.alvavan.common.android.model.db.dao;

import geo.model.GeoBounds;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.PipeNode;

import java.util.List;

/**
 * <p>
 * The Data Access Object for pipe nodes.
 * </p>
 *
 * <p>
 * This Data Access Object provides the following methods:
 *
 * <ul>
 *     <li>
 *         {@link #findPipeNodeIdsForProjectInGeoRect(int, GeoBounds, Integer)} ...
 *         returns a list of pipe nodes belonging to the given project and located within the given
 *         boundaries;
 *     </li>
 *     <li>
 *         {@link #findPipeNodesForLayer(int)} ... returns a list of pipe nodes belonging to
 *         the given layer;
 *     </li>
 *     <li>
 *         {@link #findPipeNodesForProject(int)} ... returns a list of pipe nodes belonging to
 *         the given project;
 *     </li>
 *     <li>
 *         {@link #deletePipeNodesForProject(int)} ... deletes all pipe nodes for the given project;
 *     </li>
 *     <li>
 *         the default methods contained in {@link Dao}
 *     </li>
 * </ul>
 * </p>
 */
public interface PipeNodeDao extends Dao<PipeNode, Integer> {

    /**
     * Returns a list of pipe nodes belonging to the given project and located within the given
     * boundaries.
     *
     * @param projectId      The id of the project.
     * @param bounds         The boundaries in which to search for pipe nodes.
     * @param excludedLayerId The id of a layer; may be {@code null}.
     * @return The matching pipe nodes.
     */
    List<PipeNode> findPipeNodeIdsForProjectInGeoRect(int projectId, GeoBounds bounds, Integer excludedLayerId);

    /**
     * Returns all pipe nodes for a given layer.
     *
     * @param layerId The id of the layer.
     * @return All pipe nodes for the layer.
     */
    List<PipeNode> findPipeNodesForLayer(int layerId);

    /**
     * Returns all pipe nodes for the given project.
     *
     * @param projectId The id of the project.
     * @return All pipe nodes for the project.
     */
    List<PipeNode> findPipeNodesForProject(int projectId);

    /**
     * Deletes all pipe nodes for the given project.
     *
     * @param projectId The id of the project.
     * @return The number of deleted pipe nodes.
     */
    int deletePipeNodesForProject(int projectId);
}
