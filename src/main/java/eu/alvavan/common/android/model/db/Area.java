/*
 * ORMLite entity for an area row; every new Area stamps its creation time, and the two-argument
 * constructor also fills the name and the owning project.
 */
package eu.alvavan.common.android.model.db;

import androidx.annotation.NonNull;

import app.deployment.Named;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Measuring area of a project. Names are unique within a project, and deleting the project deletes
 * its areas.
 */
@DatabaseTable
public class Area implements Named {

	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Name and project share one unique key, so the same name may recur in other projects, but a
	 * second insert of it in the same project fails.
	 */
	@DatabaseField(canBeNull = false, uniqueCombo = true)
	private String name;
	@DatabaseField(canBeNull = false, uniqueCombo = true, columnDefinition = "integer references project(id) on delete cascade", foreign = true)
	private Project project;
	@DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
	private Date created;

	/**
	 * ORMLite builds rows through this constructor and then overwrites created with the stored
	 * value.
	 */
	public Area() {
		this.created = new Date();
	}

	public Area(String name, Project project) {
		this();
		this.name = name;
		this.project = project;
	}

	@Override
	public Integer getId() {
		return id;
	}

	@NonNull
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(@NonNull String name) {
		this.name = name;
	}

	public Project getProject() {
		return project;
	}

	@Override
	public String toString() {
		return name;
	}
}
