package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.ProjectSetting;

import java.util.Collection;
import java.util.List;

/**
 * Provides access to the {@link ProjectSetting} database-model.
 */
public interface ProjectSettingDao extends Dao<ProjectSetting, Integer> {

    /**
     * Find all Settings for specified Project.
     *
     * @param projectId id of project
     * @return settings
     */
    List<ProjectSetting> findSettings(int projectId);

    /**
     * Find specified setting for a project.
     *
     * @param projectId  id of project
     * @param settingKey setting to retrieve
     * @return settings
     */
    ProjectSetting findSetting(int projectId, String settingKey);

    /**
     * Find specified settings for a project.
     *
     * @param projectId  id of project
     * @param settingKey settings to retrieve
     * @return settings
     */
    List<ProjectSetting> findSettings(int projectId, Collection<String> settingKey);

    /**
     * Find specified setting for a project.
     *
     * @param projectId  id of project
     * @param settingKey setting to retrieve
     * @return settings
     */
    List<ProjectSetting> findSettingsFor(int projectId, String settingKey);

    /**
     * Delete all settings for a project.
     *
     * @param projectId id of project
     */
    void deleteSettings(int projectId);

    /**
     * Delete specified settings for a project.
     *
     * @param projectId           id of project
     * @param settingKeysToDelete settings to delete
     */
    void deleteSettings(int projectId, Collection<String> settingKeysToDelete);

}
