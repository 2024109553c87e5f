package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.PipeLayer;

import java.util.List;

/**
 * <p>
 * The Data Access Object for pipe layers.
 * </p>
 *
 * <p>
 * This Data Access Object provides the following methods:
 *
 * <ul>
 *     <li>
 *         {@link #findPipeLayerForProjectAndName(int, String)} ...
 *         returns a pipe layer for the given project and name;
 *     </li>
 *     <li>
 *         {@link #findPipeLayersForProject(int)} ...
 *         returns all pipe layers for the given project;
 *     </li>
 *     <li>
 *         the default methods contained in {@link Dao}
 *     </li>
 * </ul>
 * </p>
 */
public interface PipeLayerDao extends Dao<PipeLayer, Integer> {
    /**
     * Searches a layer with the given project id and layer name and returns the matching layer.
     *
     * @param projectId The id of the project for which the layer shall be returned.
     * @param name The name of the layer which shall be returned.
     * @return The pipe layer for the given project and name.
     */
    PipeLayer findPipeLayerForProjectAndName(int projectId, String name);

    /**
     * Returns all layers that belong to a project.
     * @param projectId The id of the project for which all layers shall be returned.
     * @return All layers of the given project.
     */
    List<PipeLayer> findPipeLayersForProject(int projectId);
}
