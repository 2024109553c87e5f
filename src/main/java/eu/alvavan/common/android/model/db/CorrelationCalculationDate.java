package eu.alvavan.common.android.model.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Day of a project for which correlations were calculated. Deleting the project deletes its rows.
 */
@DatabaseTable
public class CorrelationCalculationDate {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(canBeNull = false, columnDefinition = "integer references project(id) on delete cascade", foreign = true)
	private Project project;
	@DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
	private Date measDate;

	public CorrelationCalculationDate() {
	}
}
