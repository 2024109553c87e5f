/*
 * ORMLite join row pairing an event with a measurement, so one event can list many measurements
 * and a measurement can belong to many events.
 */
package eu.alvavan.common.android.model.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a saved event with one of its measurements. Deleting either side deletes the link.
 */
@DatabaseTable
public class MeasurementEventEntry {

	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * No unique key covers the pair, so the same event and measurement can be linked more than
	 * once.
	 */
	@DatabaseField(canBeNull = false, columnDefinition = "integer references event(id) on delete cascade", foreign = true)
	private Event event;
	@DatabaseField(canBeNull = false, columnDefinition = "integer references measurement(id) on delete cascade", foreign = true)
	private Measurement measurement;

	public MeasurementEventEntry() {
	}

	public MeasurementEventEntry(Event event, Measurement measurement) {
		this.event = event;
		this.measurement = measurement;
	}

	public Event getEvent() {
		return event;
	}

	public Measurement getMeasurement() {
		return measurement;
	}
}
