/*
 * Keeps the app-wide selection of project, area, measurement day and correlation in one instance.
 * init builds that instance, opens the database and takes each schedule source from a single
 * ScheduleProvider. The selection setters change fields under the object's lock and set the dirty
 * flag. Then, outside the lock, they hand the new selection to the registered EventStore tasks.
 * saveSelection writes a dirty selection into the project settings of the value source. Background
 * work reports through the notify methods, which drop events for any other project id and post
 * listener calls to the main looper.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import app.schedule.source.SourceWithTimeZone;
import app.schedule.source.SourceWithDates;
import app.schedule.source.DateSource;
import app.schedule.source.SourceWithCells;
import app.schedule.source.SourceWithRanges;
import app.schedule.source.SourceWithAlarms;
import app.schedule.source.ViewSource;
import app.schedule.source.ValueSource;
import app.schedule.source.SourceWithLinks;
import app.schedule.source.SourceWithGroups;
import app.schedule.source.SourceWithSlots;
import app.schedule.source.ItemSource;
import app.schedule.source.SourceWithTimes;
import app.schedule.source.GridSource;
import app.schedule.source.CellSource;
import app.schedule.ScheduleProvider;
import app.deployment.Deployment;
import app.deployment.device.DeviceDeployment;
import app.deployment.logger.LoggerDeployment2;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.measurement.signal.Measurement2;
import app.cache.store.CacheEntry;
import app.cache.store.CacheStore;
import app.data.local.LocalStorageFactory;
import app.device.model.Identifiable;
import app.device.model.OperatingType;
import melbetix.pipe.PipeSegment2;
import app.axis.DateUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.helper.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.mapsforge.core.model.MapPosition;

/**
 * Only init creates an instance, since the constructor is private; the selection setters
 * synchronize on it.
 */
public class ProjectState {
    private static ProjectState instance;
    protected static final Logger log = LoggerFactory.getLogger(ProjectState.class);

    /**
     * Set by selectCorrelation and cleared whenever the day, area or project changes;
     * saveSelection does not write it to the settings.
     */
    private SignalPairCorrelation mSelectedCorrelation;
    /**
     * Written fully qualified because the imported Measurement2 is a different type; saveSelection
     * stores its id, and each change of day, area, project or correlation resets it to null.
     */
    private app.deployment.device.Measurement2<?> mSelectedMeasurement;

    // user defined selection
    private DeviceDeployment mSelectedDeployment;
    // user defined project id
    private Integer projectId;
    /**
     * Written to shared preferences under "clientmodel.selected.project" by applyProject;
     * loadSelectedProject reads it back to restore the project.
     */
    private String projectName;

    /**
     * Null stands for the whole project; when set, it is also appended to "proj.selected.date" to
     * form that area's own date key.
     */
    private String areaName;
    /**
     * Kept in step with areaName; null whenever no area is chosen or the stored area no longer
     * exists in the project.
     */
    private Integer areaId;

    /** user defined measurement date. This is the start of the day of selectedDate. */
    private Date measStart;
    /** user defined exact date and time within the day. */
    private Date selectedDate;

    /** user defined last selected map position for view.*/
    private MapPosition mapPosition;
    /**
     * Replaced by setDescriptors and handed out as is by getDescriptors.
     */
    private List<PipeSegment2<?>> descriptors;
    /** indicates if the project is operated over NB-IoT */
    private boolean nbIot;
    /**
     * Set by changes to day, area or correlation and cleared by saveSelection, which writes
     * nothing while it is false.
     */
    private boolean dirty = false;


    /**
     * Copied into an array under the list's own lock before the tasks are called, so a task that
     * adds or removes itself during a call does not disturb the loop.
     */
    private final List<EventStore> correlationTasks = Collections.synchronizedList(new ArrayList<EventStore>());
    /**
     * Same snapshot rule as the tasks; the snapshot is taken when a notify method is called, not
     * when the posted callback runs.
     */
    private final List<ProjectListener> projectListeners = Collections.synchronizedList(new ArrayList<ProjectListener>());

    private SharedPreferences preferences;
    /**
     * Set once in init; each store field below is obtained from it there.
     */
    private ScheduleProvider<Date,Date,Date> scheduleProvider;

    private ValueSource<Date> valueSource;
    private ItemSource itemSource;
    private SourceWithAlarms<Date, Date> rangeSource;
    private SourceWithTimes<Date> timesSource;
    private SourceWithSlots<Date, Date> slotSource;
    private GridSource<Date,Date> gridSource;
    private SourceWithCells<?, Date, Date,Date> sourceWithCells;
    private SourceWithTimeZone<?, Date, Date> mLocationSource;
    private SourceWithLinks<?, Date, Date,Date> linkSource;
    private ViewSource<Date> viewSource;
    private SourceWithRanges<Date,Date,Date> rangeSource1;
    private SourceWithDates<Date, Date> sourceWithDates;
    private SourceWithGroups<Date, Date> sourceWithGroups;
    private DateSource<Date> dateSource;
    private CellSource<Date> cellSource;

    private ProjectState() {}

    /**
     * Returns at once if an instance exists, so later calls with another context change nothing,
     * and a null context throws only on the first call. Database and preferences are set up before
     * any source is fetched.
     */
    public static void init(Context context) {
        if (instance != null) {
            return;
        }
        if (context == null) {
            throw new IllegalArgumentException();
        }
        instance = null;
        ProjectState instance = new ProjectState();
        DatabaseManager.init(context);
        instance.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // set up local storage
        ScheduleProvider.setRegistry(new LocalStorageFactory());
        instance.scheduleProvider = ScheduleProvider.forDefaultZone();
        instance.valueSource =  instance.scheduleProvider.getValues();
        instance.itemSource = instance.scheduleProvider.getSettings();
        instance.rangeSource = instance.scheduleProvider.getAlarms();
        instance.timesSource = instance.scheduleProvider.getColumnAdapter();
        instance.slotSource = instance.scheduleProvider.getSlots();
        instance.sourceWithCells = instance.scheduleProvider.getCells();
        instance.mLocationSource = instance.scheduleProvider.getAdapter();
        instance.linkSource =  instance.scheduleProvider.getLinks();
        instance.gridSource = instance.scheduleProvider.getFilter();
        instance.viewSource = instance.scheduleProvider.getViews();
        instance.rangeSource1 = instance.scheduleProvider.getRanges();
        instance.sourceWithDates = instance.scheduleProvider.getRowAdapter() ;
        instance.sourceWithGroups = instance.scheduleProvider.getGroups();
        instance.dateSource = instance.scheduleProvider.getSortOrder();
        instance.cellSource = instance.scheduleProvider.getDataSource();
        // The field is assigned only after all sources are fetched, so getInstance returns null
        // until init has completed.
        ProjectState.instance = instance;
    }



    /**
     * Hands out the provider itself; CorrelationTask builds its CorrelationSettings from it.
     */
    public ScheduleProvider<Date,Date,Date> getCorrelationFactory() {
        return scheduleProvider;
    }

    /**
     * Returns true only when the selection changed. A null argument changes nothing and returns
     * false. So does an instant equal to selectedDate whose day start equals measStart. Otherwise
     * measStart takes the start of that day and selectedDate takes the exact instant, so picking
     * 14:30 stores 00:00 of that day and 14:30. The only caller holds the lock.
     */
    private boolean setMeasStartTime(@Nullable Date aMeasStart) {
        if (aMeasStart == null) {
            return false;
        }
        Date myMeasStartDay = DateUtil.startOfDay(aMeasStart);
        if (selectedDate != null && aMeasStart.equals(selectedDate) &&
                measStart != null && myMeasStartDay.equals(measStart)) {
            return false;
        }
        dirty = true;
        measStart = myMeasStartDay;
        selectedDate = aMeasStart;

        // Deployment, measurement and correlation belong to the old time, so they are dropped.
        mSelectedDeployment = null;
        mSelectedMeasurement = null;
        mSelectedCorrelation = null;
        // Formatted in the default locale and time zone, only for the log line.
        String msg = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.getDefault()).format(selectedDate);
        log.info("Set meas start time [{}] in project [{}] area [{}]", msg, projectName, areaName);
        return true;
    }

    /**
     * Loads a project's identity and its stored area and day, but leaves dirty and the deployment,
     * measurement and correlation selection as they are; setProject clears those first. A stored
     * area that the project no longer has is marked deleted in the loaded settings, and the whole
     * project is used instead.
     */
    private synchronized void applyProject(Deployment project) {
        projectName = project.getName();
        projectId = project.getId();
        nbIot = project.getOperatingType() == OperatingType.NBIOT;

        // read and set area and measStart
        saveString(preferences, "clientmodel.selected.project", projectName);
        // The same settings object is passed to resolveDate, so the date keys come from this load.
        CacheStore cs = valueSource.loadProjectSettings(projectId);
        CacheEntry entry = cs.getEntry("proj.selected.area");
        if (entry != null) {
            areaName = (String) entry.getValue();
            // Cleared before the lookup so a failed lookup leaves no id from an earlier project.
            areaId = null;
            if (areaName != null && areaName.length() > 0) {
                Identifiable area = itemSource.findAreaByProjectAndName(projectId, areaName);
                if (area != null) {
                    areaId = area.getId();
                } else {
                    log.error("Area [{}] not in project: resetting area pref", areaName);
                    cs.markDeleted("proj.selected.area");
                    areaName = null;
                }
            } else {
                // An empty stored name counts as no area.
                areaName = null;
            }
        } else {
            areaName = null;
            areaId = null;
        }
        measStart = resolveDate(areaId, areaName, projectId, cs);
        // With selectedDate null, findSoundSignal looks up by the whole day in measStart.
        selectedDate = null; // hard-code to day
        final String msg = measStart == null ? null : measStart.toString();
        log.info("Set project [{}] area [{}] date [{}]", projectName, areaName, msg);
    }

    /**
     * apply stores the value in memory at once and writes it to disk in the background.
     */
    private static void saveString(SharedPreferences preferences, String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Picks the day to show. It returns today's start when the area or project has no complete
     * date range. It returns the range end when no date is stored or the stored date lies outside
     * the range, and returns the stored date when it lies within the range, both ends included.
     * With an area, the key is "proj.selected.date" followed directly by the area name. Example: a
     * range from day 1 to day 10 with day 12 stored gives day 10, and with day 4 stored gives day
     * 4.
     */
    private Date resolveDate(Integer areaId, String areaName, Integer projectId, CacheStore cs) {
        Date[] range;
        CacheEntry entry;
        if (areaId != null) {
            range = valueSource.findAreaDateRange(areaId);
            entry = cs.getEntry("proj.selected.date" + areaName);
        }
        else {
            range = valueSource.findProjectDateRange(projectId);
            entry = cs.getEntry("proj.selected.date");
        }
        if (range == null || range[0] == null || range[1] == null) {
            return DateUtil.startOfDay(new Date()); // default
        }
        if (entry == null) {
            return range[1];
        }
        final Date result = (Date) entry.getValue();
        if (result == null) {
            return range[1];
        }
        if ((result.equals(range[0]) || result.after(range[0])) &&
                (result.equals(range[1]) || result.before(range[1])))  {
            return (Date) entry.getValue();
        }
        return range[1];
    }

    /**
     * Tasks are copied under the list lock and called outside it, each with the current
     * deployment, measurement and correlation.
     */
    private void notifyCorrelationSelected() {
        EventStore[] tasks = null;
        synchronized (correlationTasks) {
            if (correlationTasks.size() > 0) {
                tasks = correlationTasks.toArray(new EventStore[correlationTasks.size()]);
            }
        }
        if (tasks != null) {
            for (EventStore t: tasks) {
                t.attach(mSelectedDeployment, mSelectedMeasurement, mSelectedCorrelation);
            }
        }
    }
    /**
     * Called after a project, area or day change once the lock on this object is released, so
     * tasks can call the synchronized getters without waiting on the notifier.
     */
    private void notifyDateChanged() {
        EventStore[] tasks = null;
        synchronized (correlationTasks) {
            if (correlationTasks.size() > 0) {
                tasks = correlationTasks.toArray(new EventStore[correlationTasks.size()]);
            }
        }
        if (tasks != null) {
            for (EventStore t : tasks) {
                t.addNote(projectName, areaName, measStart);
            }
        }
    }


    /**
     * Logs and returns null when the database was not initialised, so callers that dereference the
     * result need init to have run.
     */
    public static DatabaseManager getDatabase() {
        DatabaseManager db = DatabaseManager.getInstance();
        if (db == null) {
            log.error("Call DB init() first");
        }
        return db;
    }


    /**
     * Returns null until init has run.
     */
    public static ProjectState getInstance() {
        if (instance == null) {
            log.error("Call init() first");
        }
        return instance;
    }

    private static String getString(SharedPreferences preferences, String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Returns null rather than an empty array when no listener is registered; the notify runnables
     * check for that.
     */
    private ProjectListener[] getProjectListeners() {
        ProjectListener[] l = null;
        synchronized (projectListeners) {
            if (projectListeners.size() > 0) {
                l = projectListeners.toArray(new ProjectListener[projectListeners.size()]);
            }
        }
        return l;
    }

    /**
     * Current deployments of the selected area, or of the whole project when no area is chosen;
     * the cast to the logger type is unchecked.
     */
    public List<? extends LoggerDeployment2> getSignalList() {
        if (areaId != null) {
            return (List<? extends LoggerDeployment2>) sourceWithCells.findCurrentDeploymentsForArea(areaId);
        }
       return (List<? extends LoggerDeployment2>) sourceWithCells.findCurrentDeploymentsForProject(projectId);
    }

    /**
     * @return a sound signal object associated with the given loggerDeploymentId - for a matching date.
     */
    public Measurement2<Date, Date> findSoundSignal(final int loggerDeploymentId) {
        if (measStart == null) {
            return null;
        }
        if (selectedDate != null) {
           return rangeSource1.getMeasurementInTimeSlot(loggerDeploymentId, selectedDate, new Date(selectedDate.getTime() + 1));
        } else {
            return rangeSource1.getMeasurementAtDate(loggerDeploymentId, measStart);
        }
    }

    /**
     * Loads the stored project or, if there is none, the project named by the given provider.
     */
    public void ensureProject(ProjectNameProvider nameProvider) {
        // loadSelectedProject already applies the stored project when found; only otherwise is the
        // name from the provider looked up and applied.
        if (loadSelectedProject() == null) {
            log.error("Creating a default project to update CL");
            String projName = nameProvider.getName();
            Deployment<Date> project = getInstance().valueSource.findProjectByName(projName);
            getInstance().applyProject(project);
        }
    }

    public Deployment loadSelectedProject() {
        // A missing or empty stored name returns null before any project lookup.
        String prName = getString(getInstance().preferences, "clientmodel.selected.project", null);
        if (prName == null || prName.isEmpty()) {
            log.error("StoredProjectName is null");
            return null;
        }
        Deployment<Date> project = getInstance().valueSource.findProjectByName(prName);
        if (project == null) {
            return null;
        }

        // Applying rewrites the same preference and reloads the stored area and day.
        getInstance().applyProject(project);
        return project;
    }


    /**
     * Get a named setting for the current project
     */
    public <X> X getSetting(String key) {
        // Returns null while no project is selected; the result type X is whatever the caller
        // expects, unchecked.
        if (projectId == null) return null;
        return valueSource.getProjectSetting(projectId, key);
    }

    /**
     * Notify listeners on the UI thread
     */
    public void notifyStatus(final int id, final String message) {
        // Events for any project other than the current one are dropped. The listener array is
        // taken now, so a listener added before the posted runnable runs misses this event.
        if (id != projectId) return;
        final ProjectListener[] l = getProjectListeners();
        Runnable r = () -> {
            if (l != null) {
                for (ProjectListener r1 : l) {
                    r1.onStatus(id, message);
                }
            }
        };
        // Posting to the main looper makes the calls run later on the UI thread, after this method
        // has returned.
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Notify listeners on the UI thread
     */
    public void notifyTaskFinished(final int id) {
        if (id != projectId) return;
        final ProjectListener[] l = getProjectListeners();
        Runnable r = () -> {
            if (l != null) {
                for (ProjectListener r1 : l) {
                    r1.onTaskFinished(id);
                }
            }
        };
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Same delivery as notifyStatus; CorrelationTask passes a correlation id as the progress
     * value.
     */
    public void notifyProgress(final int id, final int progress) {
        if (id != projectId) return;
        final ProjectListener[] l = getProjectListeners();
        Runnable r = () -> {
            if (l != null) {
                for (ProjectListener r1 : l) {
                    r1.onProgress(id, progress);
                }
            }
        };
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Same delivery as notifyStatus, carrying the correlation id and its leak score.
     */
    public void notifyScore(final int id, final int corrId, final Double leakScore) {
        if (id != projectId) return;
        final ProjectListener[] l = getProjectListeners();
        Runnable r = () -> {
            if (l != null) {
                for (ProjectListener r1 : l) {
                    r1.onScore(id, corrId, leakScore);
                }
            }
        };
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Takes effect for the next snapshot; runnables already posted still call this listener.
     */
    public void removeListener(ProjectListener listener) {
        projectListeners.remove(listener);
    }

    /**
     * A removed task is skipped by later notifications, but one already in a snapshot is still
     * called.
     */
    public void removeTask(EventStore task) {
        correlationTasks.remove(task);
    }

    /**
     * Saves the current selection in the project settings
     */
    public synchronized void saveSelection() {
        if (!dirty) return;
        if (projectId == null || projectName == null || projectName.length() == 0) return;
        CacheStore cs = getProjectStore().loadProjectSettings(projectId);
        if (areaName != null) {
            cs.put("proj.selected.area", areaName);
            if (measStart != null) {
                cs.put("proj.selected.date" + areaName, measStart);
            }
        }
        else {
            cs.markDeleted("proj.selected.area");
        }
        if (measStart != null) {
            cs.put("proj.selected.date", measStart);
        }
        if (mSelectedDeployment != null) {
            cs.put("proj.selected.loggerdeployment", mSelectedDeployment.getId());
        }
        if (mSelectedMeasurement != null) {
            cs.put("proj.selected.measurement", mSelectedMeasurement.getId());
        }

        getProjectStore().saveProjectSettings(projectId, cs);
        dirty = false;
    }


    /**
     * @param aAreaName name of the area
     */
    public void setArea(String aAreaName) {
        synchronized (this) {
            if (aAreaName == null && areaName == null) {
                return;
            }
            if (aAreaName != null && aAreaName.equals(areaName)) {
                return;
            }
            // Loaded before areaName changes so the old area's day can be kept under its own key.
            CacheStore cs = valueSource.loadProjectSettings(projectId);

            // The old area's day is saved at once, without waiting for saveSelection, and only if
            // that area still exists in the project.
            if (areaName != null && measStart != null) {
                if (itemSource.findAreaByProjectAndName(projectId, areaName) != null) {
                    cs.put("proj.selected.date" + areaName, measStart);
                    getProjectStore().saveProjectSettings(projectId, cs);
                }
            }

            // Set before the new name is checked, so an unknown area throws with dirty set but
            // area, areaId and day unchanged.
            dirty = true;

            if (aAreaName != null) {
                Identifiable area = itemSource.findAreaByProjectAndName(projectId, aAreaName);
                if (area != null) {
                    areaId = area.getId();
                } else {
                    throw new IllegalArgumentException("Area [" + aAreaName + "] not in project");
                }
            } else {
                areaId = null;
            }
            // Resolved with the new name, so the new area's stored day, or its range end, becomes
            // measStart.
            measStart = resolveDate(areaId, aAreaName, projectId, cs);
            selectedDate = null; // hard-code to day
            areaName = aAreaName;
            mSelectedDeployment = null;
            mSelectedMeasurement = null;
            mSelectedCorrelation = null;
            // A map position from the old area is dropped.
            setMapPosition(null);

            final String msg = measStart == null ? null : measStart.toString();
            log.info("Set area [{}] date [{}] in project [{}]", aAreaName, msg, projectName);
        }
        // Tasks are notified after the lock is released.
        notifyDateChanged();
    }

    /**
     * Tasks are told only when setMeasStartTime reports a change; a null date does nothing.
     */
    public void setMeasStartDate(@Nullable Date date) {
        synchronized (this) {
            if (!setMeasStartTime(date)) return;
        }
        notifyDateChanged();
    }

    public void setDescriptors(List<PipeSegment2<?>> descriptors) {
        this.descriptors = descriptors;
    }

    /**
     * @param aProjectName name of the project
     */
    public void setProject(String aProjectName) {
        // A null or empty name, or an unknown project, throws before any state changes; the
        // current name returns without change. dirty is forced true so saveSelection writes the
        // old project's area and day even if unchanged. The selections are cleared first, so their
        // ids are not written. applyProject then loads the new project's stored area and day.
        synchronized (this) {
            if (aProjectName == null || aProjectName.length() == 0) {
                throw new IllegalArgumentException();
            }
            if (aProjectName.equals(projectName)) {
                return;
            }
            Deployment<Date> project = valueSource.findProjectByName(aProjectName);
            if (project == null) {
                throw new IllegalStateException("Could not load project [" + aProjectName + "]");
            }
            mSelectedDeployment = null;
            mSelectedMeasurement = null;
            mSelectedCorrelation = null;
            setMapPosition(null);
            dirty = true;
            saveSelection();
            // Cleared before applyProject, so the freshly loaded selection is not counted as a
            // change.
            dirty = false;
            applyProject(project);
        }
        notifyDateChanged();
    }

    /**
     * Selects a correlation
     *
     * @param correlation the correlation to select - or null to clear the selection
     */
    public void selectCorrelation(SignalPairCorrelation correlation) {
        // Clearing an empty selection does nothing. Selecting any correlation, even the same one
        // again, marks dirty, drops deployment and measurement, and notifies the tasks again.
        synchronized (this) {
            if (correlation == null && mSelectedCorrelation == null) {
                return;
            }
            dirty = true;
            mSelectedCorrelation = correlation;
            mSelectedDeployment = null;
            mSelectedMeasurement = null;
            // The cast to Object lets the conditional mix an id with an empty string.
            log.info("Selected correlation ID [{}]", correlation != null ? (Object) correlation.getId() : "");
        }
        notifyCorrelationSelected();
    }

    public void addListener(ProjectListener listener) {
        // The check and add run under the list's lock, so a listener is not added twice; null is
        // ignored.
        synchronized (projectListeners) {
            if (listener != null && !projectListeners.contains(listener)) {
                projectListeners.add(listener);
            }
        }
    }


    /**
     * Saves the selection when a screen stops, so it survives the process being killed.
     */
    public void onActivityStopped() {
        saveSelection();
    }

    /**
     * Saves the selection and closes the database. The state stays usable: the next database
     * access opens the database again.
     */
    public void close() {
        saveSelection();
        DatabaseManager.release();
    }

    /**
     * Called with null by setArea and setProject to drop the position.
     */
    public synchronized void setMapPosition(MapPosition mapPosition) {
        this.mapPosition = mapPosition;
    }

    /**
     * Like addListener: null and duplicates are ignored.
     */
    public void addTask(EventStore task) {
        synchronized (correlationTasks) {
            if (task != null && !correlationTasks.contains(task)) {
                correlationTasks.add(task);
            }
        }
    }


    /**
     * Set a named setting for the given project
     */
    public <X> void storeSetting(Integer id, String key, X value) {
        // A null value leaves the key untouched, yet the settings are still saved.
        CacheStore cs = getProjectStore().loadProjectSettings(id);
        if (value != null) {
            cs.put(key, value);
        }
        getProjectStore().saveProjectSettings(id, cs);
    }

    /**
     * Set a named setting for the current project
     */
    public <X> void storeProjectSetting(String key, X value) {
        // Uses the current project id, which is null before a project is applied.
        storeSetting(projectId, key, value);
    }

    /**
     * @return id of current area or null for the entire project
     */
    public synchronized Integer getAreaId() {
        return areaId;
    }

    /**
     * @return name of current area or null for the entire project
     */
    public synchronized String getAreaName() {
        return areaName;
    }

    /**
     * Returns the source taken from the provider's getSettings in init.
     */
    public ItemSource getDataStore() {
        return itemSource;
    }

    /**
     * Returns the source from getFilter; CorrelationTask reads cached sound signal ids and
     * correlations from it.
     */
    public GridSource<Date,Date> getMeasurementStore() {
        return gridSource;
    }

    /**
     * @return start of the selected measurement day
     */
    public synchronized Date getMeasStart() {
        return measStart;
    }

    /**
     * Source from the provider's getSortOrder.
     */
    public DateSource<Date> getDateStore() {
        return dateSource;
    }

    /**
     * Source from getCells, also used by getSignalList.
     */
    public SourceWithCells<?, Date,Date,Date> getCorrelationStore() {
        return sourceWithCells;
    }

    /**
     * Source from getRanges, also used by findSoundSignal.
     */
    public SourceWithRanges<Date, Date,Date> getSoundStore() {
        return rangeSource1;
    }


    /**
     * Source from getAlarms.
     */
    public SourceWithAlarms<Date, Date> getRangeStore() {
        return rangeSource;
    }

    public List<PipeSegment2<?>> getDescriptors() {
        return descriptors;
    }

    /**
     * @return current user-selected date
     */
    @Nullable public Date getSelectedDate() {
        // Null means the whole day in measStart is selected, as after a project or area change.
        return selectedDate;
    }

    /**
     * Source from getViews.
     */
    public ViewSource<Date> getDateRange() {
        return viewSource;
    }

    /**
     * @return id of current Project
     */
    public synchronized Integer getProjectId() {
        return instance.projectId;
    }

    /**
     * @return name of current Project
     */
    public synchronized String getProjectName() {
        return instance.projectName;
    }

    @Override
    public String toString() {
        // Built from the synchronized getters, so it waits for any running setter.
        return "project: " + getProjectName() + "  area: " + getAreaName() + "  date: " + getMeasStart();
    }

    /**
     * The value source that loads and saves project settings.
     */
    public ValueSource<Date> getProjectStore() {
        return valueSource;
    }

    public synchronized SignalPairCorrelation getSelectedCorrelation() {
        return mSelectedCorrelation;
    }

    public synchronized MapPosition getMapPosition() {
        return mapPosition;
    }

}
