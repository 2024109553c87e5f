package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.AppSetting;

import java.util.Collection;
import java.util.List;

/**
 * ORMLite DAO for AppSetting with Integer ids. It adds name-based and project-based lookups and
 * deletes to the inherited CRUD methods.
 */
public interface AppSettingDao extends Dao<AppSetting, Integer>
{

    AppSetting findSetting(String name);

    List<AppSetting> findSettings();

    List<AppSetting> findSettings(Collection<String> names);

    List<AppSetting> findSettingsFor(String projectId);

    void deleteSettings();

    void deleteSettings(Collection<String> names);
}
