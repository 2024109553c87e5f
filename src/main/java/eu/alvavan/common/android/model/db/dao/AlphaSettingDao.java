/*
 * Extends ORMLite's Integer-keyed Dao with AlphaSetting queries scoped to one alpha deployment id.
 */
package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.AlphaSetting;

import java.util.Collection;
import java.util.List;

public interface AlphaSettingDao extends Dao<AlphaSetting, Integer> {
    AlphaSetting findSetting(int alphaDeploymentId, String name);

    /**
     * Settings to remove are named by a collection of setting names, matching the name used by
     * findSetting.
     */
    void deleteSettings(int alphaDeploymentId, Collection<String> settingsToDelete);

    List<AlphaSetting> findSettings(int alphaDeploymentId);
}
