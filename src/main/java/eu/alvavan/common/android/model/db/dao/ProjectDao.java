package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.Project;

/**
 * Provides access to the {@link Project} database-model.
 */
public interface ProjectDao extends Dao<Project, Integer> {

    /**
     * Retrieve a Project for a given name
     *
     * @param name The name
     * @return the Project or null
     */
    Project findProjectForName(String name);

    /**
     * Retrieve a Project for a given ZS-Net-Id.
     *
     * @param projectId ZS-Net-Id
     * @return the Project or null
     */
    Project findProjectForZSNetId(int projectId);

}
