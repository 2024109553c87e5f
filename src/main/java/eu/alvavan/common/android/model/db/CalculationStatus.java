/*
 * Records the calculation state of one time slot of a Project, cascading away with the project.
 * The two-argument constructor leaves calculationState unset, yet that column rejects null, so
 * setCalculationState must be called before the row is inserted.
 */
package eu.alvavan.common.android.model.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class CalculationStatus {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(canBeNull = false, columnDefinition = "integer references project(id) on delete cascade", foreign = true)
	private Project project;
	/**
	 * Stored as text through DATE_STRING; lookups by slot can use the idx_calculation_time_slot
	 * index.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING, indexName = "idx_calculation_time_slot")
	private Date timeSlot;
	@DatabaseField(canBeNull = false)
	private CalculationState calculationState;
	
	public CalculationStatus() {
	}
	
	public CalculationStatus(Project project, Date timeSlot) {
		setProject(project);
		setTimeSlot(timeSlot);
	}

	public CalculationState getCalculationState() {
		return calculationState;
	}

	public int getId() {
		return id;
	}

	public Project getProject() {
		return project;
	}

	public Date getTimeSlot() {
		return timeSlot;
	}

	public void setCalculationState(CalculationState calculationState) {
		this.calculationState = calculationState;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public void setTimeSlot(Date timeSlot) {
		this.timeSlot = timeSlot;
	}

}
