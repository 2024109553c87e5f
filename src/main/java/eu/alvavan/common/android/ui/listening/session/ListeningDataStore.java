/*
 * Gives the listening screen one place to create, load, relocate, update and delete listening
 * events and their measurements, to record a sensor's deployed position and to store a bar reading
 * on a sound signal. All of this goes through the stores and DAOs of the ProjectState singleton.
 * The class holds no state besides its logger.
 */
package eu.alvavan.common.android.ui.listening.session;

import app.core.ProjectState;
import app.schedule.source.BaseSource;
import app.schedule.source.DateSource;
import app.schedule.source.EntrySource;
import app.deployment.Named;
import app.measurement.signal.Measurement2;
import app.deployment.logger.LoggerDevice;
import app.measurement.signal.SoundSignal2;
import app.device.model.Identifiable;
import melbetix.status.EventStatus;
import geo.model.GeoPoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.SoundSignal;

import java.util.Date;
import java.util.List;

import org.mapsforge.core.model.LatLong;

public class ListeningDataStore {

    private Logger logger = LoggerFactory.getLogger(ListeningDataStore.class);

    /**
     * Creates an event stamped with the current time, attaches a measurement at position order,
     * and returns the event's id; the other methods take that id as measId or eventId.
     */
    public int createMeasurement(int sensorId, GeoPoint location, String profile,
                                 EventStatus eventStatus, int order) {
        DateSource<Date> dateStore = ProjectState.getInstance().getDateStore();
        Identifiable measurement = dateStore.createEvent(sensorId, location, new Date(), profile, eventStatus);
        dateStore.addMeasurementToEvent(measurement.getId(), order);
        return measurement.getId();
    }

    /**
     * Refreshes and returns the event's first measurement, or null when it has none; the object
     * must be both a Measurement2 and a database Measurement for the casts to hold.
     */
    public Measurement2 loadMeasurement(int measId) {
        DateSource<Date> dateStore = ProjectState.getInstance().getDateStore();
        List measurements = dateStore.getMeasurementsForEvent(measId);
        if (!measurements.isEmpty()) {
            Measurement2 meas = (Measurement2) measurements.get(0);
            ProjectState.getDatabase().getDb().getMeasurementDao().refresh((Measurement) meas);
            return meas;
        }
        return null;
    }

    /**
     * The sensor id is looked up as a logger serial number; a match is deployed in the current
     * area at these coordinates with the current time, and otherwise nothing is stored.
     */
    public void saveSensorPosition(LatLong location, int sensorId) {
        EntrySource registeredDeviceDAO = ProjectState.getInstance().getRangeStore();
        BaseSource deviceLocationDAO = ProjectState.getInstance().getCorrelationStore();
        Identifiable entry = (LoggerDevice) registeredDeviceDAO.findLoggerBySerialNo(sensorId);
        if (entry != null) {
            deviceLocationDAO.deployLogger(entry.getId(), ProjectState.getInstance().getAreaId(),
                    new GeoPoint(location.latitude, location.longitude), new Date());
            logger.info("Listening Sensor position Saved! " + location.latitude + "," + location.longitude);

        }
    }

    public void setMeasurementLocation(int measId, GeoPoint location) {
        ProjectState.getInstance().getDateStore().updateEventCoord(measId, location);
    }

    public void deleteUnsavedMeasurements(List<Integer> measurementIds) {
        // Deletes through the deployment DAO by measurement list and logs the count it returns.
        int nMeasurementDeleted = ProjectState.getDatabase().getDb().getLoggerDeploymentDao()
                .deleteAllDeploymentsAssociatedToMeasList(measurementIds);
        logger.info("deleted " + nMeasurementDeleted + " unsaved listening measurements");
    }

    public void updateSoundSignal(int eventId, String profile, EventStatus eventStatus, Named manager) {
        DateSource<Date> dateStore = ProjectState.getInstance().getDateStore();
        // Updates the event record with the profile, status and manager.
        dateStore.updateEvent(eventId, profile, eventStatus, manager);
    }

    public void deleteEvent(int eventId) {
        ProjectState.getDatabase().getDb().getEventDao().deleteEventAndAssociatedData(eventId);
    }

    /**
     * A null id is only logged. Otherwise the measurement's sound signal is reloaded, its minimum
     * amplitude level is set to the percentage, and it is written back; a null percentage writes
     * it back unchanged, and an unknown measurement writes nothing.
     */
    public void storeBarHeight(Integer measurementId, Integer barHeightPersentage) {
        if (measurementId == null) {
            logger.warn("measurementId null, cannot store bar height");
            return;
        }

        Measurement2<Date, Date> measurement = (Measurement2) ProjectState.getInstance().getSoundStore().getMeasurementById(measurementId);
        if (measurement != null) {
            SoundSignal2<Date> soundSignal = ProjectState.getInstance().getSoundStore().getSoundSignalById(measurement.getSoundSignal().getId());

            if (barHeightPersentage != null && soundSignal != null) {
                soundSignal.setMinAmpLvl(barHeightPersentage.doubleValue());
            }

            ProjectState.getDatabase().getDb().getSoundSignalDao().update((SoundSignal) soundSignal);
        }
    }
}
