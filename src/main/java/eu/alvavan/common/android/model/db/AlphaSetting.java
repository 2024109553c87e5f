/*
 * Stores one named setting of an Alpha as text plus the name of its value's class, so a typed
 * value can be rebuilt later. setValue turns a value into text with ValueConverter and records its
 * runtime class; getValue loads that class by name and hands both to ValueConverter.parseValue.
 * The owner reference cascades on delete.
 */
package eu.alvavan.common.android.model.db;

import app.cache.convert.ValueConverter;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class AlphaSetting {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(canBeNull = false, columnDefinition = "integer references alpha(id) on delete cascade", foreign = true)
	private Alpha alpha;
	@DatabaseField(canBeNull = false, indexName = "idx_project_setting_property")
	private String property;
	@DatabaseField(canBeNull = false)
	private String value;
	@DatabaseField(canBeNull = false)
	private String className;

	public AlphaSetting() {
	}

	/**
	 * The value must be non-null, since its runtime class is read from it; for an Integer the
	 * stored class name is java.lang.Integer.
	 */
	public <X> AlphaSetting(Alpha alpha, String property, X value) {
		setProperty(property);
		setValue(value);
		setAlpha(alpha);
	}
	
	/**
	 * Takes text that is already serialized, so no conversion happens here; the class given is
	 * what getValue later parses the text as.
	 */
	public AlphaSetting(Alpha alpha, String property, String serializedValue, Class<?> valueClass) {
		setProperty(property);
		setSerializedValue(serializedValue);
		setValueClass(valueClass);
		setAlpha(alpha);
	}

	public Alpha getAlpha() {
		return alpha;
	}

	public int getId() {
		return id;
	}

	public String getProperty() {
		return property;
	}

	public String getSerializedValue() {
		return value;
	}

	public <X> X getValue() {
		return ValueConverter.parseValue(getSerializedValue(), getValueClass());
	}

	/**
	 * A class name that no longer resolves is rethrown unchecked, so getValue fails rather than
	 * returning null.
	 */
	public Class<?> getValueClass() {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public void setAlpha(Alpha alpha) {
		this.alpha = alpha;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setSerializedValue(String value) {
		this.value = value;
	}

	public <X> void setValue(X value) {
		setSerializedValue(ValueConverter.formatValue(value));
		setValueClass(value.getClass());
	}

	public void setValueClass(Class<?> valueClass) {
		className = valueClass.getName();
	}

	@Override
	public String toString() {
		return getProperty()+": "+getSerializedValue();
	}
}
