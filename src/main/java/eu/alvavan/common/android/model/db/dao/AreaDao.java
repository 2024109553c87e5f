/*
 * ORMLite DAO for Area with Integer ids, adding project-scoped lookups of all areas or one by id
 * or name.
 */
package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.Area;

import java.util.List;

public interface AreaDao extends Dao<Area, Integer>
{
    List<Area> findAreasForProject(int projectId);

    Area findAreaForProjectAndID(int projectId, int areaId);

    Area findAreaForProjectAndName(int projectId, String name);
}
