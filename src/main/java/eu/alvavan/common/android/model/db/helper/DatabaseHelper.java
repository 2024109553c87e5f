/*
 * Opens the app's SQLite database through OrmLite, builds or upgrades its schema, and hands out
 * lazily created DAO wrappers, one per entity class. On a fresh install Android calls onCreate,
 * which creates every table in one pass. When the stored schema version is below DATABASE_VERSION,
 * Android calls onUpgrade instead, which walks ordered, cumulative steps keyed on the old version.
 * onOpen runs after either path on every open and sets connection options. Each getter caches its
 * wrapper in a field and passes it this helper plus an OrmLite DAO with its object cache on, so
 * repeated calls on one helper return the same wrapper.
 */
package eu.alvavan.common.android.model.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import app.leak.calc.PrefUtils;

import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Alpha;
import eu.alvavan.common.android.model.db.AlphaDeployment;
import eu.alvavan.common.android.model.db.AlphaMeasurement;
import eu.alvavan.common.android.model.db.AlphaPicture;
import eu.alvavan.common.android.model.db.AlphaSetting;
import eu.alvavan.common.android.model.db.AppSetting;
import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.CalculationStatus;
import eu.alvavan.common.android.model.db.Correlation;
import eu.alvavan.common.android.model.db.CorrelationCalculationDate;
import eu.alvavan.common.android.model.db.CorrelationCoherenceSpectrum;
import eu.alvavan.common.android.model.db.CorrelationCurve;
import eu.alvavan.common.android.model.db.CorrelationMetaInfo;
import eu.alvavan.common.android.model.db.CorrelationSpectrum;
import eu.alvavan.common.android.model.db.DeviceSet;
import eu.alvavan.common.android.model.db.Event;
import eu.alvavan.common.android.model.db.FilterBand;
import eu.alvavan.common.android.model.db.FilterBand2;
import eu.alvavan.common.android.model.db.Logger;
import eu.alvavan.common.android.model.db.LoggerConnection;
import eu.alvavan.common.android.model.db.LoggerConnectionEntry;
import eu.alvavan.common.android.model.db.LoggerDeployment;
import eu.alvavan.common.android.model.db.LoggerPicture;
import eu.alvavan.common.android.model.db.LoggerSetEntry;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.MeasurementEventEntry;
import eu.alvavan.common.android.model.db.MeasurementHistogram;
import eu.alvavan.common.android.model.db.MeasurementPeriod;
import eu.alvavan.common.android.model.db.PipeLayer;
import eu.alvavan.common.android.model.db.PipeNode;
import eu.alvavan.common.android.model.db.PipeSegment;
import eu.alvavan.common.android.model.db.Project;
import eu.alvavan.common.android.model.db.ProjectSetting;
import eu.alvavan.common.android.model.db.Repeater;
import eu.alvavan.common.android.model.db.RepeaterDeployment;
import eu.alvavan.common.android.model.db.RepeaterMeasurement;
import eu.alvavan.common.android.model.db.RepeaterPicture;
import eu.alvavan.common.android.model.db.SignalMeasBlock;
import eu.alvavan.common.android.model.db.SoundSignal;
import eu.alvavan.common.android.model.db.dao.LoggerDeploymentDao;
import eu.alvavan.common.android.model.db.dao.PipeSegmentDao;
import eu.alvavan.common.android.model.db.dao.ProjectDao;
import eu.alvavan.common.android.model.db.dao.impl.AlphaDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.AlphaDeploymentDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.AlphaMeasurementDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.AlphaPictureDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.AlphaSettingDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.AppSettingDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.AreaDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.CalculationStatusDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.CorrelationCalculationDateDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.CorrelationCoherenceSpectrumDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.CorrelationCurveDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.CorrelationDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.CorrelationMetaInfoDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.CorrelationSpectrumDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.DeviceSetDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.EventDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.FilterBand2DaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.FilterBandDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.LoggerConnectionDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.LoggerConnectionEntryDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.LoggerDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.LoggerDeploymentDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.LoggerMeasurementDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.LoggerPictureDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.LoggerSetEntryDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.MeasurementEventEntryDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.MeasurementHistogramDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.MeasurementPeriodDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.PipeLayerDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.PipeNodeDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.PipeSegmentDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.ProjectDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.ProjectSettingDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.RepeaterDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.RepeaterDeploymentDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.RepeaterMeasurementDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.RepeaterPictureDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.SignalMeasBlockDaoImpl;
import eu.alvavan.common.android.model.db.dao.impl.SoundSignalDaoImpl;

import java.sql.SQLException;

/**
 * Database helper class which provides access to the database
 */

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Shared SLF4J logger for schema creation, upgrade and column-check messages.
     */
    private static final org.slf4j.Logger log = LoggerFactory.getLogger(DatabaseHelper.class);

    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 47;

    // the DAO object we use to access the tables
    private AppSettingDaoImpl appSettingDao;
    /**
     * Each field below starts null and is filled by its getter on first use; from then on the
     * getter returns that instance for the rest of this helper's lifetime.
     */
    private ProjectDaoImpl projectDao;
    private ProjectSettingDaoImpl projectSettingDao;
    private AreaDaoImpl areaDao;
    private LoggerDaoImpl loggerDao;
    private LoggerPictureDaoImpl loggerPictureDao;
    private DeviceSetDaoImpl deviceSetDao;
    private LoggerSetEntryDaoImpl loggerSetEntryDao;
    private LoggerDeploymentDaoImpl loggerDeploymentDao;
    /**
     * Named measurementDao, but it holds the LoggerMeasurementDaoImpl that getMeasurementDao
     * builds over the Measurement entity, whose table onUpgrade alters as `measurement`.
     */
    private LoggerMeasurementDaoImpl measurementDao;
    private MeasurementHistogramDaoImpl measurementHistogramDao;
    private SoundSignalDaoImpl soundSignalDao;
    private SignalMeasBlockDaoImpl signalMeasBlockDao;
    private PipeLayerDaoImpl pipeLayerDao;
    private PipeNodeDaoImpl pipeNodeDao;
    private PipeSegmentDaoImpl pipeSegmentDao;
    private LoggerConnectionDaoImpl loggerConnectionDao;
    private LoggerConnectionEntryDaoImpl loggerConnectionEntryDao;
    private CorrelationDaoImpl correlationDao;
    private CorrelationCurveDaoImpl correlationCurveDao;
    private CorrelationSpectrumDaoImpl correlationSpectrumDao;
    private CalculationStatusDaoImpl calculationStatusDao;
    private CorrelationMetaInfoDaoImpl correlationMetaInfoDao;
    private CorrelationCalculationDateDaoImpl correlationCalculationDateDao;
    private EventDaoImpl eventDao;
    private MeasurementEventEntryDaoImpl measurementEventEntryDao;
    /**
     * Only getFilterBandDao fills this field. The FilterBand table is dropped by the version-31
     * upgrade step and appears in neither createTablesIfNotExist nor dropTables.
     */
    private FilterBandDaoImpl filterbandDao;
    private FilterBand2DaoImpl filterband2Dao;
    private MeasurementPeriodDaoImpl measurementPeriodDao;
    private CorrelationCoherenceSpectrumDaoImpl correlationCoherenceSpectrumDao;
    private AlphaDaoImpl alphaDao;
    private RepeaterDaoImpl repeaterDao;
    private AlphaPictureDaoImpl alphaPictureDao;
    private RepeaterPictureDaoImpl repeaterPictureDao;
    private AlphaDeploymentDaoImpl alphaDeploymentDao;
    private RepeaterDeploymentDaoImpl repeaterDeploymentDao;
    private AlphaMeasurementDaoImpl alphaMeasurementDao;
    private RepeaterMeasurementDaoImpl repeaterMeasurementDao;
    private AlphaSettingDaoImpl alphaSettingDao;

    /**
     * The database file name comes from PrefUtils.getDatabaseName(context) and is read again for
     * the log line. The null factory makes Android use its default cursor factory. Passing
     * DATABASE_VERSION lets Android decide, when the database is first opened, whether to call
     * onCreate, onUpgrade or neither.
     */
    public DatabaseHelper(Context context) {
        super(context, PrefUtils.getDatabaseName(context), null, DATABASE_VERSION);
        log.info("Connecting to database {} using schema version {}", PrefUtils.getDatabaseName(context), DATABASE_VERSION);
    }

    /**
     * Checks whether the given column exists in the given table.
     */
    private boolean columnExistsInTable(String tableName, String columnName, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names, so
            // the check needs no data. The table name is joined into the SQL, so it must be a
            // plain identifier.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            // getColumnIndex gives -1 for an absent name. For example, asking for "rssiValue" on a
            // loggerdeployment table without it returns false.
            return cursor.getColumnIndex(columnName) != -1;
        } catch (Exception ex) {
            log.error("... - existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + ex.getMessage());
            // Any failure, such as a missing table, is treated as "column absent". The onUpgrade
            // callers then go on to issue their ALTER TABLE.
            return false;
        } finally {
            // Closing in finally frees the cursor on both the normal and the error path. The
            // cursor stays null only if rawQuery itself threw.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Gets the OrmLite DAO for objectClass and turns on its object cache, so entities loaded by id
     * through it can come back as the same Java instance. idClass only fixes the ID type parameter
     * for the caller and is not used otherwise. The checked SQLException from getDao is rethrown
     * as a RuntimeException, so none of the lazy getters needs a throws clause.
     */
    private <T, ID> Dao<T, ID> createDao(Class<T> objectClass, Class<ID> idClass) {
        Dao<T, ID> dao;
        try {
            dao = getDao(objectClass);
            dao.setObjectCache(true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return dao;
    }

    private boolean tableExists(final String tableName, final SQLiteDatabase db) {
        // Asks sqlite_master for rows whose tbl_name matches, with the name bound as a parameter.
        // Indexes and triggers share their table's tbl_name, and DISTINCT collapses those rows
        // into one.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        if (cursor != null) {
            // One or more rows means the table exists. The cursor is closed before returning on
            // both outcomes.
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Creates each listed entity table that is absent, so calling it on an existing schema leaves
     * present tables as they are. It only checks for tables, so it adds no missing columns to
     * tables that already exist. The order runs from settings and projects through loggers, pipes
     * and correlations to the Alpha and Repeater tables. A failing call throws SQLException and
     * skips the rest.
     */
    public void createTablesIfNotExist() throws SQLException {
        TableUtils.createTableIfNotExists(connectionSource, AppSetting.class);
        TableUtils.createTableIfNotExists(connectionSource, Project.class);
        TableUtils.createTableIfNotExists(connectionSource, ProjectSetting.class);
        TableUtils.createTableIfNotExists(connectionSource, Area.class);
        TableUtils.createTableIfNotExists(connectionSource, Logger.class);
        TableUtils.createTableIfNotExists(connectionSource, DeviceSet.class);
        TableUtils.createTableIfNotExists(connectionSource, LoggerSetEntry.class);
        TableUtils.createTableIfNotExists(connectionSource, LoggerDeployment.class);
        TableUtils.createTableIfNotExists(connectionSource, LoggerPicture.class);
        TableUtils.createTableIfNotExists(connectionSource, Measurement.class);
        TableUtils.createTableIfNotExists(connectionSource, MeasurementHistogram.class);
        TableUtils.createTableIfNotExists(connectionSource, SoundSignal.class);
        TableUtils.createTableIfNotExists(connectionSource, SignalMeasBlock.class);
        TableUtils.createTableIfNotExists(connectionSource, PipeLayer.class);
        TableUtils.createTableIfNotExists(connectionSource, PipeNode.class);
        TableUtils.createTableIfNotExists(connectionSource, PipeSegment.class);
        TableUtils.createTableIfNotExists(connectionSource, LoggerConnection.class);
        TableUtils.createTableIfNotExists(connectionSource, LoggerConnectionEntry.class);
        TableUtils.createTableIfNotExists(connectionSource, Correlation.class);
        TableUtils.createTableIfNotExists(connectionSource, CorrelationCurve.class);
        TableUtils.createTableIfNotExists(connectionSource, CorrelationSpectrum.class);
        TableUtils.createTableIfNotExists(connectionSource, CalculationStatus.class);
        TableUtils.createTableIfNotExists(connectionSource, CorrelationMetaInfo.class);
        TableUtils.createTableIfNotExists(connectionSource, CorrelationCalculationDate.class);
        TableUtils.createTableIfNotExists(connectionSource, Event.class);
        TableUtils.createTableIfNotExists(connectionSource, MeasurementEventEntry.class);
        // FilterBand2 is listed here rather than FilterBand. This matches the version-31 step,
        // which drops FilterBand and creates FilterBand2.
        TableUtils.createTableIfNotExists(connectionSource, FilterBand2.class);
        TableUtils.createTableIfNotExists(connectionSource, MeasurementPeriod.class);
        TableUtils.createTableIfNotExists(connectionSource, CorrelationCoherenceSpectrum.class);
        // The Alpha and Repeater tables, with their pictures, deployments, measurements and
        // settings, come last. They are the same nine that the version-40 upgrade step creates.
        TableUtils.createTableIfNotExists(connectionSource, Alpha.class);
        TableUtils.createTableIfNotExists(connectionSource, Repeater.class);
        TableUtils.createTableIfNotExists(connectionSource, AlphaPicture.class);
        TableUtils.createTableIfNotExists(connectionSource, RepeaterPicture.class);
        TableUtils.createTableIfNotExists(connectionSource, AlphaDeployment.class);
        TableUtils.createTableIfNotExists(connectionSource, RepeaterDeployment.class);
        TableUtils.createTableIfNotExists(connectionSource, AlphaMeasurement.class);
        TableUtils.createTableIfNotExists(connectionSource, RepeaterMeasurement.class);
        TableUtils.createTableIfNotExists(connectionSource, AlphaSetting.class);
    }

    /**
     * Drops every table that createTablesIfNotExist lists, in exactly the reverse order, so a
     * table created after another is dropped before it. The true flag makes OrmLite ignore errors
     * such as a table that is already gone, so one absent table does not stop the rest.
     */
    public void dropTables() throws SQLException {
        TableUtils.dropTable(connectionSource, AlphaSetting.class, true);
        TableUtils.dropTable(connectionSource, RepeaterMeasurement.class, true);
        TableUtils.dropTable(connectionSource, AlphaMeasurement.class, true);
        TableUtils.dropTable(connectionSource, RepeaterDeployment.class, true);
        TableUtils.dropTable(connectionSource, AlphaDeployment.class, true);
        TableUtils.dropTable(connectionSource, RepeaterPicture.class, true);
        TableUtils.dropTable(connectionSource, AlphaPicture.class, true);
        TableUtils.dropTable(connectionSource, Repeater.class, true);
        TableUtils.dropTable(connectionSource, Alpha.class, true);
        TableUtils.dropTable(connectionSource, CorrelationCoherenceSpectrum.class, true);
        TableUtils.dropTable(connectionSource, MeasurementPeriod.class, true);
        TableUtils.dropTable(connectionSource, FilterBand2.class, true);
        TableUtils.dropTable(connectionSource, MeasurementEventEntry.class, true);
        TableUtils.dropTable(connectionSource, Event.class, true);
        TableUtils.dropTable(connectionSource, CorrelationCalculationDate.class, true);
        TableUtils.dropTable(connectionSource, CorrelationMetaInfo.class, true);
        TableUtils.dropTable(connectionSource, CalculationStatus.class, true);
        TableUtils.dropTable(connectionSource, CorrelationSpectrum.class, true);
        TableUtils.dropTable(connectionSource, CorrelationCurve.class, true);
        TableUtils.dropTable(connectionSource, Correlation.class, true);
        TableUtils.dropTable(connectionSource, LoggerConnectionEntry.class, true);
        TableUtils.dropTable(connectionSource, LoggerConnection.class, true);
        TableUtils.dropTable(connectionSource, PipeSegment.class, true);
        TableUtils.dropTable(connectionSource, PipeNode.class, true);
        TableUtils.dropTable(connectionSource, PipeLayer.class, true);
        TableUtils.dropTable(connectionSource, SignalMeasBlock.class, true);
        TableUtils.dropTable(connectionSource, SoundSignal.class, true);
        TableUtils.dropTable(connectionSource, MeasurementHistogram.class, true);
        TableUtils.dropTable(connectionSource, Measurement.class, true);
        TableUtils.dropTable(connectionSource, LoggerPicture.class, true);
        TableUtils.dropTable(connectionSource, LoggerDeployment.class, true);
        TableUtils.dropTable(connectionSource, LoggerSetEntry.class, true);
        TableUtils.dropTable(connectionSource, DeviceSet.class, true);
        TableUtils.dropTable(connectionSource, Logger.class, true);
        TableUtils.dropTable(connectionSource, Area.class, true);
        TableUtils.dropTable(connectionSource, ProjectSetting.class, true);
        TableUtils.dropTable(connectionSource, Project.class, true);
        TableUtils.dropTable(connectionSource, AppSetting.class, true);
    }

    /**
     * Lazy getter: the first call wraps a cached OrmLite DAO and stores it, and later calls return
     * the stored object. The same pattern repeats for every getter below. Getters first called
     * inside onUpgrade leave their wrappers cached for normal use afterwards.
     */
    public AlphaDaoImpl getAlphaDao() {
        if (null == alphaDao) {
            alphaDao = new AlphaDaoImpl(this, this.<Alpha, Integer>createDao(Alpha.class, Integer.class));
        }
        return alphaDao;
    }

    /**
     * The version-44 step uses this getter to add the unreached column to `alphadeployment`.
     */
    public AlphaDeploymentDaoImpl getAlphaDeploymentDao() {
        if (null == alphaDeploymentDao) {
            alphaDeploymentDao = new AlphaDeploymentDaoImpl(this, this.<AlphaDeployment, Integer>createDao(AlphaDeployment.class, Integer.class));
        }
        return alphaDeploymentDao;
    }

    public AlphaMeasurementDaoImpl getAlphaMeasurementDao() {
        if (null == alphaMeasurementDao) {
            alphaMeasurementDao = new AlphaMeasurementDaoImpl(this, this.<AlphaMeasurement, Integer>createDao(AlphaMeasurement.class, Integer.class));
        }
        return alphaMeasurementDao;
    }

    public AlphaPictureDaoImpl getAlphaPictureDao() {
        if (null == alphaPictureDao) {
            alphaPictureDao = new AlphaPictureDaoImpl(this, this.<AlphaPicture, Integer>createDao(AlphaPicture.class, Integer.class));
        }
        return alphaPictureDao;
    }

    public AlphaSettingDaoImpl getAlphaSettingDao() {
        if (null == alphaSettingDao) {
            alphaSettingDao = new AlphaSettingDaoImpl(this, this.<AlphaSetting, Integer>createDao(AlphaSetting.class, Integer.class));
        }
        return alphaSettingDao;
    }

    public AppSettingDaoImpl getAppSettingDao() {
        if (null == appSettingDao) {
            appSettingDao = new AppSettingDaoImpl(this, this.<AppSetting, Integer>createDao(AppSetting.class, Integer.class));
        }
        return appSettingDao;
    }

    public AreaDaoImpl getAreaDao() {
        if (null == areaDao) {
            areaDao = new AreaDaoImpl(this, this.<Area, Integer>createDao(Area.class, Integer.class));
        }
        return areaDao;
    }

    public CalculationStatusDaoImpl getCalculationStatusDao() {
        if (calculationStatusDao == null) {
            calculationStatusDao = new CalculationStatusDaoImpl(this, this.<CalculationStatus, Integer>createDao(CalculationStatus.class, Integer.class));
        }
        return calculationStatusDao;
    }

    public CorrelationCalculationDateDaoImpl getCorrelationCalculationDateDao() {
        if (correlationCalculationDateDao == null) {
            correlationCalculationDateDao = new CorrelationCalculationDateDaoImpl(this, this.<CorrelationCalculationDate, Integer>createDao(CorrelationCalculationDate.class, Integer.class));
        }
        return correlationCalculationDateDao;
    }

    public CorrelationCoherenceSpectrumDaoImpl getCorrelationCoherenceSpectrumDao() {
        if (correlationCoherenceSpectrumDao == null) {
            correlationCoherenceSpectrumDao = new CorrelationCoherenceSpectrumDaoImpl(this, this.<CorrelationCoherenceSpectrum, Integer>createDao(CorrelationCoherenceSpectrum.class, Integer.class));
        }
        return correlationCoherenceSpectrumDao;
    }

    public CorrelationCurveDaoImpl getCorrelationCurveDao() {
        if (correlationCurveDao == null) {
            correlationCurveDao = new CorrelationCurveDaoImpl(this, this.<CorrelationCurve, Integer>createDao(CorrelationCurve.class, Integer.class));
        }
        return correlationCurveDao;
    }

    /**
     * The version-47 step uses this wrapper to add isPipeProvided to `correlation`.
     */
    public CorrelationDaoImpl getCorrelationDao() {
        if (correlationDao == null) {
            correlationDao = new CorrelationDaoImpl(this, this.<Correlation, Integer>createDao(Correlation.class, Integer.class));
        }
        return correlationDao;
    }

    /**
     * The version-30 step uses this wrapper only to issue the `storedcorrelation` rename.
     */
    public CorrelationMetaInfoDaoImpl getCorrelationMetaInfoDao() {
        if (correlationMetaInfoDao == null) {
            correlationMetaInfoDao = new CorrelationMetaInfoDaoImpl(this, this.<CorrelationMetaInfo, Integer>createDao(CorrelationMetaInfo.class, Integer.class));
        }
        return correlationMetaInfoDao;
    }

    public CorrelationSpectrumDaoImpl getCorrelationSpectrumDao() {
        if (correlationSpectrumDao == null) {
            correlationSpectrumDao = new CorrelationSpectrumDaoImpl(this, this.<CorrelationSpectrum, Integer>createDao(CorrelationSpectrum.class, Integer.class));
        }
        return correlationSpectrumDao;
    }

    public DeviceSetDaoImpl getDeviceSetDao() {
        if (deviceSetDao == null) {
            deviceSetDao = new DeviceSetDaoImpl(this, this.<DeviceSet, Integer>createDao(DeviceSet.class, Integer.class));
        }
        return deviceSetDao;
    }

    public EventDaoImpl getEventDao() {
        if (eventDao == null) {
            eventDao = new EventDaoImpl(this, this.<Event, Integer>createDao(Event.class, Integer.class));
        }
        return eventDao;
    }

    public FilterBand2DaoImpl getFilterBand2Dao() {
        if (filterband2Dao == null) {
            filterband2Dao = new FilterBand2DaoImpl(this, this.<FilterBand2, Integer>createDao(FilterBand2.class, Integer.class));
        }
        return filterband2Dao;
    }

    /**
     * This is the only getter whose entity is in neither createTablesIfNotExist nor dropTables.
     */
    public FilterBandDaoImpl getFilterBandDao() {
        if (filterbandDao == null) {
            filterbandDao = new FilterBandDaoImpl(this, this.<FilterBand, Integer>createDao(FilterBand.class, Integer.class));
        }
        return filterbandDao;
    }

    public LoggerConnectionDaoImpl getLoggerConnectionDao() {
        if (null == loggerConnectionDao) {
            loggerConnectionDao = new LoggerConnectionDaoImpl(this, this.<LoggerConnection, Integer>createDao(LoggerConnection.class, Integer.class));
        }
        return loggerConnectionDao;
    }

    public LoggerConnectionEntryDaoImpl getLoggerConnectionEntryDao() {
        if (null == loggerConnectionEntryDao) {
            loggerConnectionEntryDao = new LoggerConnectionEntryDaoImpl(this, this.<LoggerConnectionEntry, Integer>createDao(LoggerConnectionEntry.class, Integer.class));
        }
        return loggerConnectionEntryDao;
    }

    /**
     * The version-39 step uses this wrapper to add the color column to `logger`.
     */
    public LoggerDaoImpl getLoggerDao() {
        if (null == loggerDao) {
            loggerDao = new LoggerDaoImpl(this, this.<Logger, Integer>createDao(Logger.class, Integer.class));
        }
        return loggerDao;
    }

    /**
     * This wrapper carries the `loggerdeployment` column additions in the version-34, 40, 44, 45
     * and 46 steps.
     */
    public LoggerDeploymentDaoImpl getLoggerDeploymentDao() {
        if (null == loggerDeploymentDao) {
            loggerDeploymentDao = new LoggerDeploymentDaoImpl(this, this.<LoggerDeployment, Integer>createDao(LoggerDeployment.class, Integer.class));
        }
        return loggerDeploymentDao;
    }

    public LoggerPictureDaoImpl getLoggerPictureDao() {
        if (null == loggerPictureDao) {
            loggerPictureDao = new LoggerPictureDaoImpl(this, this.<LoggerPicture, Integer>createDao(LoggerPicture.class, Integer.class));
        }
        return loggerPictureDao;
    }

    public LoggerSetEntryDaoImpl getLoggerSetEntryDao() {
        if (null == loggerSetEntryDao) {
            loggerSetEntryDao = new LoggerSetEntryDaoImpl(this, this.<LoggerSetEntry, Integer>createDao(LoggerSetEntry.class, Integer.class));
        }
        return loggerSetEntryDao;
    }

    /**
     * Pairs LoggerMeasurementDaoImpl with the Measurement entity. The version-24 and version-28
     * steps use it to add columns to `measurement`.
     */
    public LoggerMeasurementDaoImpl getMeasurementDao() {
        if (null == measurementDao) {
            measurementDao = new LoggerMeasurementDaoImpl(this, this.<Measurement, Integer>createDao(Measurement.class, Integer.class));
        }
        return measurementDao;
    }

    public MeasurementEventEntryDaoImpl getMeasurementEventEntryDao() {
        if (null == measurementEventEntryDao) {
            measurementEventEntryDao = new MeasurementEventEntryDaoImpl(this, this.<MeasurementEventEntry, Integer>createDao(MeasurementEventEntry.class, Integer.class));
        }
        return measurementEventEntryDao;
    }

    public MeasurementHistogramDaoImpl getMeasurementHistogramDao() {
        if (null == measurementHistogramDao) {
            measurementHistogramDao = new MeasurementHistogramDaoImpl(this, this.<MeasurementHistogram, Integer>createDao(MeasurementHistogram.class, Integer.class));
        }
        return measurementHistogramDao;
    }

    public MeasurementPeriodDaoImpl getMeasurementPeriodDao() {
        if (null == measurementPeriodDao) {
            measurementPeriodDao = new MeasurementPeriodDaoImpl(this, this.<MeasurementPeriod, Integer>createDao(MeasurementPeriod.class, Integer.class));
        }
        return measurementPeriodDao;
    }

    /**
     * The version-38 step uses this wrapper to add the imported column to `pipelayer`.
     */
    public PipeLayerDaoImpl getPipeLayerDao() {
        if (null == pipeLayerDao) {
            pipeLayerDao = new PipeLayerDaoImpl(this, this.<PipeLayer, Integer>createDao(PipeLayer.class, Integer.class));
        }
        return pipeLayerDao;
    }

    /**
     * In the version-31 step, this wrapper issues both pipenode indexes and also the pipesegment
     * uuid index.
     */
    public PipeNodeDaoImpl getPipeNodeDao() {
        if (null == pipeNodeDao) {
            pipeNodeDao = new PipeNodeDaoImpl(this, this.<PipeNode, Integer>createDao(PipeNode.class, Integer.class));
        }
        return pipeNodeDao;
    }

    /**
     * The version-25, 28, 31, 36 and 37 steps use this wrapper to change `pipesegment`.
     */
    public PipeSegmentDaoImpl getPipeSegmentDao() {
        if (null == pipeSegmentDao) {
            pipeSegmentDao = new PipeSegmentDaoImpl(this, this.<PipeSegment, Integer>createDao(PipeSegment.class, Integer.class));
        }
        return pipeSegmentDao;
    }

    /**
     * The version-42 step uses this wrapper to add the two zsNet columns to `project`.
     */
    public ProjectDaoImpl getProjectDao() {
        if (null == projectDao) {
            projectDao = new ProjectDaoImpl(this, this.<Project, Integer>createDao(Project.class, Integer.class));
        }
        return projectDao;
    }

    public ProjectSettingDaoImpl getProjectSettingDao() {
        if (null == projectSettingDao) {
            projectSettingDao = new ProjectSettingDaoImpl(this, this.<ProjectSetting, Integer>createDao(ProjectSetting.class, Integer.class));
        }
        return projectSettingDao;
    }

    public RepeaterDaoImpl getRepeaterDao() {
        if (null == repeaterDao) {
            repeaterDao = new RepeaterDaoImpl(this, this.<Repeater, Integer>createDao(Repeater.class, Integer.class));
        }
        return repeaterDao;
    }

    /**
     * The version-44, 45 and 46 steps use this wrapper to add columns to `repeaterdeployment`.
     */
    public RepeaterDeploymentDaoImpl getRepeaterDeploymentDao() {
        if (null == repeaterDeploymentDao) {
            repeaterDeploymentDao = new RepeaterDeploymentDaoImpl(this, this.<RepeaterDeployment, Integer>createDao(RepeaterDeployment.class, Integer.class));
        }
        return repeaterDeploymentDao;
    }

    public RepeaterMeasurementDaoImpl getRepeaterMeasurementDao() {
        if (null == repeaterMeasurementDao) {
            repeaterMeasurementDao = new RepeaterMeasurementDaoImpl(this, this.<RepeaterMeasurement, Integer>createDao(RepeaterMeasurement.class, Integer.class));
        }
        return repeaterMeasurementDao;
    }

    public RepeaterPictureDaoImpl getRepeaterPictureDao() {
        if (null == repeaterPictureDao) {
            repeaterPictureDao = new RepeaterPictureDaoImpl(this, this.<RepeaterPicture, Integer>createDao(RepeaterPicture.class, Integer.class));
        }
        return repeaterPictureDao;
    }

    public SignalMeasBlockDaoImpl getSignalMeasBlockDao() {
        if (null == signalMeasBlockDao) {
            signalMeasBlockDao = new SignalMeasBlockDaoImpl(this, this.<SignalMeasBlock, Integer>createDao(SignalMeasBlock.class, Integer.class));
        }
        return signalMeasBlockDao;
    }

    /**
     * The version-30 step uses this wrapper to add two columns to `soundsignal`.
     */
    public SoundSignalDaoImpl getSoundSignalDao() {
        if (null == soundSignalDao) {
            soundSignalDao = new SoundSignalDaoImpl(this, this.<SoundSignal, Integer>createDao(SoundSignal.class, Integer.class));
        }
        return soundSignalDao;
    }

    /**
     * Android calls this only when the database has no schema version yet. It builds the full
     * current schema at once, so a fresh install never runs any onUpgrade step. SQLiteOpenHelper
     * runs it inside a transaction, so the rethrown RuntimeException rolls back the partial schema
     * and leaves the version unset.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        try {
            log.debug("Creating database schema");

            // create all tables in the database if they don't exist
            createTablesIfNotExist();

        } catch (SQLException e) {
            // this is a fatal exception when we cannot continue
            log.error("Database creation failed", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Switching write-ahead logging off keeps this connection in SQLite's rollback-journal
        // mode. It runs after super.onOpen, so it is applied to the handle OrmLite will use.
        db.disableWriteAheadLogging();

        // Android automatically disables foreign key constraints by default,
        // so enable them here to get the ON DELETE ... behavior.
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Runs every step whose threshold exceeds oldVersion, top to bottom; newVersion is only
     * logged. Example: a database at 43 opened with DATABASE_VERSION 47 runs the <44, <45, <46 and
     * <47 steps, adding unreached, antennaConnectorType, rssiValue and then isPipeProvided.
     * Thresholds 27, 32, 41 and 43 have no step, so oldVersion 41 starts at the <42 step. Android
     * wraps the call in a transaction, so an escaping exception rolls back every step and keeps
     * the old version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        log.debug("Upgrading database schema from version {} to {}", oldVersion, newVersion);

        if (oldVersion < 24) {
            // executeRaw on a RuntimeExceptionDao reports SQL errors as unchecked exceptions, so a
            // failure here ends the whole upgrade.
            RuntimeExceptionDao<Measurement, Integer> temperatureDao = getMeasurementDao();
            temperatureDao.executeRaw("ALTER TABLE `measurement` ADD COLUMN leakScore DOUBLE;");
        }

        if (oldVersion < 25) {
            // The version-28 step reads the diameter_mm column added here. For a database below
            // 25, this step runs first, so the column exists by then.
            RuntimeExceptionDao<PipeSegment, Integer> pipesegmentDao = getPipeSegmentDao();
            pipesegmentDao.executeRaw("ALTER TABLE `pipesegment` ADD COLUMN diameter_mm DOUBLE;");
        }

        if (oldVersion < 26) {
            // Both tables are new at this version. The same classes are in createTablesIfNotExist,
            // so fresh installs get them without upgrading.
            try {
                TableUtils.createTableIfNotExists(connectionSource, CorrelationMetaInfo.class);
                TableUtils.createTableIfNotExists(connectionSource, CorrelationCalculationDate.class);
            } catch (SQLException e) {
                // this is a fatal exception when we cannot continue
                log.error("Database creation failed", e);
                throw new RuntimeException(e);
            }
        }

        if (oldVersion < 28) {
            RuntimeExceptionDao<Measurement, Integer> temperatureDao = getMeasurementDao();
            // The new column has no default, so existing measurements read it as NULL.
            temperatureDao.executeRaw("ALTER TABLE `measurement` ADD COLUMN isListeningMeasurement BOOLEAN;");
            RuntimeExceptionDao<PipeSegment, Integer> pipesegmentDao = getPipeSegmentDao();
            // Marks segments with a nonzero diameter_mm as DIAM_CUSTOM. Rows where diameter_mm is
            // 0.0 or NULL keep their diameter, because NULL != 0.0 is not true in SQL.
            pipesegmentDao.executeRaw("UPDATE `pipesegment` SET diameter = 'DIAM_CUSTOM' WHERE diameter_mm != 0.0;");
        }

        if (oldVersion < 29) {
            try {
                // Adds the Event table and the MeasurementEventEntry table that links measurements
                // to events.
                TableUtils.createTableIfNotExists(connectionSource, Event.class);
                TableUtils.createTableIfNotExists(connectionSource, MeasurementEventEntry.class);
            } catch (SQLException e) {
                // this is a fatal exception when we cannot continue
                log.error("Database creation failed", e);
                throw new RuntimeException(e);
            }
        }
        if (oldVersion < 30) {
            // DB schema changes
            RuntimeExceptionDao<SoundSignal, Integer> soundsignalDao = getSoundSignalDao();
            // Both sound-signal columns are added with no default, so existing rows read them as
            // NULL.
            soundsignalDao.executeRaw("ALTER TABLE `soundsignal` ADD COLUMN minAmpLvl DOUBLE;");
            soundsignalDao.executeRaw("ALTER TABLE `soundsignal` ADD COLUMN soundSignalPurpose SoundSignalPurpose;");
            // rename table
            if (tableExists("storedcorrelation", database)) {
                RuntimeExceptionDao<CorrelationMetaInfo, Integer> correlationmetainfo = getCorrelationMetaInfoDao();
                // The statement goes through the CorrelationMetaInfo wrapper, but executeRaw runs
                // the SQL as given and does not restrict it to that DAO's table.
                correlationmetainfo.executeRaw("ALTER TABLE `storedcorrelation` RENAME TO correlationmetainfo;");
            }
        }
        if (oldVersion < 31) {
            try {
                // Drops FilterBand and creates FilterBand2 in its place. Errors on the drop are
                // ignored, so a database that lacks FilterBand still reaches the create.
                TableUtils.dropTable(connectionSource, FilterBand.class, true);
                TableUtils.createTableIfNotExists(connectionSource, FilterBand2.class);
                // Add indexes for lat/lon columns in pipenode table
                RuntimeExceptionDao<PipeNode, Integer> pipenode = getPipeNodeDao();
                // Plain single-column indexes on latitude and longitude, each created once by this
                // step.
                pipenode.executeRaw("CREATE INDEX idx_pipe_node_lat ON pipenode (latitude)");
                pipenode.executeRaw("CREATE INDEX idx_pipe_node_lon ON pipenode (longitude)");
                // Add uuid columns for pipesegments
                RuntimeExceptionDao<PipeSegment, Integer> pipesegment = getPipeSegmentDao();
                pipesegment.executeRaw("ALTER TABLE `pipesegment` ADD COLUMN uuidLsb LONG;");
                pipesegment.executeRaw("ALTER TABLE `pipesegment` ADD COLUMN uuidMsb LONG;");
                // The composite index must come after both uuid columns are added, since CREATE
                // INDEX fails on a missing column.
                pipenode.executeRaw("CREATE INDEX idx_pipe_segment_uuid ON pipesegment (uuidLsb,uuidMsb)");
            } catch (SQLException e) {
                // this is a fatal exception when we cannot continue
                log.error("Database creation failed", e);
                throw new RuntimeException(e);
            }
        }
        if (oldVersion < 33) {
            try {
                // Adds the MeasurementPeriod table.
                TableUtils.createTableIfNotExists(connectionSource, MeasurementPeriod.class);
            } catch (SQLException e) {
                // this is a fatal exception when we cannot continue
                log.error("Database creation failed", e);
                throw new RuntimeException(e);
            }
        }
        if (oldVersion < 34) {
            try {
                // the DAO calls in these blocks declare no SQLException; this keeps the handler valid
                if (false) {
                    throw (SQLException) null;
                }
                RuntimeExceptionDao<LoggerDeployment, Integer> loggerdeployment = getLoggerDeploymentDao();
                // Adds a nullable pipenode_id link. With on delete set null, deleting a pipe node
                // clears the link instead of the deployment once onOpen enables foreign keys.
                // SQLite accepts a REFERENCES column in ADD COLUMN only with a NULL default, which
                // holds because none is given.
                loggerdeployment.executeRaw("ALTER TABLE `loggerdeployment` ADD COLUMN pipenode_id integer REFERENCES `pipenode`(id) on delete set null;");
            } catch (SQLException e) {
                // this is a fatal exception when we cannot continue
                log.error("Database creation failed", e);
                throw new RuntimeException(e);
            }
        }
        if (oldVersion < 35) {
            try {
                // Adds the CorrelationCoherenceSpectrum table.
                TableUtils.createTableIfNotExists(connectionSource, CorrelationCoherenceSpectrum.class);
            } catch (SQLException e) {
                // this is a fatal exception when we cannot continue
                log.error("Database creation failed", e);
                throw new RuntimeException(e);
            }
        }
        if (oldVersion < 36) {
            try {
                if (false) {
                    throw (SQLException) null;
                }
                PipeSegmentDao pipesegment = getPipeSegmentDao();
                // modifiedBy and modified are added together, so existing segments get NULL in
                // both.
                pipesegment.executeRaw("ALTER TABLE `pipesegment` ADD COLUMN modifiedBy STRING;");
                pipesegment.executeRaw("ALTER TABLE `pipesegment` ADD COLUMN modified DATE_STRING;");
            } catch (SQLException e) {
                // this is a fatal exception when we cannot continue
                log.error("Database creation failed", e);
                throw new RuntimeException(e);
            }
        }

        if (oldVersion < 37) {
            try {
                if (false) {
                    throw (SQLException) null;
                }
                PipeSegmentDao pipesegment = getPipeSegmentDao();
                // Adds importSource and imported to pipe segments, both NULL for rows that already
                // exist.
                pipesegment.executeRaw("ALTER TABLE `pipesegment` ADD COLUMN importSource STRING;");
                pipesegment.executeRaw("ALTER TABLE `pipesegment` ADD COLUMN imported DATE_STRING;");
            } catch (SQLException e) {
                // this is a fatal exception when we cannot continue
                log.error("Database creation failed", e);
                throw new RuntimeException(e);
            }
        }
        if (oldVersion < 38) {
            try {
                if (false) {
                    throw (SQLException) null;
                }
                RuntimeExceptionDao<PipeLayer, Integer> pipelayer = getPipeLayerDao();
                // Gives pipe layers the same imported column name that pipe segments got in the
                // version-37 step.
                pipelayer.executeRaw("ALTER TABLE `pipelayer` ADD COLUMN imported DATE_STRING;");
            } catch (SQLException e) {
                // this is a fatal exception when we cannot continue
                log.error("Database creation failed", e);
                throw new RuntimeException(e);
            }
        }
        if (oldVersion < 39) {
            try {
                if (false) {
                    throw (SQLException) null;
                }
                RuntimeExceptionDao<Logger, Integer> loggerDao = getLoggerDao();
                // Adds color to loggers, NULL for loggers that already exist.
                loggerDao.executeRaw("ALTER TABLE `logger` ADD COLUMN color ENUM_STRING;");
            } catch (SQLException e) {
                // this is a fatal exception when we cannot continue
                log.error("Database creation failed", e);
                throw new RuntimeException(e);
            }
        }
        if (oldVersion < 40) {
            try {
                // Creates the nine Alpha and Repeater tables before the ALTERs below. This way,
                // alphadeployment and repeaterdeployment exist as targets of the two new foreign
                // keys.
                TableUtils.createTableIfNotExists(connectionSource, Alpha.class);
                TableUtils.createTableIfNotExists(connectionSource, Repeater.class);
                TableUtils.createTableIfNotExists(connectionSource, AlphaPicture.class);
                TableUtils.createTableIfNotExists(connectionSource, RepeaterPicture.class);
                TableUtils.createTableIfNotExists(connectionSource, AlphaDeployment.class);
                TableUtils.createTableIfNotExists(connectionSource, RepeaterDeployment.class);
                TableUtils.createTableIfNotExists(connectionSource, AlphaMeasurement.class);
                TableUtils.createTableIfNotExists(connectionSource, RepeaterMeasurement.class);
                TableUtils.createTableIfNotExists(connectionSource, AlphaSetting.class);

                LoggerDeploymentDao loggerDeploymentDao = getLoggerDeploymentDao();
                // A logger deployment may now point at an Alpha deployment or a Repeater
                // deployment. Either link is cleared when that row is deleted.
                loggerDeploymentDao.executeRaw("ALTER TABLE `loggerdeployment` ADD COLUMN alphadeployment_id integer REFERENCES `alphadeployment`(id) on delete set null;");
                loggerDeploymentDao.executeRaw("ALTER TABLE `loggerdeployment` ADD COLUMN repeaterdeployment_id integer REFERENCES `repeaterdeployment`(id) on delete set null;");
            } catch (SQLException e) {
                // this is a fatal exception when we cannot continue
                log.error("Database creation failed", e);
                throw new RuntimeException(e);
            }
        }
        if (oldVersion < 42) {
            try {
                if (false) {
                    throw (SQLException) null;
                }
                ProjectDao project = getProjectDao();
                // Adds zsNetName and zsNetId to project, NULL for existing rows.
                project.executeRaw("ALTER TABLE `project` ADD COLUMN zsNetName STRING;");
                project.executeRaw("ALTER TABLE `project` ADD COLUMN zsNetId INTEGER;");
            } catch (SQLException e) {
                // this is a fatal exception when we cannot continue
                log.error("Database creation failed", e);
                throw new RuntimeException(e);
            }
        }
        if (oldVersion < 44) {
            try {
                if (false) {
                    throw (SQLException) null;
                }
                // Each column is added only when columnExistsInTable reports it missing. So the
                // step can run against a table that already has the column without a
                // duplicate-column error, and each table is checked on its own.
                if (!columnExistsInTable("alphadeployment", "unreached", database))
                    getAlphaDeploymentDao().executeRaw("ALTER TABLE `alphadeployment` ADD COLUMN unreached INTEGER;");
                if (!columnExistsInTable("repeaterdeployment", "unreached", database))
                    getRepeaterDeploymentDao().executeRaw("ALTER TABLE `repeaterdeployment` ADD COLUMN unreached INTEGER;");
                if (!columnExistsInTable("loggerdeployment", "unreached", database))
                    getLoggerDeploymentDao().executeRaw("ALTER TABLE `loggerdeployment` ADD COLUMN unreached INTEGER;");
            } catch (SQLException e) {
                // this is a fatal exception when we cannot continue
                log.error("Database creation failed", e);
                throw new RuntimeException(e);
            }
        }
        if (oldVersion < 45) {
            try {
                if (false) {
                    throw (SQLException) null;
                }
                // Only the logger and repeater deployment tables get antennaConnectorType;
                // alphadeployment is left as it is.
                if (!columnExistsInTable("loggerdeployment", "antennaConnectorType", database))
                    getLoggerDeploymentDao().executeRaw("ALTER TABLE `loggerdeployment` ADD COLUMN antennaConnectorType AntennaConnectorType;");
                if (!columnExistsInTable("repeaterdeployment", "antennaConnectorType", database))
                    getRepeaterDeploymentDao().executeRaw("ALTER TABLE `repeaterdeployment` ADD COLUMN antennaConnectorType AntennaConnectorType;");
            } catch (SQLException e) {
                // this is a fatal exception when we cannot continue
                log.error("Database creation failed", e);
                throw new RuntimeException(e);
            }
        }
        if (oldVersion < 46) {
            try {
                if (false) {
                    throw (SQLException) null;
                }
                // As in the version-45 step, rssiValue goes only to the logger and repeater
                // deployment tables, each after its own existence check.
                if (!columnExistsInTable("loggerdeployment", "rssiValue", database))
                    getLoggerDeploymentDao().executeRaw("ALTER TABLE `loggerdeployment` ADD COLUMN rssiValue INTEGER;");
                if (!columnExistsInTable("repeaterdeployment", "rssiValue", database))
                    getRepeaterDeploymentDao().executeRaw("ALTER TABLE `repeaterdeployment` ADD COLUMN rssiValue INTEGER;");
            } catch (SQLException e) {
                // this is a fatal exception when we cannot continue
                log.error("Database creation failed", e);
                throw new RuntimeException(e);
            }
        }
        if (oldVersion < 47) {
            try {
                if (false) {
                    throw (SQLException) null;
                }
                // A step runs only when Android calls onUpgrade, which needs DATABASE_VERSION
                // above the stored version. The top threshold, 47, equals DATABASE_VERSION.
                RuntimeExceptionDao<Correlation, Integer> correlation = getCorrelationDao();
                // Adds isPipeProvided to correlations with no default, so correlations stored
                // before this version read it as NULL.
                correlation.executeRaw("ALTER TABLE `correlation` ADD COLUMN isPipeProvided BOOLEAN;");
            } catch (SQLException e) {
                // this is a fatal exception when we cannot continue
                log.error("Database creation failed", e);
                throw new RuntimeException(e);
            }
        }
    }

}
