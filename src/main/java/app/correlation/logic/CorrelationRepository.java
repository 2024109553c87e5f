/*
 * Groups the database work for correlations, their meta info, areas (Named) and logger
 * deployments, using the ProjectState stores and DAOs. Most methods are single lookups, deletes or
 * inserts. deleteOrphans first collects the ids still referenced by measurement event entries and
 * by correlations that have meta info. It then deletes every measurement, deployment and filter
 * band not among them, and hands the kept correlations to PipeDataMaintainer. Area assignment sets
 * the area on logger deployments and writes each one back through the logger deployment DAO.
 */
package app.correlation.logic;

import app.core.ProjectState;
import app.measurement.deployment.Deployment;
import app.deployment.Named;
import app.deployment.device.Device;
import app.deployment.device.Measurement2;
import app.deployment.logger.LoggerDeployment2;
import app.deployment.logger.correlation.CorrelationRecord;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.device.model.Identifiable;
import app.geo.calc.GeoUtils;
import app.mapsupport.GeoUtil;
import app.measurement.signal.SoundSignal2;
import app.pipe.segment.PipeDataMaintainer;
import app.schedule.source.GridSource;
import geo.model.GeoBounds;
import geo.model.GeoPoint;

import eu.alvavan.common.android.model.db.Correlation;
import eu.alvavan.common.android.model.db.CorrelationMetaInfo;
import eu.alvavan.common.android.model.db.LoggerDeployment;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.MeasurementEventEntry;
import eu.alvavan.common.android.model.db.SoundSignal;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.mapsforge.core.model.LatLong;

public class CorrelationRepository{

    /**
     * The measurement store taken from ProjectState when this object is built; createMetaInfo and
     * findCorrelationIds use it.
     */
    private GridSource<Date, Date> correlations;
    private org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(CorrelationRepository.class);

    public CorrelationRepository(){
        this.correlations= ProjectState.getInstance().getMeasurementStore();
    }

    /**
     * Compares case-insensitively against the current project's areas, so "Zone A" matches "zone
     * a"; areas without a name never match.
     */
    public boolean containsName(final String name) {
        List<? extends Named> existing = ProjectState.getInstance().
        		getDataStore().findAreasForProject(ProjectState.getInstance().getProjectId());
        for (Named deployment : existing) {
            if (deployment.getName() != null && deployment.getName().toLowerCase().equals(name.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * With a null correlation, the meta object from newMetaInfo is neither filled nor added.
     */
    public void createMetaInfo(SignalPairCorrelation correlation, final String text) {
        CorrelationRecord meta = correlations.newMetaInfo();
        if (correlation != null) {
            meta.setCorrelation(correlation);
            meta.setComment(text);
            correlations.addMetaInfo(meta);
            log.info("Created a correlation meta info for a new correlation id: " + meta.getCorrelationId());
            meta.getId();
        }
    }
    
    /**
     * Returns whatever the data store's createArea gives for the current project and this name.
     */
    public Named findByName(final String name) {
		return ProjectState.getInstance().getDataStore().createArea(ProjectState.getInstance().getProjectId(), name);
    }
    
    public void deleteCorrelation(final int id) {
        ProjectState.getDatabase().getDb().getCorrelationDao().deleteCorrelationAndAssociatedData(id);
    }
    
    public void deleteCorrelations(final List<? extends SignalPairCorrelation> correlations) {
        ProjectState.getDatabase().getDb().getCorrelationDao().deleteCorrelationsAndAssociatedData(correlations);
    }
    
    /**
     * Measurements referenced by event entries are kept, along with their deployments.
     * Correlations are kept only if they have a meta info row, and with them their two
     * deployments, the measurements behind both sound signals, and their filter bands. Every id is
     * collected before any delete runs, so the excluding lists are complete. Each related row is
     * refreshed before its fields are read.
     */
    @SuppressWarnings("unchecked")
    public void deleteOrphans() {
        final DatabaseHelper db = ProjectState.getDatabase().getDb();
        final List<Integer> activeDeploymentIds = new ArrayList<>();
        final List<Integer> activeMeasurementIds = new ArrayList<>();
        final List<Integer> activeFilterBandIds = new ArrayList<>();
        final List<MeasurementEventEntry> entries = db.getMeasurementEventEntryDao().queryForAll();
        for (final MeasurementEventEntry e : entries) {
            final Measurement m = e.getMeasurement();
            db.getMeasurementDao().refresh(m);
            activeMeasurementIds.add(m.getId());
            // active deployments including deployments of saved
            // measurements
            activeDeploymentIds.add(m.getDeploymentId());
        }
        // correlation
        final List<CorrelationMetaInfo> infos = db.getCorrelationMetaInfoDao().queryForAll();
        List<Correlation> activeCorrelations = new ArrayList<>();
        for (final CorrelationMetaInfo ci : infos) {
            final Correlation activeCorrelation = ci.getCorrelation();
            db.getCorrelationDao().refresh(activeCorrelation);
            activeCorrelations.add(activeCorrelation);
            // active measurements / deployments including the ones from
            // connected correlations
            activeDeploymentIds.add(activeCorrelation.getLoggerDeploymentId1());
            activeDeploymentIds.add(activeCorrelation.getLoggerDeploymentId2());

            SoundSignal2 ss2l = activeCorrelation.getSoundSignal1();
            SoundSignal2 ss2r = activeCorrelation.getSoundSignal2();
            final SoundSignal ss1l = (SoundSignal)ss2l;
            db.getSoundSignalDao().refresh(ss1l);
            final SoundSignal ss1r = (SoundSignal)ss2r;
            db.getSoundSignalDao().refresh(ss1r);
            activeMeasurementIds.add(ss1l.getMeasurement().getId());
            activeMeasurementIds.add(ss1r.getMeasurement().getId());
            // active filter bands
            List<Integer> ids = db.getCorrelationDao().fetchFilterBandIds(activeCorrelation);
            activeFilterBandIds.addAll(ids);
        }
        // Each delete is given the full keep list and returns how many rows it removed, which is
        // logged.
        int m = db.getMeasurementDao().deleteAllMeasurementsExcludingList(activeMeasurementIds);
        log.info(m + " unsaved measurements deleted.");

        int n = db.getLoggerDeploymentDao().deleteAllDeploymentsExcludingList(activeDeploymentIds);
        log.info(n + " unsaved deployments deleted.");

        int x = db.getFilterBand2Dao().deleteAllFilterBandsExcludingList(activeFilterBandIds);
        log.info(x + " unsaved filter bands deleted.");
        
        // Pipe data is cleaned last and is given only the correlations kept above.
        new PipeDataMaintainer().deleteOrphans(activeCorrelations);
    }
    
    public CorrelationRecord findMetaInfoByCorrelationId(final int correlationId) {
    	return ProjectState.getDatabase().getDb().
        		getCorrelationMetaInfoDao().findCorrelationMetaInfoForCorrelationId(correlationId);
    }
    
    public List<? extends CorrelationRecord> listForDeployment(final int id) {
    	return ProjectState.getInstance().getMeasurementStore().findCorrelationMetaInfosForProject(id);
    }
    
    public List<Named> listNamed() {
        final List<Named> deployments = new ArrayList<>();
        final List<? extends Named> all = ProjectState.getInstance().getDataStore().findAreasForProject(ProjectState.getInstance().getProjectId());
        for (final Named p : all) {
            if ((p.getName() != null) && !p.getName().trim().isEmpty()) {
                deployments.add(p);
            }
        }
        Collections.sort(deployments, (lhs, rhs) -> lhs.getName().compareTo(rhs.getName()));
        return deployments;
    }
    
    /**
     * With a centre, a box of filterWidth is built around it and only correlations whose
     * coordinate lies inside are kept; with a null centre, every correlation returned for that
     * band and day is kept.
     */
    public List<Integer> findCorrelationIds(
    		final GeoPoint geoCenter, 
    		final int filterBandId, 
    		final int filterWidth, 
    		final Date day) {
    	List<Integer> correlationIds = new ArrayList<>();
        GeoBounds boundingBox = null;
        if (geoCenter != null) {
            boundingBox = GeoUtils.boundingBox(geoCenter, filterWidth);
        }
        
        for (SignalPairCorrelation<Date> correlation : correlations.findCorrelationsForAreaAndDate(filterBandId, day)) {
            if ((boundingBox == null) || boundingBox.contains(correlation.getCoord())) {
            	correlationIds.add(correlation.getId());
            }
        }
        return correlationIds;
    }
    
    /**
     * Finds the current deployment of this device's serial number in the area. If it has no
     * measurement it is deleted before a new deployment is created at the point with the current
     * time. If it has a measurement it stays, and a new deployment is still created.
     */
    public LoggerDeployment2 createLoggerDeployment(
    		LatLong latLng, 
    		Device device, 
    		Named area) {
    	
    	Identifiable loggerDeployment = (LoggerDeployment2)ProjectState.getInstance().getCorrelationStore().findCurrentDeploymentForAreaAndSerialNo(area.getId(), device.getSerialNo());
    	
    	if(loggerDeployment != null && ProjectState.getInstance().getSoundStore().getLatestMeasurement(loggerDeployment.getId()) == null) {
    		//if there is no sound data attached to the logger deployment.
    		//we can delete it from the db (because it will be recreated)
    		ProjectState.getDatabase().getDb().getLoggerDeploymentDao().delete((LoggerDeployment)loggerDeployment);
    	}
    	
    	return (LoggerDeployment2)ProjectState.getInstance().getCorrelationStore().deployLogger(
				device.getId(), 
				area.getId(), 
				GeoUtil.toGeoPoint(latLng), 
				new Date());
    }
    
    /**
     * Gives both of the correlation's deployments the area, then writes each deployment back.
     */
    public void assignArea(SignalPairCorrelation correlation, Named area) {
    	LoggerDeployment deployment1 = (LoggerDeployment)ProjectState.getInstance().getCorrelationStore().getDeploymentById(correlation.getLoggerDeploymentId1());
		LoggerDeployment deployment2 = (LoggerDeployment)ProjectState.getInstance().getCorrelationStore().getDeploymentById(correlation.getLoggerDeploymentId2());
	
		if (deployment1 != null) {
			deployment1.setArea(area);
		}
			
		if (deployment2 != null) {
			deployment2.setArea(area);
		}
        ProjectState.getDatabase().getDb().getLoggerDeploymentDao().update(deployment1);
        ProjectState.getDatabase().getDb().getLoggerDeploymentDao().update(deployment2);
    }
    
    /**
     * For each measurement of the event, the measurement is refreshed so that its deployment id is
     * loaded, then that deployment gets the area and is written back.
     */
    public void assignAreaToMeasurements(Deployment deployment, Named area) {
		for (Measurement2 measurement : ProjectState.getInstance().getDateStore().getMeasurementsForEvent(deployment.getId())) {
			ProjectState.getDatabase().getDb().getMeasurementDao().refresh((Measurement)measurement);
			LoggerDeployment loggerDeployment = (LoggerDeployment)
					ProjectState.getInstance().getCorrelationStore().getDeploymentById(measurement.getDeploymentId());
			if(loggerDeployment != null)loggerDeployment.setArea(area);
			ProjectState.getDatabase().getDb().getLoggerDeploymentDao().update(loggerDeployment);
		}
	}
}
