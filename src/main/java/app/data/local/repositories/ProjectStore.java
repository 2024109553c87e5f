/*
 * Reads and writes project rows, their stored settings, and the measurement date spans of an area
 * or project, each through the DAOs of ProjectState's database. Settings are loaded into a
 * CacheStore through ProjectSettingAdapter and saved back according to the state of each entry in
 * that store.
 */
package app.data.local.repositories;

import androidx.annotation.NonNull;

import app.cache.store.CacheEntry;
import app.cache.store.CacheStore;
import app.core.ProjectState;
import app.data.local.settings.ProjectSettingAdapter;
import app.device.model.OperatingType;
import app.schedule.source.ValueSource;

import eu.alvavan.common.android.model.db.Project;
import eu.alvavan.common.android.model.db.ProjectSetting;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO class for projects and their settings.
 *
 */
public class ProjectStore implements ValueSource<Date> {

  @Override
  public Date[] findAreaDateRange(int areaId) {
    // Builds [earliest, latest] measurement dates for the area. It returns null only when both are
    // missing, so one end of the returned array may still be null.
    Date[] dates = new Date[]{
            ProjectState.getDatabase().getDb().getMeasurementDao()
                    .findMinMeasurementDateForArea(areaId),
            ProjectState.getDatabase().getDb().getMeasurementDao()
                    .findMaxMeasurementDateForArea(areaId)
    };
    if (dates[0] == null && dates[1] == null) {
      return null;
    }
    else {
      return dates;
    }
  }

  @Override
  public Date[] findProjectDateRange(int projectId) {
    // Follows the same rule as findAreaDateRange, applied to a project.
    Date[] dates = new Date[]{
            ProjectState.getDatabase().getDb().getMeasurementDao()
                    .findMinMeasurementDateForProject(projectId),
            ProjectState.getDatabase().getDb().getMeasurementDao()
                    .findMaxMeasurementDateForProject(projectId)
    };
    if (dates[0] == null && dates[1] == null) {
      return null;
    }
    else {
      return dates;
    }
  }

  @NonNull
  @Override
  public CacheStore loadProjectSettings(int projectId) {
    List<ProjectSetting> rawSettings = ProjectState.getDatabase().getDb()
                                               .getProjectSettingDao()
                                               .findSettings(projectId);
    // The adapter turns the raw setting rows into a CacheStore.
    return new ProjectSettingAdapter().addAll(rawSettings).build();
  }

  @Override
  public void saveProjectSettings(int projectId, @NonNull CacheStore cacheStore) {
    Project proj = ProjectState.getDatabase().getDb().getProjectDao().queryForId(
            projectId);
    List<CacheEntry> entries = cacheStore.getAllEntries();

    // delete all entries that are not clean (and recreate new and dirty ones)
    ArrayList<String> deletes = new ArrayList<>();
    for (CacheEntry ce : entries) {
      // Every state other than CLEAN is deleted, but only NEW and DIRTY are inserted again below,
      // so an entry in any other state is removed from the table. Example: a CLEAN, b DIRTY and c
      // NEW deletes b and c, then inserts b and c again; a is untouched.
      if (ce.getState() != CacheEntry.EntryState.CLEAN) {
        deletes.add(ce.getKey());
      }
    }
    // Deletion runs before the inserts, so a DIRTY key's old row is removed before its new row is
    // created.
    ProjectState.getDatabase().getDb().getProjectSettingDao().deleteSettings(projectId, deletes);

    // add changed entries to settings table
    for (CacheEntry ce : entries) {
      if (ce.getState() == CacheEntry.EntryState.NEW
          || ce.getState() == CacheEntry.EntryState.DIRTY) {
        ProjectSetting ps = new ProjectSetting();
        ps.setProject(proj);
        ps.setProperty(ce.getKey());
        ps.setSerializedValue(ce.getSerializedValue());
        ps.setValueClass(ce.getValueType());
        ProjectState.getDatabase().getDb().getProjectSettingDao().create(ps);
      }
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public <X> X getProjectSetting(int projectId, @NonNull String settingName) {
    ProjectSetting projectSetting = ProjectState.getDatabase().getDb()
                                            .getProjectSettingDao()
                                            .findSetting(projectId, settingName);
    // Returns null for a missing setting. The cast is unchecked, so a mismatched X only fails
    // where the caller uses the value as X.
    return projectSetting == null
           ? null
           : (X) projectSetting.getValue();
  }

  @NonNull
  @Override
  public Project createProject(@NonNull String name, @NonNull OperatingType operatingType) {
    Project project = new Project(name, operatingType);
    // The project is inserted at once, so the returned object is already stored.
    ProjectState.getDatabase().getDb().getProjectDao().create(project);
    return project;
  }

  @Override
  public Project findProject(int projectId) {
    return ProjectState.getDatabase().getDb().getProjectDao().queryForId(projectId);
  }

  @Override
  public Project findProjectByName(@NonNull String name) {
    return ProjectState.getDatabase().getDb().getProjectDao().findProjectForName(name);
  }

}
