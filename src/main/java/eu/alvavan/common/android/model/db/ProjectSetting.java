/*
 * Stores one project-specific property as a text value, together with the fully qualified name of
 * its Java class, so that it can be turned back into a typed value. setValue formats the value
 * through ValueConverter and records its runtime class; getValue loads that class by name and
 * hands both to ValueConverter.parseValue. Rows are removed along with their project.
 */
package eu.alvavan.common.android.model.db;

import app.cache.convert.ValueConverter;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Database model for a configuration entry/property that is project specific.
 */
@DatabaseTable
public class ProjectSetting {

	/**
	 * Holds Class.getName output, which getValueClass resolves again with Class.forName.
	 */
	@DatabaseField(canBeNull = false)
	private String className;
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(canBeNull = false, columnDefinition = "integer references project(id) on delete cascade", foreign = true)
	private Project project;
	@DatabaseField(canBeNull = false, indexName = "idx_project_setting_property")
	private String property;
	@DatabaseField(canBeNull = false)
	private String value;

	@SuppressWarnings("unused")
	public ProjectSetting() {
	}

	@SuppressWarnings("unused")
	public <T> ProjectSetting(Project project, String property, T value) {
		this.setProperty(property);
		this.setValue(value);
		this.setProject(project);
	}

	/**
	 * For values already in text form; valueClass must match what ValueConverter expects when
	 * parsing that text.
	 */
	public ProjectSetting(Project project, String property, String value, Class<?> valueClass) {
		this.setProperty(property);
		this.setSerializedValue(value);
		this.setValueClass(valueClass);
		this.setProject(project);
	}

	public int getId() {
		return this.id;
	}

	public Project getProject() {
		return this.project;
	}

	public String getProperty() {
		return this.property;
	}

	public String getSerializedValue() {
		return this.value;
	}

	@SuppressWarnings("unchecked")
	public <X> X getValue() {
		// The caller's type X is not checked here, so a mismatch only surfaces as
		// ClassCastException where the result is used.
		return (X) ValueConverter.parseValue(this.getSerializedValue(), (Class<X>) this.getValueClass());
	}

	public Class<?> getValueClass() {
		try {
			// If the stored class can no longer be loaded, the exception is printed and rethrown
			// wrapped in a RuntimeException, so getValue fails as well.
			return Class.forName(className);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			throw new RuntimeException(e1);
		}
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setSerializedValue(String value) {
		this.value = value;
	}

	public <X> void setValue(X value) {
		this.setSerializedValue(ValueConverter.formatValue(value));
		// value must not be null, since its class is read here; the runtime class is stored, e.g.
		// Integer for a boxed int.
		this.setValueClass(value.getClass());
	}

	public void setValueClass(Class<?> valueClass) {
		className = valueClass.getName();
	}

	@Override
	public String toString() {
		return this.getProperty() + ": " + this.getSerializedValue();
	}
}
