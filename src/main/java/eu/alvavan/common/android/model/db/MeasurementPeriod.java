/*
 * ORMLite entity for a dated span in an area, exposed as a TimedRecord; its fields are filled
 * through setters after the implicit no-argument constructor.
 */
package eu.alvavan.common.android.model.db;

import androidx.annotation.NonNull;

import app.measurement.signal.TimedRecord;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Time span of an area in which measurements were taken. Deleting the area deletes its periods.
 */
@DatabaseTable
public class MeasurementPeriod implements TimedRecord {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(canBeNull = false, columnDefinition = "integer references area(id) on delete cascade", foreign = true)
	private Area area;
	/**
	 * Both dates, like the area, must be set before insert because their columns refuse null; both
	 * are stored as formatted text.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
	private Date startDate;
	@DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
	private Date endDate;
	/**
	 * The comment column accepts null, so a period may be saved without one.
	 */
	@DatabaseField
	private String comment;

	@Override
	public Integer getId() {
		return id;
	}

	public Area getArea() {
		return area;
	}

	public void setArea(Area area) {
		this.area = area;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	@NonNull
	@Override
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public String toString() {
		// Prints the dates with Date.toString, and the id is 0 for a period not yet inserted.
		return "MeasurementPeriod [" + id + "] " + startDate + " - " + endDate;
	}
}
