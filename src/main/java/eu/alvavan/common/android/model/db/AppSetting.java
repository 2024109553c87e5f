/*
 * Stores one application-wide setting, tied to no owner, as serialized text plus its value's class
 * name. setValue serializes through ValueConverter and records the runtime class; getValue
 * resolves that class with Class.forName and parses the text back.
 */
package eu.alvavan.common.android.model.db;

import app.cache.convert.ValueConverter;

import com.j256.ormlite.field.DatabaseField;

public class AppSetting {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(canBeNull = false, indexName = "idx_app_setting_property")
	private String property;
	@DatabaseField(canBeNull = false)
	private String value;
	@DatabaseField(canBeNull = false)
	private String className;

	public AppSetting() {
	}

	/**
	 * A null value throws NullPointerException, because setValue reads value.getClass().
	 */
	public <X> AppSetting(String property, X value) {
		setProperty(property);
		setValue(value);
	}
	
	public AppSetting(String property, String serializedValue, Class<?> valueClass) {
		setProperty(property);
		setSerializedValue(serializedValue);
		setValueClass(valueClass);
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
	 * A missing class becomes a RuntimeException after the stack trace is printed.
	 */
	public Class<?> getValueClass() {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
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

	/**
	 * getName is stored because Class.forName resolves that binary name again, including nested
	 * classes written as Outer$Inner.
	 */
	public void setValueClass(Class<?> valueClass) {
		className = valueClass.getName();
	}

	@Override
	public String toString() {
		return getProperty()+": "+getSerializedValue();
	}
}
