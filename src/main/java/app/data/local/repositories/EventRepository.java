/*
 * Reads and writes events and their links to measurements through the shared project database.
 * Events are found by project or by area, optionally bounded by a time slot. Measurements are tied
 * to an event through MeasurementEventEntry rows: getMeasurementsForEvent follows these rows from
 * an event, and findEventForMeasurement follows them back from a measurement. The two update
 * methods first load the event by id and do nothing when no event has that id.
 */
package app.data.local.repositories;

import androidx.annotation.NonNull;

import app.core.ProjectState;
import app.deployment.Named;
import app.schedule.source.DateSource;
import melbetix.status.EventStatus;
import geo.model.GeoPoint;

import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.Event;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.MeasurementEventEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * local storage for {@link Event} related models.
 */
public class EventRepository implements DateSource<Date> {

	@NonNull
	@Override
	public List<Event> findEventsForProjectInTimeSlot(int theProjectId,
													  Date theFirstDate,
													  Date theLastDate) {
		return ProjectState.getDatabase().getDb().getEventDao()
				.findEventsForProjectInTimeSlot(theProjectId, theFirstDate, theLastDate);
	}

	@NonNull
	@Override
	public List<Event> findEventsForProject(int theProjectId) {
		return ProjectState.getDatabase().getDb().getEventDao().findEventsForProject(theProjectId);
	}

	@NonNull
	@Override
	public List<Event> findEventsForAreaInTimeSlot(int theAreaId,
														   Date theFirstDate,
														   Date theLastDate) {
		return ProjectState.getDatabase().getDb().getEventDao()
				.findEventsForAreaInTimeSlot(theAreaId, theFirstDate, theLastDate);
	}

	@NonNull
	@Override
	public List<Measurement> getMeasurementsForEvent(int theId) {
		// Collects the measurement of each entry in the order the DAO returns the entries. An
		// event without entries yields an empty list.
		List<Measurement> mm = new ArrayList<>();
		List<MeasurementEventEntry> ee = ProjectState.getDatabase().getDb()
				.getMeasurementEventEntryDao().findMeasurementEntriesForEvent(theId);
		for (MeasurementEventEntry entry : ee) {
			mm.add(entry.getMeasurement());
		}
		return mm;
	}

	@Override
	public void updateEvent(int theEventId, String theComment, EventStatus theStatus, Named theArea) {
		// Comment, status and area are all overwritten together, so a null for any of them is set
		// on the event as given. The area must be an Area instance, or the cast throws.
		Event e = getEventById(theEventId);
		if (e != null) {
			e.setComment(theComment);
			e.setStatus(theStatus);
			e.setArea((Area) theArea);
			ProjectState.getDatabase().getDb().getEventDao().update(e);
		}
	}

	@Override
	public void updateEventCoord(int theEventId, GeoPoint theCoord) {
        Event e = getEventById(theEventId);
        if (e != null) {
            // Only the coordinate changes here; the other event fields keep their loaded values
            // when the event is written back.
            e.setCoord(theCoord);
            ProjectState.getDatabase().getDb().getEventDao().update(e);
        }
	}

	@Override
	public void addMeasurementToEvent(int theEventId, int theHistogramId) {
		// Both ids must refer to stored rows, because the loaded event and measurement go straight
		// into the new join entry that links them.
		Event e = ProjectState.getDatabase().getDb().getEventDao().queryForId(theEventId);
		Measurement m = ProjectState.getDatabase().getDb().getMeasurementDao().queryForId(theHistogramId);
		MeasurementEventEntry entry = new MeasurementEventEntry(e, m);
		ProjectState.getDatabase().getDb().getMeasurementEventEntryDao().create(entry);
	}

	@NonNull
	@Override
	public Event createEvent(int theAreaId,
							 GeoPoint theCoord,
							 Date theDate,
							 String theComment, EventStatus theStatus) {
		// The area is looked up by id and set on the new event. The event is persisted before it
		// is returned, so the caller gets the stored object.
		Area area = ProjectState.getDatabase().getDb().getAreaDao().queryForId(theAreaId);
		Event result = new Event(area, theCoord, theDate, theComment, theStatus);
		ProjectState.getDatabase().getDb().getEventDao().create(result);
		return result;
	}

	@Override
	public Event getEventById(int theId) {
		return ProjectState.getDatabase().getDb().getEventDao().queryForId(theId);		
	}

	@Override
	public Event findEventForMeasurement(int theHistogramId) {
		return ProjectState.getDatabase().getDb().getMeasurementEventEntryDao().findEventForMeasurement(theHistogramId);
	}
}
