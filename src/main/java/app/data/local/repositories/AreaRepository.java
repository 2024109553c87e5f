/*
 * Reads and writes areas through the area and project DAOs of the shared project database. Each
 * lookup returns whatever its DAO query yields, including by project and id or by project and
 * name.
 */
package app.data.local.repositories;

import androidx.annotation.NonNull;

import app.core.ProjectState;
import app.deployment.Named;
import app.schedule.source.ItemSource;

import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.Project;

import java.util.List;

public class AreaRepository implements ItemSource {

    @Override
    @NonNull
    public List<Area> findAreasForProject(int theProjectId) {
        return ProjectState.getDatabase().getDb().getAreaDao().findAreasForProject(theProjectId);
    }

    @Override
    public void updateArea(@NonNull Named name) {
        // Only Area instances may be passed; any other Named fails the cast with a
        // ClassCastException.
        ProjectState.getDatabase().getDb().getAreaDao().update((Area) name);
    }

    @Override
    @NonNull
    public Area createArea(int theProjectId, @NonNull String theAreaName) {
        // The owning project is loaded by id and linked to the new area, so theProjectId must
        // refer to a stored project.
        Project p = ProjectState.getDatabase().getDb().getProjectDao().queryForId(theProjectId);
        Area a = new Area(theAreaName, p);
        // The area is persisted before it is returned, so the caller receives the stored object
        // rather than a detached copy.
        ProjectState.getDatabase().getDb().getAreaDao().create(a);
        return a;
    }

    @Override
    public Area getAreaById(int theAreaId) {
        return ProjectState.getDatabase().getDb().getAreaDao().queryForId(theAreaId);
    }

    @Override
    public Area findAreaByProjectAndId(int theProjectId, int theAreaId) {
        return ProjectState.getDatabase().getDb().getAreaDao().findAreaForProjectAndID(theProjectId, theAreaId);
    }

    @Override
    public Area findAreaByProjectAndName(int theProjectId, @NonNull String theAreaName) {
        return ProjectState.getDatabase().getDb().getAreaDao().findAreaForProjectAndName(theProjectId, theAreaName);
    }
}
