package app.data.local.repositories;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.Logger;
import eu.alvavan.common.android.model.db.LoggerDeployment;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.SoundSignal;
import eu.alvavan.common.android.model.db.dao.impl.LoggerDeploymentDaoImpl;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import app.core.ProjectState;
import app.deployment.logger.LoggerDeployment2;
import app.device.type.DeviceState;
import geo.model.GeoLocation;
import app.measurement.signal.SoundSignal2;
import app.schedule.source.SourceUtils;
import app.schedule.source.SourceWithCells;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Provides access to logger deployments
 */
@SuppressLint("UseSparseArrays")
public class LoggerDeploymentRepo implements SourceWithCells<LoggerDeployment2<Date, Date>, Date, Date, Date> {

    /**
     * Logger for deployment and collection events.
     */
    private final org.slf4j.Logger log = LoggerFactory.getLogger(LoggerDeploymentRepo.class);

    /**
     * Returns all Logger Deployments for the given area which have no collection date.
     *
     * @param areId Area id
     * @return All current deployments for the given area
     */
    @Override
    @NonNull
    public List<LoggerDeployment> findCurrentDeploymentsForArea(int areId) {
        return ProjectState.getDatabase().getDb().getLoggerDeploymentDao()
                .findCurrentLoggerDeploymentsForArea(areId);
    }

    @Override
    public Integer getLoggerSerialNoForDeployment(int deploymentId) {
        // The batch lookup takes a list of ids, so a one-element list is built. Only the first
        // serial number is used, and null means no logger was found for the deployment.
        List<Integer> deploymentIds = new ArrayList<>(1);
        deploymentIds.add(deploymentId);
        List<Integer> serialNumbers =  ProjectState.getDatabase().getDb().getLoggerDao().findLoggerSerialNosForDeploymentIds(deploymentIds);
        if (serialNumbers != null && serialNumbers.size() > 0) {
            return serialNumbers.get(0);
        } else {
            return null;
        }
    }

    @Override
    @NonNull
    public List<LoggerDeployment> findDeploymentsForProject(Integer projectId) {
        return ProjectState.getDatabase().getDb().getLoggerDeploymentDao()
                .findLoggerDeploymentsForProject(projectId);
    }

    /**
     * Returns all Logger Deployments for the given project ID which have no collection date.
     * @param projectId Project ID
     * @return All current deployments for the given project
     */
    @Override
    @NonNull
    public List<LoggerDeployment> findCurrentDeploymentsForProject(int projectId) {
        return ProjectState.getDatabase().getDb().getLoggerDeploymentDao()
                .findCurrentLoggerDeploymentsForProject(projectId);
    }

    /**
     * Collects a logger: Sets a collect time for the current logger deployment and marks the logger as collected
     *
     * @param serialNo Serial number of the logger to collect
     * @param collectTime Collect time
     *
     * @return Deployment or null if currently not deployed
     */
    public LoggerDeployment collectLogger(int serialNo, Date collectTime) {
        DatabaseHelper dbHelper = ProjectState.getDatabase().getDb();
        LoggerDeploymentDaoImpl loggerDeploymentDao = dbHelper.getLoggerDeploymentDao();
        // Only a deployment with no collect time counts as current. If there is none, nothing is
        // written and null tells the caller the logger was not deployed.
        LoggerDeployment ld = loggerDeploymentDao.findCurrentLoggerDeploymentForLogger(serialNo);
        if (ld == null) {
            // Not deployed
            return null;
        }
        // Refresh the deployment and then its area, so the log line below reads the stored area
        // name and not an id-only foreign object.
        loggerDeploymentDao.refresh(ld);
        dbHelper.getAreaDao().refresh(ld.getArea());
        log.info("Logger " + ld.getDevice().getSerialNo() + " collected from " + ld.getArea().getName());
        ld.setCollectTime(collectTime);
        // The deployment is closed before the logger state changes. If the logger update fails,
        // the deployment stays closed.
        ProjectState.getDatabase().getDb().getLoggerDeploymentDao().update(ld);
        Logger logger = ld.getDevice();
        // Reload the logger before changing its state, so the update writes its stored fields back
        // and not default values.
        ProjectState.getDatabase().getDb().getLoggerDao().refresh(logger);
        logger.setDeviceState(DeviceState.COLLECTED);
        ProjectState.getDatabase().getDb().getLoggerDao().update(logger);
        return ld;
    }

    /**
     * Deploy the given serial number in the given area at the given time: Collects any current deployment,
     * then creates a new logger deployment with the given serial number + area id and deploy time.
     *
     * @param serialNo Serial number
     * @param areaId Area ID
     * @param geoLocation Geo location
     * @param deployTime Deployment time
     * @return Newly created deployment
     */
    @Override
    @NonNull
    public LoggerDeployment deployLogger(int serialNo, int areaId, GeoLocation geoLocation, Date deployTime) {
        // The previous deployment is collected at the new deploy time, so the old and new
        // deployments meet without overlapping. The result is null when the logger was not
        // deployed.
        LoggerDeployment collectDeployment = collectLogger(serialNo, deployTime);

        // Now deploy the logger again
        Logger l = ProjectState.getDatabase().getDb().getLoggerDao().queryForId(serialNo);
        // Neither lookup is checked for null, so serialNo and areaId must refer to stored rows.
        Area ar = ProjectState.getDatabase().getDb().getAreaDao().queryForId(areaId);
        LoggerDeployment deployment = new LoggerDeployment(ar, l, geoLocation, deployTime);
        ProjectState.getDatabase().getDb().getLoggerDeploymentDao().create(deployment);
        l.setDeviceState(DeviceState.DEPLOYED);
        ProjectState.getDatabase().getDb().getLoggerDao().update(l);
        log.info("Logger " + deployment.getDevice().getSerialNo() + " deployed in " + deployment.getArea().getName() + " at " + deployTime.toString());

        /* Move the alpha deployment and repeater deployment from the collected
           deployment to the new one */
        if (collectDeployment != null) {
            // The alpha and repeater deployments are attached to the new deployment first and only
            // then cleared on the old one, so each stays linked to exactly one deployment.
            deployment.setAlphaDeployment(collectDeployment.getAlphaDeployment());
            deployment.setRepeaterDeployment(collectDeployment.getRepeaterDeployment());
            ProjectState.getDatabase().getDb().getLoggerDeploymentDao().update(deployment);
            collectDeployment.setAlphaDeployment(null);
            collectDeployment.setRepeaterDeployment(null);
            ProjectState.getDatabase().getDb().getLoggerDeploymentDao().update(collectDeployment);
        }

        return deployment;
    }

    /**
     * Finds the current logger deployment for the given serial and area.
     * @param areaId Area id
     * @param serialNo Serial no
     * @return Logger deployment
     */
    @Override
    public LoggerDeployment findCurrentDeploymentForAreaAndSerialNo(int areaId, int serialNo) {
        return ProjectState.getDatabase().getDb().getLoggerDeploymentDao()
                .findCurrentLoggerDeploymentForAreaAndSerialNo(areaId, serialNo);
    }

    /**
     * Finds the current logger deployment for the given serial and project ID.
     * @param projectId Project ID
     * @param serialNo Serial no
     * @return Logger deployment
     */
    @Override
    public LoggerDeployment findCurrentDeploymentForProjectAndSerialNo(int projectId, int serialNo) {
        return ProjectState.getDatabase().getDb().getLoggerDeploymentDao()
                .findCurrentLoggerDeploymentForProjectAndSerialNo(projectId, serialNo);
    }

    @Override
    public LoggerDeployment getDeploymentById(int deploymentId) {
        return ProjectState.getDatabase().getDb().getLoggerDeploymentDao().queryForId(deploymentId);
    }

    @Override
    public LoggerDeployment findLatestDeploymentForProjectAndSerialNo(int projectId, int serialNo) {
        return ProjectState.getDatabase().getDb().getLoggerDeploymentDao()
                .findLatestLoggerDeploymentForProjectAndSerialNo(projectId, serialNo);
    }

    @Override
    public LoggerDeployment createLoggerDeployment(int projectId, int serialNo) {
        LoggerDeployment latest = findLatestDeploymentForProjectAndSerialNo(projectId, serialNo);
        return latest == null ? null
                : deployLogger(latest.getDevice().getId(), latest.getArea().getId(), latest.getCoord(), new Date());
    }

    /**
     * Finds the logger deployment for the given serial + project IDs at the given time.
     * @param projectId Project ID
     * @param serialNo Serial number
     * @param date Required deployment time
     * @return LoggerDeployment model object
     */
    @Override
    public LoggerDeployment findDeploymentForProjectAndSerialNoAtTime(int projectId, int serialNo, Date date) {
        return ProjectState.getDatabase().getDb().getLoggerDeploymentDao()
                .findLoggerDeploymentForProjectAndSerialNoAtTime(projectId, serialNo, date);
    }

    @Override
    public LoggerDeployment getDeploymentForSoundSignal(SoundSignal2 signal2) {
        DatabaseHelper db = ProjectState.getDatabase().getDb();
        RuntimeExceptionDao<SoundSignal, Integer> soundSignalDao = db.getSoundSignalDao();
        // signal2 must be a stored SoundSignal. Any other implementation throws
        // ClassCastException.
        SoundSignal signal = (SoundSignal) signal2;
        // Each foreign link is refreshed before the next one is read: signal, then measurement,
        // then deployment.
        soundSignalDao.refresh(signal);
        Measurement meas = signal.getMeasurement();
        db.getMeasurementDao().refresh(meas);
        LoggerDeployment ld = meas.getDeployment();
        db.getLoggerDeploymentDao().refresh(ld);
        return ld;
    }

    /**
     * Returns all logger deployments for the given area id, within the given date/time range
     * @param areId Area ID
     * @return List of all existing deployments in that date/time range
     */
    @Override
    @NonNull
    public List<LoggerDeployment> findDeploymentsForAreaInDateRange(int areId, @NonNull Date dateFrom, @NonNull Date dateTo) {
        return ProjectState.getDatabase().getDb().getLoggerDeploymentDao()
                .findLoggerDeploymentsForAreaInDateRange(areId, dateFrom, dateTo);
    }

    @Override
    public LoggerDeployment2 getDeploymentView(int deploymentId, boolean shortLogger) {
        // Passes this repository as the source that the view is built from.
        return SourceUtils.getLoggerDeployment(this, deploymentId, shortLogger);
    }
}
